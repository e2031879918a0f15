/*
 * Runs a foreground service that shows a small node and a magnifier as overlays on top of other
 * apps. The screen is mirrored through a media projection into an ImageReader, and each new frame
 * is cropped to m_PreviewArea and handed to the magnifier view. Both touch listeners move the
 * overlays through updateMagnifierViewPosition_function, which also re-centres m_PreviewArea on
 * the sampled point; the magnifier sits at m_NodeToMagnifierDistance from that point along
 * m_Angle. Broadcasts hide or show the overlays and the projection together and switch the
 * notification, or stop the service. init_function must run before any listener fires, because it
 * creates the layout params, views, PointFs and rectangle those listeners use.
 */
package com.torletro.artsubtool.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torletro.artsubtool.Apps;
import com.torletro.artsubtool.R;
import com.torletro.artsubtool.utils.CommonUtils;
import com.torletro.artsubtool.view.MagnifierNodeView;
import com.torletro.artsubtool.view.MagnifierView;

import java.nio.ByteBuffer;

public class ServiceColorPicker extends Service {

    private Context mContext;
    private MediaProjection m_MediaProjection;
    private MediaProjectionManager m_MediaProjectionManager;
    private ImageReader m_ImageReader;
    private VirtualDisplay m_VirtualDisplay;
    private WindowManager m_WindowManager;
    private MagnifierView m_MagnifierView;
    private MagnifierNodeView m_MagnifierNodeView;
    private WindowManager.LayoutParams m_NodeParams;
    private WindowManager.LayoutParams m_MagnifierParams;
    private Rect m_PreviewArea;
    private int m_PreviewSampleWidth;
    private int m_PreviewSampleHeight;
    /**
     * Distance from the sampled point to the magnifier's centre: half the magnifier's smaller side
     * plus the node's full size. For example, a 200x240 magnifier and a 40 px node give (200 + 80)
     * / 2 = 140 px.
     */
    private float m_NodeToMagnifierDistance;
    /**
     * Starts at 3π/2, where cos is 0 and sin is -1, so the magnifier is placed straight above the
     * node (screen y grows downward).
     */
    private float m_Angle = (float) (Math.PI * 3f / 2f);
    private int m_CurrentOrientation;

    /**
     * The finger's raw position and the node's top-left at ACTION_DOWN; the dampened drag measures
     * movement against these, not against the previous event.
     */
    private PointF m_LastPosition;
    private PointF m_StartPosition;
    private float m_DampeningFactor;

    /**
     * Only the frame listener takes this lock, so one frame is acquired, copied and closed before
     * the next is handled.
     */
    private final Object m_ScreenCaptureLock = new Object();

    private ImageReader.OnImageAvailableListener m_ImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            synchronized (m_ScreenCaptureLock) {
                // The reader holds at most two images, so an acquired image has to be closed
                // before more frames can arrive.
                Image image = reader.acquireNextImage();
                if (image != null && m_MagnifierView != null) {
                    // Copies the region of this frame that m_PreviewArea covers at this moment.
                    // The touch listeners move that rectangle, so the next frame shows the new
                    // spot.
                    m_MagnifierView.setPixels_function(getScreenBitmapRegion_function(image, m_PreviewArea));
                    image.close();
                }
            }
        }
    };

    private BroadcastReceiver m_Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.torletro.artsubtool.action.UNPUBLISH_COLOR_PICKER_TILE".equals(action)) {
                ServiceColorPicker.this.stopSelf();
            } else if ("com.torletro.artsubtool.action.TOGGLE_COLOR_PICKER_STATE".equals(action)) {
                // A missing extra reads as 0 and is ignored; only state 1 stops the service.
                int newState = intent.getIntExtra("state", 0);
                if (newState == 1) {
                    ServiceColorPicker.this.stopSelf();
                }
            } else if ("hide_picker".equals(action)) {
                // Hiding also stops the projection, so no frames are captured while hidden. The
                // notification is switched so that tapping it sends show_picker.
                removeOverlayViewsIfAttached_function();
                teardownMediaProjection_function();
                updateNotification_function(false);
            } else if ("show_picker".equals(action)) {
                addOverlayViewsIfDetached_function();
                setupMediaProjection_function();
                updateNotification_function(true);
            }
        }
    };

    /**
     * Dragging the node moves the sampled point directly under the finger. The node is hidden
     * while the finger is down.
     */
    private View.OnTouchListener m_OnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    m_MagnifierNodeView.setVisibility(View.VISIBLE);
                    break;

                case MotionEvent.ACTION_DOWN:
                    m_MagnifierNodeView.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    float dx = m_MagnifierParams.x + m_MagnifierView.getWidth() / 2 - x;
                    float dy = m_MagnifierParams.y + m_MagnifierView.getHeight() / 2 - y;
                    // The angle points from the finger to the magnifier's current centre, so the
                    // magnifier trails behind the finger. For example, a centre at (500,300) and a
                    // touch at (500,440) give dx = 0 and dy = -140, so the angle is -π/2 and the
                    // magnifier stays above.
                    m_Angle = (float) Math.atan2(dy, dx);
                    updateMagnifierViewPosition_function((int) x, (int) y, m_Angle);
            }
            return true;
        }
    };

    /**
     * Dragging the magnifier moves the sampled point by only a fraction of the finger's travel,
     * which allows pixel-level aiming. m_Angle is left unchanged, so the magnifier keeps its side.
     */
    private View.OnTouchListener m_DampenedOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    m_LastPosition.set(event.getRawX(), event.getRawY());
                    m_StartPosition.set(m_NodeParams.x, m_NodeParams.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();

                    // The finger's total displacement since ACTION_DOWN, divided by the dampening
                    // factor. With density 2 the factor is 50, so a 100 px drag shifts the point
                    // by 2 px.
                    float currentDx = (x - m_LastPosition.x) / m_DampeningFactor;
                    float currentDy = (y - m_LastPosition.y) / m_DampeningFactor;

                    // The result is added to the node's centre as recorded at ACTION_DOWN, so the
                    // movement does not build up across events.
                    x = m_StartPosition.x + m_MagnifierNodeView.getWidth() / 2 + currentDx;
                    y = m_StartPosition.y + m_MagnifierNodeView.getHeight() / 2 + currentDy;

                    updateMagnifierViewPosition_function((int) x, (int) y, m_Angle);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getBaseContext();

        init_function();

        ((Apps) getApplicationContext()).setColorPickerOn_function(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The projection is stopped first so that no more frames arrive. The reader, receiver and
        // views are then released and nulled; the frame listener skips work once m_MagnifierView
        // is null.
        teardownMediaProjection_function();
        m_MediaProjection = null;
        m_VirtualDisplay = null;
        if (m_Receiver != null) {
            unregisterReceiver(m_Receiver);
            m_Receiver = null;
        }
        if (m_ImageReader != null) {
            m_ImageReader.close();
            m_ImageReader = null;
        }
        if (m_MagnifierView != null) {

            removeViewIfAttached_function(m_MagnifierView);
            m_MagnifierView = null;
        }
        if (m_MagnifierNodeView != null) {
            removeViewIfAttached_function(m_MagnifierNodeView);
            m_MagnifierNodeView = null;
        }

        ((Apps) getApplicationContext()).setColorPickerOn_function(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an orientation change rebuilds the capture. The virtual display takes the real
        // screen size at setup time, and a rotation swaps width and height.
        if (m_CurrentOrientation != newConfig.orientation) {

            recreateMediaProjection_function();
            m_CurrentOrientation = newConfig.orientation;
        }
    }

    private void init_function() {
        // Must be set first: setupMediaProjection_function reads the default display through it,
        // and the overlay methods add views with it.
        m_WindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Frames go to a Handler on the thread running onCreate, so they are not handled until
        // this method returns and m_PreviewArea exists.
        setupMediaProjection_function();

        Resources resources = getResources();
        m_CurrentOrientation = resources.getConfiguration().orientation;
        int nodeMagnifierViewWidth = resources.getDimensionPixelSize(R.dimen.picker_magnifying_ring_width);
        int nodeMagnifierViewHeight = resources.getDimensionPixelSize(R.dimen.picker_magnifying_ring_height);
        int nodeViewSize = resources.getDimensionPixelSize(R.dimen.picker_node_size);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Before Android O, overlays use TYPE_SYSTEM_ALERT; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY. In both cases gravity is TOP|LEFT, so x and y are offsets from
        // the top-left corner and match the raw touch coordinates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            m_NodeParams = new WindowManager.LayoutParams(nodeViewSize, nodeViewSize,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            m_NodeParams.gravity = Gravity.TOP | Gravity.LEFT;

            m_MagnifierParams = new WindowManager.LayoutParams(nodeMagnifierViewWidth, nodeMagnifierViewHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            m_MagnifierParams.gravity = Gravity.TOP | Gravity.LEFT;

        } else {
            m_NodeParams = new WindowManager.LayoutParams(nodeViewSize, nodeViewSize,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            m_NodeParams.gravity = Gravity.TOP | Gravity.LEFT;

            m_MagnifierParams = new WindowManager.LayoutParams(nodeMagnifierViewWidth, nodeMagnifierViewHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            m_MagnifierParams.gravity = Gravity.TOP | Gravity.LEFT;
        }

        // Initial layout: the node is centred on the screen, and the magnifier is centred
        // horizontally with its bottom edge at the node's top. For example, on 1080x1920 with a 40
        // px node, the node lands at (520,940); a 200x240 magnifier lands at (440,700).
        int middleWidth = displayMetrics.widthPixels / 2;
        int middleHeight = displayMetrics.heightPixels / 2;

        m_NodeParams.x = middleWidth - nodeViewSize / 2;
        m_NodeParams.y = middleHeight - nodeViewSize / 2;

        m_MagnifierParams.x = middleWidth - nodeMagnifierViewWidth / 2;
        m_MagnifierParams.y = m_NodeParams.y - nodeMagnifierViewHeight;

        m_MagnifierView = (MagnifierView) View.inflate(this, R.layout.view_magnifier_layout, null);
        m_MagnifierView.setOnTouchListener(m_DampenedOnTouchListener);

        m_MagnifierNodeView = new MagnifierNodeView(this);
        m_MagnifierNodeView.setOnTouchListener(m_OnTouchListener);

        addOverlayViewsIfDetached_function();

        m_PreviewSampleWidth = resources.getInteger(R.integer.integer_color_picker_sample_width);
        m_PreviewSampleHeight = resources.getInteger(R.integer.integer_color_picker_sample_height);

        // The +1 makes the exclusive right and bottom edges give an odd width and height around
        // one centre pixel. For example, a sample width of 15 gives 533..548 around x = 540, which
        // is 15 pixels wide; a width of 16 gives 17 pixels.
        m_PreviewArea = new Rect(middleWidth - m_PreviewSampleWidth / 2, middleHeight - m_PreviewSampleHeight / 2,
                middleWidth + m_PreviewSampleWidth / 2 + 1, middleHeight + m_PreviewSampleHeight / 2 + 1);

        m_NodeToMagnifierDistance = (Math.min(nodeMagnifierViewWidth, nodeMagnifierViewHeight) + nodeViewSize * 2) / 2f;

        m_LastPosition = new PointF();
        m_StartPosition = new PointF();
        // Scales with display density, so the same physical drag gives the same dampened movement
        // on any screen.
        m_DampeningFactor = displayMetrics.density * 25f;

        IntentFilter filter = new IntentFilter("com.torletro.artsubtool.action.TOGGLE_COLOR_PICKER_STATE");
        filter.addAction("com.torletro.artsubtool.action.UNPUBLISH_COLOR_PICKER_TILE");
        filter.addAction("hide_picker");
        filter.addAction("show_picker");

        // On Android 13 and later the receiver is registered as not exported to other apps. The
        // notification's PendingIntent targets this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_Receiver, filter);
        }

        // The notification starts in shown mode, so tapping it first sends hide_picker.
        startForeground(CommonUtils._NOTIFICATION_ID, getPersistentNotification_function(true));
    }

    private void removeViewIfAttached_function(View view) {
        // WindowManager.removeView throws for a view that is not attached, so hide, destroy and
        // repeated hides all check this first.
        if (view.isAttachedToWindow()) {
            m_WindowManager.removeView(view);
        }
    }

    private void removeOverlayViewsIfAttached_function() {
        removeViewIfAttached_function(m_MagnifierView);
        removeViewIfAttached_function(m_MagnifierNodeView);
    }

    private void addOverlayViewsIfDetached_function() {
        // Adding an already attached view throws, so showing twice is ignored. A null view is
        // skipped.
        if (m_MagnifierView != null && !m_MagnifierView.isAttachedToWindow()) {
            m_WindowManager.addView(m_MagnifierView, m_MagnifierParams);
        }
        if (m_MagnifierNodeView != null && !m_MagnifierNodeView.isAttachedToWindow()) {
            m_WindowManager.addView(m_MagnifierNodeView, m_NodeParams);
        }
    }

    /**
     * Returns a bitmap of rect's size in which each pixel is copied from the frame's first plane.
     * Only the first three bytes, in RGBA order, are read, and alpha is forced to 255. Returns
     * null for a null image.
     */
    public Bitmap getScreenBitmapRegion_function(Image image, Rect rect) {
        if (image == null) {
            return null;
        }

        int max_x = image.getWidth() - 1;
        int max_y = image.getHeight() - 1;

        int width = rect.width();
        int height = rect.height();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer bb = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();

        int x;
        int y;
        int r;
        int g;
        int b;
        int color;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                x = rect.left + j;
                y = rect.top + i;

                // Pixels outside the captured image stay transparent
                color = 0;
                if ((x >= 0 && x <= max_x) && (y >= 0 && y <= max_y)) {
                    // Offsets use rowStride, which can be larger than width times pixelStride
                    // because of row padding. For example, with pixelStride 4 and rowStride 4352,
                    // pixel (10,2) starts at 40 + 8704 = 8744. The buffer position is set
                    // absolutely for each pixel.
                    bb.position((x * pixelStride) + (y * rowStride));

                    r = bb.get() & 0xff;
                    g = bb.get() & 0xff;
                    b = bb.get() & 0xff;

                    color = Color.argb(255, r, g, b);
                }

                bitmap.setPixel(j, i, color);
            }
        }

        return bitmap;
    }

    private void setupMediaProjection_function() {
        Apps app = (Apps) getApplication();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Point size = new Point();
        // The real size includes the system bars, so frame coordinates line up with the raw touch
        // coordinates used to move m_PreviewArea.
        m_WindowManager.getDefaultDisplay().getRealSize(size);

        // At most two images can be held at once. Each acquired image must be closed before
        // further frames can be delivered. A rebuild first closes the previous reader.
        if (m_ImageReader != null) {
            m_ImageReader.close();
        }
        m_ImageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        m_ImageReader.setOnImageAvailableListener(m_ImageAvailableListener, new Handler());

        m_MediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Built from the result code and data that the application object stored when screen
        // capture was granted. Each rebuild creates a new projection from them.
        m_MediaProjection = m_MediaProjectionManager.getMediaProjection(app.getScreenRecordResultCode_function(), app.getScreenRecordResultData_function());
        // The host refuses to capture until a callback is registered.
        m_MediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // AUTO_MIRROR makes the virtual display show the default display's content. Its frames go
        // into the reader's surface at the full real resolution.
        m_VirtualDisplay = m_MediaProjection.createVirtualDisplay(ServiceColorPicker.class.getSimpleName(), size.x, size.y, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_ImageReader.getSurface(), null, null);
    }

    private void teardownMediaProjection_function() {
        // Releases the display and stops the projection, but leaves the reader open and the fields
        // set. The next setup closes the old reader and replaces all three.
        if (m_VirtualDisplay != null) {
            m_VirtualDisplay.release();
        }
        if (m_MediaProjection != null) {
            m_MediaProjection.stop();
        }
    }

    private void recreateMediaProjection_function() {
        teardownMediaProjection_function();
        setupMediaProjection_function();
    }

    private void updateNotification_function(boolean mode) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reuses the foreground notification's id, so this replaces the notification instead of
        // adding a new one.
        notificationManager.notify(CommonUtils._NOTIFICATION_ID, getPersistentNotification_function(mode));
    }

    private Notification getPersistentNotification_function(boolean mode) {
        Notification notification;
        // Tapping the notification hides a shown picker and shows a hidden one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(mode ? "hide_picker" : "show_picker").setPackage(getPackageName()), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call, for both modes. Creating a channel with an
            // existing id only keeps that channel in place.
            String NOTIFICATION_CHANNEL_ID = "11111";
            String channelName = "ForegroundServiceChannel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(mode ? R.drawable.ic_colorpicker_on : R.drawable.ic_colorpicker_off)
                    .setContentTitle(getString(R.string.color_picker_qs_tile_label))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(getString(mode ? R.string.notif_content_hide_picker : R.string.notif_content_show_picker)))
                    .setContentText(getString(mode ? R.string.notif_content_hide_picker : R.string.notif_content_show_picker))
                    .setContentIntent(contentIntent)
                    .build();
        } else {

            Notification.Builder builder = new Notification.Builder(this.getBaseContext())
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(mode ? R.drawable.ic_colorpicker_on : R.drawable.ic_colorpicker_off)
                    .setContentTitle(getString(R.string.color_picker_qs_tile_label))
                    .setStyle(new Notification.BigTextStyle().bigText(getString(mode ? R.string.notif_content_hide_picker : R.string.notif_content_show_picker)));
            builder.setContentText(getString(mode ? R.string.notif_content_hide_picker : R.string.notif_content_show_picker));
            builder.setContentIntent(contentIntent);

            notification = builder.build();
        }
        return notification;
    }

    /**
     * x and y are the sampled point in screen pixels. The preview rectangle and the node are
     * centred on it. The magnifier's centre is placed m_NodeToMagnifierDistance away along the
     * angle. For example, with (500,800), a distance of 140 and an angle of 3π/2, the centre is
     * (500,660), so a 200x240 magnifier goes to (400,540).
     */
    private void updateMagnifierViewPosition_function(int x, int y, float angle) {

        m_PreviewArea.left = x - m_PreviewSampleWidth / 2;
        m_PreviewArea.top = y - m_PreviewSampleHeight / 2;
        m_PreviewArea.right = x + m_PreviewSampleWidth / 2 + 1;
        m_PreviewArea.bottom = y + m_PreviewSampleHeight / 2 + 1;

        m_NodeParams.x = x - m_MagnifierNodeView.getWidth() / 2;
        m_NodeParams.y = y - m_MagnifierNodeView.getHeight() / 2;

        m_WindowManager.updateViewLayout(m_MagnifierNodeView, m_NodeParams);

        m_MagnifierParams.x = (int) (x + m_NodeToMagnifierDistance * (float) Math.cos(angle)) - m_MagnifierView.getWidth() / 2;
        m_MagnifierParams.y = (int) (y + m_NodeToMagnifierDistance * (float) Math.sin(angle)) - m_MagnifierView.getHeight() / 2;

        m_WindowManager.updateViewLayout(m_MagnifierView, m_MagnifierParams);
    }
}
