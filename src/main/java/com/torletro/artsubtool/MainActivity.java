/*
 * Sets the main screen's content to the grid preview, sized from the saved column and row
 * preferences, then adds a full-screen grid overlay on top of it. On Android M and later without
 * overlay permission, it only opens the system settings page for this package. Otherwise it asks
 * for screen capture consent. A granted result with the matching request code is handed to the
 * application object, and then the colour picker service is started.
 */
package com.torletro.artsubtool;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.torletro.artsubtool.services.ServiceColorPicker;
import com.torletro.artsubtool.utils.PreferenceUtils;
import com.torletro.artsubtool.view.GridPreview;
import com.torletro.artsubtool.view.GridView;

/**
 * Shows the grid preview under the grid overlay, and starts the colour picker once overlays are
 * allowed and screen capture is granted.
 */
public class MainActivity extends Activity {
    /**
     * Request code matched in onActivityResult; results carrying any other code are ignored there.
     */
    private static final int _REQUEST_SCREEN_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridPreview gridPreview = findViewById(R.id.grid_preview);
        gridPreview.setColumnSize_function(PreferenceUtils.getGridColumnSize_function(this,
                getResources().getInteger(R.integer.integer_default_column_size)));
        gridPreview.setRowSize_function(PreferenceUtils.getGridRowSize_function(this,
                getResources().getInteger(R.integer.integer_default_row_size)));
        // Added after setContentView, so it becomes the second child of the content frame and
        // draws over the preview.
        addContentView(new GridView(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Overlays are allowed without asking before Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Capture consent is not requested on this path during this onCreate; only the
            // settings page is opened.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), _REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == _REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            ((Apps) getApplication()).setScreenRecordResult_function(resultCode, data);
            startService(new Intent(this, ServiceColorPicker.class));
        }
    }
}
