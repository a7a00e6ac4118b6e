package com.android.orca.cgifinance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files down-sampled by a power of two, so that large photos fit in memory.
 */
public class Decoder {

    /** Longest side wanted for a document page in the cover flow. */
    private static final int PREVIEW_SIZE = 1024;

    /**
     * Decodes the file for showing it as a page. Null when the path is null or the file is not a
     * readable image. An OutOfMemoryError is left to the caller.
     */
    public static Bitmap decodeFile(String path) {
        return decodeFile(path, PREVIEW_SIZE);
    }

    /**
     * Decodes the file with the largest power-of-two sample size that still leaves its longest
     * side at least minSize pixels (an image already smaller is decoded whole). For example, a
     * 4000 px photo asked at 1024 is decoded at 2000 px.
     */
    public static Bitmap decodeFile(String path, int minSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= minSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
