// A small working replacement for the image cropper library (com.theartofdev.edmodo.cropper), which
// can't be had here. It does no cropping: CropImageActivity lets the user pick an image, copies it into
// the app's cache dir and hands back Uri.fromFile(that copy).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CropImage {

    /** Request code with which ActivityBuilder.start(activity) starts CropImageActivity. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Result code CropImageActivity finishes with when the image could not be had; see getError(). */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    @NonNull
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result in the Intent CropImageActivity finished with, or null if data is null. */
    @Nullable
    @SuppressWarnings("deprecation")
    public static ActivityResult getActivityResult(@Nullable Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
        return new ActivityResult(uri, error);
    }

    public static final class ActivityBuilder {

        ActivityBuilder() {
        }

        public void start(@NonNull Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(@Nullable Uri uri, @Nullable Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** file:// Uri of the copy in the cache dir; null when the image could not be had. */
        @Nullable
        public Uri getUri() {
            return uri;
        }

        /** Why the image could not be had; null on success. */
        @Nullable
        public Exception getError() {
            return error;
        }
    }
}
