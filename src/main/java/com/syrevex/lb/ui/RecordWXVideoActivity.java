/*
 * Works as a pass-through screen: recordVideo starts it for a result with the target path, it
 * hands off to the camera app's video capture, and it relays that app's outcome to the caller.
 */
package com.syrevex.lb.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Records a video through the device's camera into the path it is given, and answers whether the
 * screen was portrait in the string extra "isPortrait".
 */
public class RecordWXVideoActivity extends Activity {

    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_CAPTURE = 1;

    public static void recordVideo(Activity activity, int requestCode, String path) {
        Intent intent = new Intent(activity, RecordWXVideoActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app writes straight to the given path through EXTRA_OUTPUT; the path extra
        // must be present, because new File(null) throws.
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_PATH))));
        if (capture.resolveActivity(getPackageManager()) == null) {
            // Finishing without setResult gives the caller RESULT_CANCELED, the same result as a
            // cancelled capture.
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Orientation is read when the result arrives, and it is sent as the text "true" or
        // "false" rather than as a boolean extra.
        if (resultCode == RESULT_OK) {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            setResult(RESULT_OK, new Intent().putExtra("isPortrait", String.valueOf(portrait)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
