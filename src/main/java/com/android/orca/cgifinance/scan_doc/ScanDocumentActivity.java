package com.android.orca.cgifinance.scan_doc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.android.orca.cgifinance.utils.Decoder;
import com.android.orca.cgifinance.utils.ImageManipulation;

import java.io.File;
import java.io.IOException;

/**
 * Automatic document scan. The String extra "fileUri" is the absolute path the document is
 * written to. The photo is taken by the device's camera into a temporary file beside that path,
 * made upright, cropped to the page found in it (see findPage) and written there as JPEG; the
 * activity then returns RESULT_OK. A cancelled photo, a missing camera or a failed write returns
 * RESULT_CANCELED. The screen has no view of its own.
 */
public class ScanDocumentActivity extends Activity {

    private static final String TAG = "ScanDocumentActivity";
    private static final String EXTRA_FILE_PATH = "fileUri";
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final String STATE_PHOTO_PATH = "photo_path";
    /** Longest side, at least, at which the photo is processed. */
    private static final int PHOTO_SIZE = 1600;
    /** Longest side of the thumbnail in which the page is looked for. */
    private static final int SEARCH_SIZE = 200;

    private String mTargetPath;
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetPath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (mTargetPath == null) {
            cancel();
            return;
        }
        if (savedInstanceState != null) {
            // back from the camera after this activity was killed: the photo is on its way
            String photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            mPhotoFile = photoPath != null ? new File(photoPath) : null;
            return;
        }
        takePhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString(STATE_PHOTO_PATH, mPhotoFile.getAbsolutePath());
        }
    }

    /**
     * The temporary photo goes in the document's folder, which the camera application can write
     * to; the app's external cache is used when that folder cannot be made.
     */
    private void takePhoto() {
        File folder = new File(mTargetPath).getParentFile();
        if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
            folder = getExternalCacheDir();
        }
        try {
            mPhotoFile = File.createTempFile("scan_", ".jpg", folder);
        } catch (IOException e) {
            Log.e(TAG, "cannot make the photo file", e);
            cancel();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera application", e);
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        if (resultCode != RESULT_OK || mPhotoFile == null || mPhotoFile.length() == 0) {
            cancel();
            return;
        }
        // decoding and scanning a full photo takes too long for the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean written = writeDocument();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(written ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void cancel() {
        if (mPhotoFile != null) {
            mPhotoFile.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Crops the photo to its page and writes it to the target path. The photo file is deleted.
     */
    private boolean writeDocument() {
        File target = new File(mTargetPath);
        try {
            String photoPath = mPhotoFile.getAbsolutePath();
            Bitmap decoded = Decoder.decodeFile(photoPath, PHOTO_SIZE);
            if (decoded == null) {
                return false;
            }
            Bitmap photo = ImageManipulation.rotateImage(decoded, ImageManipulation.getImageOrientation(photoPath));
            if (photo != decoded) {
                decoded.recycle();
            }
            Rect page = findPage(photo);
            Bitmap document = Bitmap.createBitmap(photo, page.left, page.top, page.width(), page.height());
            target.delete();
            Utils.saveBitmapInLocal(document, mTargetPath);
            return target.length() > 0;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "photo too large", e);
            return false;
        } finally {
            mPhotoFile.delete();
        }
    }

    /**
     * The part of the photo that stands out from its background. In a thumbnail, each pixel whose
     * luminance differs from the mean of the border by more than a threshold (twice the border's
     * spread, at least 32 of 255) counts; the page is the span of the rows and columns where at
     * least 2% of the pixels count, widened by 2% on each side. When nothing or less than 5% of
     * the photo is found, the whole photo is the page.
     */
    static Rect findPage(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        Rect whole = new Rect(0, 0, width, height);
        float scale = Math.min(1f, (float) SEARCH_SIZE / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        if (w < 8 || h < 8) {
            return whole;
        }
        Bitmap thumbnail = Bitmap.createScaledBitmap(photo, w, h, true);
        int[] pixels = new int[w * h];
        thumbnail.getPixels(pixels, 0, w, 0, 0, w, h);
        if (thumbnail != photo) {
            thumbnail.recycle();
        }
        int[] luminance = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luminance[i] = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
        }

        int ring = Math.max(1, Math.min(w, h) / 20);
        double sum = 0;
        double sumSquares = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x < ring || y < ring || x >= w - ring || y >= h - ring) {
                    int l = luminance[y * w + x];
                    sum += l;
                    sumSquares += l * l;
                    n++;
                }
            }
        }
        double mean = sum / n;
        double spread = Math.sqrt(Math.max(0, sumSquares / n - mean * mean));
        double threshold = Math.max(32, 2 * spread);

        int[] rowCounts = new int[h];
        int[] columnCounts = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(luminance[y * w + x] - mean) > threshold) {
                    rowCounts[y]++;
                    columnCounts[x]++;
                }
            }
        }
        int top = first(rowCounts, Math.max(2, w / 50));
        int bottom = last(rowCounts, Math.max(2, w / 50));
        int left = first(columnCounts, Math.max(2, h / 50));
        int right = last(columnCounts, Math.max(2, h / 50));
        if (top < 0 || left < 0 || (bottom - top + 1) * (right - left + 1) < w * h / 20) {
            return whole;
        }
        int marginX = w / 50;
        int marginY = h / 50;
        Rect page = new Rect(
                (int) Math.floor(Math.max(0, left - marginX) / scale),
                (int) Math.floor(Math.max(0, top - marginY) / scale),
                (int) Math.ceil(Math.min(w, right + 1 + marginX) / scale),
                (int) Math.ceil(Math.min(h, bottom + 1 + marginY) / scale));
        return page.intersect(whole) && !page.isEmpty() ? page : whole;
    }

    private static int first(int[] counts, int minimum) {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= minimum) {
                return i;
            }
        }
        return -1;
    }

    private static int last(int[] counts, int minimum) {
        for (int i = counts.length - 1; i >= 0; i--) {
            if (counts[i] >= minimum) {
                return i;
            }
        }
        return -1;
    }
}
