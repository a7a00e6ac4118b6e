package com.android.orca.cgifinance.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Photo helpers for the documents: EXIF orientation, rotation, and the upright, down-sampled forms
 * of a photo that are uploaded and previewed.
 */
public class ImageManipulation {

    /** Longest side, at least, of an uploaded document. */
    private static final int DOCUMENT_SIZE = 1600;
    private static final int DOCUMENT_QUALITY = 80;
    /** Longest side, at least, of the preview on the photo button. */
    private static final int PREVIEW_SIZE = 400;

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     * 0 when the file has none or cannot be read.
     */
    public static int getImageOrientation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A copy of the bitmap turned clockwise by degrees. A null bitmap or a whole turn gives the
     * bitmap itself; the original is never recycled here.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The photo at path, down-sampled and upright, as Base64 JPEG text on one line (the
     * fichier_base64 of an upload). Null when the file is not a readable image.
     */
    public static String getDocumentToSend(String path) {
        Bitmap bitmap = decodeUpright(path, DOCUMENT_SIZE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, DOCUMENT_QUALITY, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A small upright preview of the photo at path. Null when the file is not a readable image.
     */
    public static Bitmap getBitmapToSend(String path) {
        return decodeUpright(path, PREVIEW_SIZE);
    }

    private static Bitmap decodeUpright(String path, int minSize) {
        Bitmap decoded = Decoder.decodeFile(path, minSize);
        Bitmap upright = rotateImage(decoded, getImageOrientation(path));
        if (upright != decoded) {
            decoded.recycle();
        }
        return upright;
    }
}
