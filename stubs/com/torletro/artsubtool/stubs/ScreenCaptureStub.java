/*
 * Supplies a projection binder that reports itself valid only between start and stop, and a
 * consent result carrying a new one under the manager's projection extra.
 */
package com.torletro.artsubtool.stubs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;

/**
 * Stand-in for the system's screen-capture service, which the Robolectric host lacks: a granted
 * projection binder, and the consent result that carries it as the system's consent screen would.
 */
public class ScreenCaptureStub extends IMediaProjection.Stub {
    private boolean m_Started;

    public static Intent grantedResult_function() {
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenCaptureStub());
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        m_Started = true;
    }

    @Override
    public void stop() {
        m_Started = false;
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return m_Started;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
