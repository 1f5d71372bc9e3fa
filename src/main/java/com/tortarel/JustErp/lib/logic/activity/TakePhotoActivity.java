/*
 * Runs a single camera capture. onCreate picks a fresh cache file, hands the camera app a
 * FileProvider URI to write into, and waits for onActivityResult to check the file and answer the
 * caller. The file path is the only state kept between calls, and onSaveInstanceState stores it so
 * that a recreated activity restores the path instead of starting a second capture.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes one photo with the camera app. On success it returns RESULT_OK with the photo's file as
 * data and its path in the extra "imageUrl"; otherwise RESULT_CANCELED.
 */
public class TakePhotoActivity extends Activity {
    /**
     * Matched in onActivityResult so that results for any other request code are ignored.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_PATH = "photoPath";
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved path means the camera was already launched before recreation, so returning here
        // waits for that result without opening the camera again.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PATH) != null) {
            photoFile = new File(savedInstanceState.getString(KEY_PATH));
            return;
        }
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the chosen directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PATH, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A RESULT_OK that left no file behind is reported as a cancel.
        if (resultCode == RESULT_OK && photoFile != null && photoFile.exists()) {
            Intent result = new Intent();
            result.setData(Uri.fromFile(photoFile));
            result.putExtra("imageUrl", photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
