// Stand-in for the Android-Image-Cropper library, which can't be had here: starts
// CropImageActivity for a source image and reads its result (a Parcelable ActivityResult under
// EXTRA_RESULT) back out of the returned Intent.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /** Extra holding the source image Uri in the Intent that starts CropImageActivity. */
    public static final String EXTRA_SOURCE = "cropper.SOURCE";
    /** Extras holding the requested aspect ratio (ints) in the starting Intent; 1:1 when absent. */
    public static final String EXTRA_ASPECT_X = "cropper.ASPECT_X";
    public static final String EXTRA_ASPECT_Y = "cropper.ASPECT_Y";
    /** Extra holding the ActivityResult in the Intent CropImageActivity returns. */
    public static final String EXTRA_RESULT = "cropper.RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result in an Intent CropImageActivity returned, or null if it holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        data.setExtrasClassLoader(ActivityResult.class.getClassLoader());
        return data.getParcelableExtra(EXTRA_RESULT);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        @SuppressWarnings("deprecation")
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            // Only the message travels, so any exception can be carried.
            dest.writeInt(error == null ? 0 : 1);
            if (error != null) dest.writeString(error.getMessage() != null ? error.getMessage() : error.toString());
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                return new ActivityResult(uri, in.readInt() == 0 ? null : new Exception(in.readString()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
