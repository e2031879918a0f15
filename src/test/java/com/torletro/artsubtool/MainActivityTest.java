/*
 * Robolectric tests of the main screen's launch flow. With overlay permission, the activity asks
 * for capture consent; a granted result reaches the application and starts the picker service, and
 * a refusal starts nothing. Without permission, only the settings page opens. A further test reads
 * the saved grid sizes back from the preview's drawn label and checks that the overlay sits above
 * it. Each test launches through one helper, which fixes the overlay permission before the
 * activity is created.
 */
package com.torletro.artsubtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.torletro.artsubtool.services.ServiceColorPicker;
import com.torletro.artsubtool.stubs.ScreenCaptureStub;
import com.torletro.artsubtool.utils.PreferenceUtils;
import com.torletro.artsubtool.view.GridPreview;
import com.torletro.artsubtool.view.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permission must be set before setup(), because onCreate checks it once and picks its
     * branch there.
     */
    private Activity launch_function(boolean canDrawOverlays) {
        ShadowSettings.setCanDrawOverlays(canDrawOverlays);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void grantedConsentStartsPicker() {
        Activity activity = launch_function(true);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // this matches the consent intent without needing the same instance.
        assertTrue(mediaProjectionManager.createScreenCaptureIntent().filterEquals(consent.intent));

        Intent granted = ScreenCaptureStub.grantedResult_function();
        // Replays the result for the recorded request, so the activity's own request code reaches
        // onActivityResult.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, granted);
        Apps app = (Apps) activity.getApplication();
        assertSame(granted, app.getScreenRecordResultData_function());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceColorPicker.class.getName(), started.getComponent().getClassName());

        // Building the service from the started intent checks that creation succeeds with the
        // stored result and puts the picker in the foreground.
        ServiceColorPicker service = Robolectric.buildService(ServiceColorPicker.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void refusedConsentStartsNothing() {
        Activity activity = launch_function(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void withoutOverlayPermissionOpensPermissionScreenOnly() {
        Activity activity = launch_function(false);
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        // The package URI is built from getPackageName, so this string also pins the application
        // id.
        assertEquals("package:com.torletro.artsubtool", permission.getDataString());
        // A second started activity here would mean capture consent was asked for as well.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contentShowsPreviewAtSavedSizesUnderGridOverlay() {
        // commit() writes synchronously, so both values are in place before onCreate reads them
        // during launch.
        PreferenceUtils.getSharedPreferences_function(RuntimeEnvironment.getApplication()).edit()
                .putInt("grid_column_size", 10).putInt("grid_row_size", 12).commit();
        ViewGroup content = launch_function(true).findViewById(android.R.id.content);

        GridPreview gridPreview = (GridPreview) content.getChildAt(0);
        assertTrue(content.getChildAt(1) instanceof GridView);
        assertTrue(content.getChildAt(1).isAttachedToWindow());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        gridPreview.draw(canvas);
        // The label reads columns x rows, so 10 and 12 show that the saved values were used
        // instead of the integer defaults.
        assertEquals("10 x 12", shadowOf(canvas).getDrawnTextEvent(0).text);
    }
}
