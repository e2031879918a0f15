/*
 * Robolectric tests of the colour picker service at xhdpi, where one dp is two pixels. Each test
 * starts from a service that was created after a granted capture result had been stored on the
 * application, with the main looper drained so posted work has run. The tests inspect the two
 * window overlays through the shadow window manager and feed a hand-built frame to the region
 * sampler. They also drive touches straight into the views, read private fields by reflection, and
 * send the broadcasts that toggle or stop the picker.
 */
package com.torletro.artsubtool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torletro.artsubtool.Apps;
import com.torletro.artsubtool.R;
import com.torletro.artsubtool.stubs.ScreenCaptureStub;
import com.torletro.artsubtool.view.MagnifierView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ServiceColorPickerTest {
    private ServiceController<ServiceColorPicker> m_Controller;
    private ServiceColorPicker m_Service;

    /**
     * The capture result goes on the application before the service is created, the same order
     * MainActivity uses.
     */
    @Before
    public void setUp() {
        ((Apps) RuntimeEnvironment.getApplication()).setScreenRecordResult_function(
                Activity.RESULT_OK, ScreenCaptureStub.grantedResult_function());
        m_Controller = Robolectric.buildService(ServiceColorPicker.class).create();
        m_Service = m_Controller.get();
        // Idling runs whatever creation posted to the main looper, so the overlays and
        // notification exist before any test looks.
        shadowOf(m_Service.getMainLooper()).idle();
    }

    private List<View> getOverlays_function() {
        // The shadow lists the added views in order; index 0 is the magnifier and index 1 the
        // node, as the tests' casts and positions show.
        ShadowWindowManagerImpl windowManager = Shadow.extract(m_Service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private Notification getNotification_function() {
        NotificationManager notificationManager = (NotificationManager) m_Service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reading index 0 relies on the picker keeping a single notification that later updates
        // replace.
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    @Test
    public void createAttachesOverlaysAtCentreAndPostsNotification() {
        List<View> overlays = getOverlays_function();
        assertEquals(2, overlays.size());
        WindowManager.LayoutParams magnifier = (WindowManager.LayoutParams) overlays.get(0).getLayoutParams();
        WindowManager.LayoutParams node = (WindowManager.LayoutParams) overlays.get(1).getLayoutParams();
        int nodeSize = m_Service.getResources().getDimensionPixelSize(R.dimen.picker_node_size);
        int magnifierHeight = m_Service.getResources().getDimensionPixelSize(R.dimen.picker_magnifying_ring_height);
        int middleWidth = m_Service.getResources().getDisplayMetrics().widthPixels / 2;
        int middleHeight = m_Service.getResources().getDisplayMetrics().heightPixels / 2;
        // The node's window is placed by its top-left corner, so centring it subtracts half its
        // size.
        assertEquals(middleWidth - nodeSize / 2, node.x);
        assertEquals(middleHeight - nodeSize / 2, node.y);
        // The magnifier sits directly above the node: its top is one magnifier height above the
        // node's top.
        assertEquals(node.y, magnifier.y + magnifierHeight);
        assertTrue(overlays.get(0).isAttachedToWindow());

        assertEquals("Hide picker", getNotification_function().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_colorpicker_on, getNotification_function().getSmallIcon().getResId());
    }

    /** A captured frame as the reader hands it on: RGBA bytes, rows padded past width * 4. */
    private static class FrameImage extends Image {
        private final int m_Width;
        private final int m_Height;
        private final int m_RowStride;
        private final ByteBuffer m_Buffer;

        /**
         * ByteBuffer.wrap shares the caller's array without copying, so the test's bytes are
         * exactly the pixels read.
         */
        FrameImage(int width, int height, int rowStride, byte[] bytes) {
            m_Width = width;
            m_Height = height;
            m_RowStride = rowStride;
            m_Buffer = ByteBuffer.wrap(bytes);
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return m_Width; }
        @Override public int getHeight() { return m_Height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * close does nothing, so the sampler may close the frame without affecting the test.
         */
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // One plane with four bytes per pixel; rows must be stepped by getRowStride, here 16,
            // not by width * 4 = 12.
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return m_RowStride; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return m_Buffer; }
            }};
        }
    }

    private Object getField_function(String name) throws Exception {
        // getDeclaredField finds only fields declared on ServiceColorPicker itself, so renaming
        // m_PreviewArea or m_ImageReader breaks the tests that read them.
        Field field = ServiceColorPicker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(m_Service);
    }

    private static void touch_function(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; for an event obtained this way, the raw
        // coordinates equal x and y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void samplesRegionHonouringStrideAndShowsCentreColour() {
        // A 3 x 2 frame, rows 16 bytes apart; pixel (x, y) is (10x + y, 100 + x, 200 + y), alpha 0.
        byte[] bytes = new byte[32];
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                // Byte offset is y * 16 + x * 4; pixel (2, 1) starts at 16 + 8 = 24 and holds 21,
                // 102, 201.
                bytes[y * 16 + x * 4] = (byte) (10 * x + y);
                bytes[y * 16 + x * 4 + 1] = (byte) (100 + x);
                bytes[y * 16 + x * 4 + 2] = (byte) (200 + y);
            }
        }
        // The rectangle covers x 1 to 3 and y -1 to 1, so one row lies above the frame and one
        // column lies past its right edge.
        Bitmap region = m_Service.getScreenBitmapRegion_function(new FrameImage(3, 2, 16, bytes), new Rect(1, -1, 4, 2));

        // Region (0, 0) is frame (1, -1), above the frame, and comes back as fully transparent 0.
        assertEquals(0, region.getPixel(0, 0));
        // Region (0, 1) is frame (1, 0), holding bytes 10, 101, 200; the zero alpha byte is not
        // carried over and the sample is opaque.
        assertEquals(Color.argb(255, 10, 101, 200), region.getPixel(0, 1));
        // Region (1, 2) is frame (2, 1): 10 * 2 + 1 = 21, 102, 201, read from row offset 16, which
        // only a stride of 16 gives.
        assertEquals(Color.argb(255, 21, 102, 201), region.getPixel(1, 2));
        // Region (2, 1) is frame (3, 0), past the right edge, so it is 0 even though row 0's
        // padding bytes 12 to 15 exist in the buffer.
        assertEquals(0, region.getPixel(2, 1));

        MagnifierView magnifier = (MagnifierView) getOverlays_function().get(0);
        magnifier.setPixels_function(region);
        // The region's centre (1, 1) is frame (2, 0): 20, 102, 200, which is 0x14, 0x66, 0xC8.
        assertEquals("#1466C8", ((TextView) magnifier.findViewById(R.id.color_value)).getText().toString());
    }

    @Test
    public void draggingNodeMovesNodeRegionAndMagnifier() throws Exception {
        View magnifier = getOverlays_function().get(0);
        View node = getOverlays_function().get(1);
        int middleWidth = m_Service.getResources().getDisplayMetrics().widthPixels / 2;
        // The finger ends 100 px below the screen centre, where the node starts.
        int fingerY = m_Service.getResources().getDisplayMetrics().heightPixels / 2 + 100;

        // The down lands on the node's starting centre, and the node stays hidden while it is
        // held.
        touch_function(node, MotionEvent.ACTION_DOWN, middleWidth, fingerY - 100);
        assertEquals(View.INVISIBLE, node.getVisibility());
        // Straight below the magnifier, so it stays straight above the finger.
        touch_function(node, MotionEvent.ACTION_MOVE, middleWidth, fingerY);

        WindowManager.LayoutParams nodeParams = (WindowManager.LayoutParams) node.getLayoutParams();
        assertEquals(middleWidth - node.getWidth() / 2, nodeParams.x);
        assertEquals(fingerY - node.getHeight() / 2, nodeParams.y);
        // The sampled area is 9 x 9 px around the finger: 4 px before it and 4 after, with right
        // and bottom written as +5 because a Rect's far edges are exclusive.
        assertEquals(new Rect(middleWidth - 4, fingerY - 4, middleWidth + 5, fingerY + 5), getField_function("m_PreviewArea"));
        // (min(400, 400) + 2 * 80) / 2 = 280 px between the centres at density 2.
        WindowManager.LayoutParams magnifierParams = (WindowManager.LayoutParams) magnifier.getLayoutParams();
        assertEquals(middleWidth, magnifierParams.x + magnifier.getWidth() / 2);
        assertEquals(fingerY - 280, magnifierParams.y + magnifier.getHeight() / 2);

        touch_function(node, MotionEvent.ACTION_UP, middleWidth, fingerY);
        // Lifting the finger makes the node visible again.
        assertEquals(View.VISIBLE, node.getVisibility());
    }

    @Test
    public void draggingMagnifierFineMovesNode() {
        View magnifier = getOverlays_function().get(0);
        WindowManager.LayoutParams nodeParams = (WindowManager.LayoutParams) getOverlays_function().get(1).getLayoutParams();
        int startX = nodeParams.x;
        int startY = nodeParams.y;

        touch_function(magnifier, MotionEvent.ACTION_DOWN, 10, 10);
        // This first move is 250 px to the right, which on its own would shift the node by 5 px.
        touch_function(magnifier, MotionEvent.ACTION_MOVE, 260, 10);
        // Finger travel / (2 * 25), from where the drag began.
        touch_function(magnifier, MotionEvent.ACTION_MOVE, 510, -240);

        // Total travel from the down point is 500 right and 250 up: 500 / 50 = 10 and -250 / 50 =
        // -5, so the first move's step is not added a second time.
        assertEquals(startX + 10, nodeParams.x);
        assertEquals(startY - 5, nodeParams.y);
    }

    @Test
    public void tappingColourCopiesOnce() {
        MagnifierView magnifier = (MagnifierView) getOverlays_function().get(0);
        // A 1 x 1 opaque bitmap makes its only pixel the shown colour; the alpha byte is left out
        // of the text.
        magnifier.setPixels_function(Bitmap.createBitmap(new int[] {0xFF00A0FF}, 1, 1, Bitmap.Config.ARGB_8888));
        TextView colorValue = magnifier.findViewById(R.id.color_value);
        ClipboardManager clipboard = (ClipboardManager) m_Service.getSystemService(Context.CLIPBOARD_SERVICE);

        colorValue.performClick();
        // The clipboard receives the same hex text that the label shows.
        assertEquals("#00A0FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());

        colorValue.performClick();
        // The second tap on the unchanged colour shows no further toast, so the count stays at the
        // one from the first tap.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void notificationTapHidesAndShowsPicker() throws Exception {
        // Copied so both view objects stay at hand while the picker removes and re-adds them.
        List<View> overlays = List.copyOf(getOverlays_function());

        // Sending the notification's content intent and then idling the looper lets the picker
        // handle it before the checks.
        getNotification_function().contentIntent.send();
        shadowOf(m_Service.getMainLooper()).idle();
        assertFalse(overlays.get(0).isAttachedToWindow());
        assertFalse(overlays.get(1).isAttachedToWindow());
        assertEquals("Show picker", getNotification_function().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_colorpicker_off, getNotification_function().getSmallIcon().getResId());

        getNotification_function().contentIntent.send();
        shadowOf(m_Service.getMainLooper()).idle();
        // Showing again re-attaches the same two view objects rather than new ones.
        assertTrue(overlays.get(0).isAttachedToWindow());
        assertTrue(overlays.get(1).isAttachedToWindow());
        assertEquals("Hide picker", getNotification_function().extras.getString(Notification.EXTRA_TEXT));
    }

    private boolean stoppedBy_function(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        m_Service.sendBroadcast(intent.setPackage(m_Service.getPackageName()));
        shadowOf(m_Service.getMainLooper()).idle();
        // isStoppedBySelf turns true only once the service has called stopSelf.
        return shadowOf(m_Service).isStoppedBySelf();
    }

    @Test
    public void toggleStateOneStopsAndOtherStatesDoNot() {
        // One intent is reused: putExtra replaces state, so the second send carries only 1.
        Intent toggle = new Intent("com.torletro.artsubtool.action.TOGGLE_COLOR_PICKER_STATE");
        // State 2 is checked first, because once the service has stopped the flag would stay true.
        assertFalse(stoppedBy_function(toggle.putExtra("state", 2)));
        assertTrue(stoppedBy_function(toggle.putExtra("state", 1)));
    }

    @Test
    public void unpublishStopsAndDestroyDetachesOverlays() {
        // Stopping only requests it; the controller's destroy then runs onDestroy, which takes
        // both overlays off the window.
        assertTrue(stoppedBy_function(new Intent("com.torletro.artsubtool.action.UNPUBLISH_COLOR_PICKER_TILE")));

        List<View> overlays = List.copyOf(getOverlays_function());
        m_Controller.destroy();
        assertFalse(overlays.get(0).isAttachedToWindow());
        assertFalse(overlays.get(1).isAttachedToWindow());
    }

    @Test
    public void rotationRebuildsReaderAtNewRealSize() throws Exception {
        ImageReader portrait = (ImageReader) getField_function("m_ImageReader");

        // The leading + adds landscape to the current configuration rather than replacing the
        // xhdpi qualifier.
        RuntimeEnvironment.setQualifiers("+land");
        // Called directly on the service, as the system would call it on rotation.
        m_Service.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());

        ImageReader landscape = (ImageReader) getField_function("m_ImageReader");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, m_Service.getResources().getConfiguration().orientation);
        // The new reader's size is the old one turned, with width and height swapped.
        assertEquals(portrait.getHeight(), landscape.getWidth());
        assertEquals(portrait.getWidth(), landscape.getHeight());
        // acquireNextImage on a closed ImageReader throws IllegalStateException, so this shows the
        // portrait reader was closed.
        assertThrows(IllegalStateException.class, portrait::acquireNextImage);
    }
}
