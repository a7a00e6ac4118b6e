package com.android.orca.cgifinance.scan_doc;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the document scan.
 */
public class Utils {

    private static final String TAG = "scan_doc.Utils";
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes the bitmap as JPEG to path, replacing any file there and making the missing folders.
     * A null bitmap or path writes nothing; a write error is logged, not thrown.
     */
    public static void saveBitmapInLocal(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + path, e);
                }
            }
        }
    }
}
