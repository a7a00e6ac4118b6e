/*
 * Stand-in for the OpenCV Android loader API (org.opencv.android.LoaderCallbackInterface), whose
 * library no package registry serves in this form. It is not that library: it has only what the
 * app uses.
 */
package org.opencv.android;

/**
 * Told by OpenCVLoader.initAsync how the connection to the OpenCV Manager went.
 */
public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
