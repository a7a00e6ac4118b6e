/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImage), which no package
 * registry serves. It is not that library: it is written from the app's calls and has only what
 * the app uses.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point of the crop screen: build its intent with activity(Uri), start it for
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE, and read the cropped image's Uri back with
 * getActivityResult.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2030;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_PADDING_RATIO = "crop_padding_ratio";

    private CropImage() {
    }

    /**
     * A builder of the crop screen for the image at source.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The result a crop screen returned in data, or null without data.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? new ActivityResult(data.getData()) : null;
    }

    public static final class ActivityBuilder {

        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines;
        /** Share of the image's width and height left outside the first crop frame on each side. */
        private float mPaddingRatio = 0.1f;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /**
         * Accepted for the app's call; the crop screen never zooms, whatever is asked.
         */
        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            mPaddingRatio = ratio;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, mSource);
            intent.putExtra(EXTRA_GUIDELINES, mGuidelines == CropImageView.Guidelines.ON);
            intent.putExtra(EXTRA_PADDING_RATIO, mPaddingRatio);
            return intent;
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * File Uri of the cropped JPEG.
         */
        public Uri getUri() {
            return mUri;
        }
    }
}
