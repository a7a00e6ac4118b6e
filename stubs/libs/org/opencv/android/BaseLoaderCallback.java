/*
 * Stand-in for the OpenCV Android loader API (org.opencv.android.BaseLoaderCallback), whose
 * library no package registry serves in this form. It is not that library: it has only what the
 * app uses.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Loader callback to subclass. What is left to it here, a status other than SUCCESS, is logged
 * and shown in a toast.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    private final Context mContext;

    public BaseLoaderCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV Manager status " + status);
            Toast.makeText(mContext, "OpenCV indisponible", Toast.LENGTH_LONG).show();
        }
    }
}
