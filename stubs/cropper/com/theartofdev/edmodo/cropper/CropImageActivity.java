// A small working replacement for the image cropper library (com.theartofdev.edmodo.cropper): the
// screen CropImage.activity().start(activity) opens. It asks for an image (ACTION_GET_CONTENT, image/*),
// copies the picked content into a file in getCacheDir() and finishes with RESULT_OK and
// Uri.fromFile(file) (read with CropImage.getActivityResult(data).getUri()). Cancelling the picker
// finishes with RESULT_CANCELED and no data; a failure finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
// and the Exception (getError()). No cropping is done.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (picked == null) {
            finishWithError(new IllegalStateException("The picker returned no image"));
            return;
        }
        try {
            File copy = copyToCache(picked);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(copy));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private File copyToCache(Uri source) throws IOException {
        String extension = null;
        try {
            String type = getContentResolver().getType(source);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        } catch (RuntimeException ignored) {
            // the type only picks the file name's extension; fall back to .jpg
        }
        File target = File.createTempFile("cropped_", "." + (extension != null ? extension : "jpg"), getCacheDir());
        boolean done = false;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) {
                throw new FileNotFoundException("Can't open " + source);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            done = true;
        } finally {
            if (!done) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
            }
        }
        return target;
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
