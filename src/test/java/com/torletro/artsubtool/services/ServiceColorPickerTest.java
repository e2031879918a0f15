package com.torletro.artsubtool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.torletro.artsubtool.Apps;
import com.torletro.artsubtool.R;
import com.torletro.artsubtool.stubs.ScreenCaptureStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceColorPickerTest {
    private ServiceController<ServiceColorPicker> m_Controller;
    private ServiceColorPicker m_Service;

    @Before
    public void setUp() {
        ((Apps) RuntimeEnvironment.getApplication()).setScreenRecordResult_function(
                Activity.RESULT_OK, ScreenCaptureStub.grantedResult_function());
        m_Controller = Robolectric.buildService(ServiceColorPicker.class).create();
        m_Service = m_Controller.get();
        shadowOf(m_Service.getMainLooper()).idle();
    }

    private List<View> getOverlays_function() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(m_Service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private Notification getNotification_function() {
        NotificationManager notificationManager = (NotificationManager) m_Service.getSystemService(Context.NOTIFICATION_SERVICE);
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
        assertEquals(middleWidth - nodeSize / 2, node.x);
        assertEquals(middleHeight - nodeSize / 2, node.y);
        assertEquals(node.y, magnifier.y + magnifierHeight);
        assertTrue(overlays.get(0).isAttachedToWindow());

        assertEquals("Hide picker", getNotification_function().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_colorpicker_on, getNotification_function().getSmallIcon().getResId());
    }
}
