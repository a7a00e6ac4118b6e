/*
 * Stand-in for the OpenCV Android loader API (org.opencv.android.OpenCVLoader), whose library no
 * package registry serves in this form. The OpenCV Manager is another program on the device; this
 * stand-in answers as an installed manager would. It is not that library: it has only what the
 * app uses.
 */
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenCVLoader {

    public static final String OPENCV_VERSION_3_1_0 = "3.1.0";

    /**
     * Answers SUCCESS to the callback, posted on the main thread as a real connection would
     * arrive, and returns true (the request was sent).
     */
    public static boolean initAsync(String version, Context context, final LoaderCallbackInterface callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            }
        });
        return true;
    }
}
