// Stand-in for the Android-Image-Cropper library, which can't be had here: shows the source image
// and a "Crop" button; the crop keeps the centred largest rectangle of the requested aspect ratio
// (1:1 by default), writes it as JPEG to a file in the cache dir and returns RESULT_OK with its
// Uri, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error if decoding or writing fails.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bitmap = decode((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) throw new IOException("No source image");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Cannot decode image " + uri);
        return decoded;
    }

    /**
     * The crop window here is fixed: where the library lets the user drag and resize it, this stub
     * always keeps the centred largest rectangle of the ratio, so a 2000x1500 bitmap at 1:1 gives
     * 1500x1500 starting at x=250, y=0.
     */
    private void crop() {
        // With no setAspectRatio call the stub still crops 1:1, whereas the library leaves the
        // window free until an aspect ratio is set.
        int aspectX = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1));
        int aspectY = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = (int) ((long) height * aspectX / aspectY);
        } else {
            height = (int) ((long) width * aspectY / aspectX);
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, Math.max(1, width), Math.max(1, height));
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, error)));
        finish();
    }
}
