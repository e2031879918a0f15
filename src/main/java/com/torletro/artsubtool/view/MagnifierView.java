/*
 * Container that shows a magnified, circle-clipped copy of a small bitmap behind its child views,
 * with a pixel grid and an outline around the center pixel. setPixels_function supplies the
 * bitmap, derives the source rect and center color, writes the color as hex into a child text
 * view, and invalidates. dispatchDraw then scales the bitmap into a fixed destination square built
 * from dimension resources and draws the grid and outline on top. Tapping the color text copies it
 * to the clipboard, which requires the child with id color_value to exist after inflation.
 */
package com.torletro.artsubtool.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.artsubtool.R;

public class MagnifierView extends FrameLayout {
    private TextView m_ColorValueTextView;
    private Bitmap m_Pixels;
    private int m_CenterPixelColor;
    /**
     * Filtering and anti-aliasing are off so each source pixel scales up as a sharp square instead
     * of being blurred.
     */
    private Paint m_BitmapPaint;
    private Point m_Insets;
    private Paint m_PixelOutlinePaint;
    private RectF m_TargetPixelOutline;
    private Rect m_SourcePreviewRect;
    private Rect m_DestinationPreviewRect;
    private Path m_PreviewClipPath;
    private Paint m_GridPaint;
    /**
     * Kept for the clipboard service lookup in the click handler.
     */
    private Context mContext;

    public MagnifierView(Context context) {
        this(context, null);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mContext = context;
        m_BitmapPaint = new Paint();
        m_BitmapPaint.setAntiAlias(false);
        m_BitmapPaint.setDither(true);
        m_BitmapPaint.setFilterBitmap(false);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        m_GridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_GridPaint.setColor(0xFF000000);
        m_GridPaint.setAlpha(128);
        m_GridPaint.setStyle(Paint.Style.STROKE);
        m_GridPaint.setStrokeWidth(1 * displayMetrics.density);
        m_GridPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        m_PixelOutlinePaint = new Paint();
        m_PixelOutlinePaint.setColor(0xFF000000);
        m_PixelOutlinePaint.setStyle(Paint.Style.STROKE);
        m_PixelOutlinePaint.setStrokeWidth(2 * displayMetrics.density);
        m_PixelOutlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        final Resources resources = getResources();

        m_Insets = new Point(
                resources.getDimensionPixelSize(R.dimen.magnified_image_horizontal_inset),
                resources.getDimensionPixelSize(R.dimen.magnified_image_vertical_inset));
        int size = resources.getDimensionPixelSize(R.dimen.magnified_image_size);

        // Destination square is size pixels wide, offset by the horizontal and vertical insets;
        // the clip circle below is inscribed in it.
        m_DestinationPreviewRect = new Rect(
                m_Insets.x, m_Insets.y, m_Insets.x + size, m_Insets.y + size);
        m_PreviewClipPath = new Path();
        m_PreviewClipPath.addCircle(
                m_DestinationPreviewRect.exactCenterX(), m_DestinationPreviewRect.exactCenterY(),
                size / 2f, Path.Direction.CCW);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_ColorValueTextView = findViewById(R.id.color_value);
        m_ColorValueTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = m_ColorValueTextView.getText();
                ClipData clipData = clipboard.getPrimaryClip();
                // Copies and shows the toast only when there is no clip, no first item, or the
                // first item's text differs, so tapping the same color twice copies it once.
                if (clipData == null || clipData.getItemAt(0) == null || !text.equals(clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext()))) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("color", text));
                    Toast.makeText(getContext(), R.string.color_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is magnified until setPixels_function has supplied a bitmap; children are still
        // drawn.
        if (m_Pixels != null) {
            // The clip is not saved and restored, so it also applies to the children drawn by
            // super.dispatchDraw.
            canvas.clipPath(m_PreviewClipPath);
            canvas.drawBitmap(m_Pixels, m_SourcePreviewRect, m_DestinationPreviewRect, m_BitmapPaint);
            drawGrid_function(canvas);
            canvas.drawRect(m_TargetPixelOutline, m_PixelOutlinePaint);
        }

        // Called last so the children, such as the color label, are drawn over the magnified
        // image.
        super.dispatchDraw(canvas);
    }

    /**
     * Draws one line per source pixel boundary; with a 90 px destination and a 9 px source the
     * step is 10, giving lines at left + 10 through left + 90, the last on the right edge.
     */
    private void drawGrid_function(Canvas canvas) {
        // Size of one source pixel in the magnified preview.
        float ratio = (float) m_DestinationPreviewRect.width() / m_SourcePreviewRect.width();

        for (float x = m_DestinationPreviewRect.left + ratio; x <= m_DestinationPreviewRect.right; x += ratio) {
            canvas.drawLine(
                    x, m_DestinationPreviewRect.top, x, m_DestinationPreviewRect.bottom, m_GridPaint);
        }

        for (float y = m_DestinationPreviewRect.top + ratio; y <= m_DestinationPreviewRect.bottom; y += ratio) {
            canvas.drawLine(
                    m_DestinationPreviewRect.left, y, m_DestinationPreviewRect.right, y, m_GridPaint);
        }
    }

    public void setPixels_function(Bitmap pixels) {
        m_Pixels = pixels;
        // The whole bitmap is the source, so its full width is stretched across the destination
        // square.
        m_SourcePreviewRect = new Rect(0, 0, pixels.getWidth(), pixels.getHeight());
        // The center pixel uses integer halves, so a 9 by 9 bitmap samples (4, 4).
        m_CenterPixelColor = pixels.getPixel(
                pixels.getWidth() / 2, pixels.getHeight() / 2);

        // Computed only for the first bitmap, so later bitmaps are expected to have the same
        // dimensions.
        if (m_TargetPixelOutline == null) {
            float pixelSize = (float) m_DestinationPreviewRect.width() / m_Pixels.getWidth();
            // Places the outline on the pixel at index (width - 1) / 2; for width 9 and pixel size
            // 10 the offset is 40, so the outline spans left + 40 to left + 50.
            float horizontalOffset = (m_Pixels.getWidth() - 1) / 2f * pixelSize;
            float verticalOffset = (m_Pixels.getHeight() - 1) / 2f * pixelSize;
            m_TargetPixelOutline = new RectF(m_DestinationPreviewRect.left + horizontalOffset,
                    m_DestinationPreviewRect.top + verticalOffset,
                    m_DestinationPreviewRect.left + horizontalOffset + pixelSize,
                    m_DestinationPreviewRect.top + verticalOffset + pixelSize);
        }

        if (m_ColorValueTextView != null) {
            // Masking with 0xFFFFFF drops alpha, so 0xFF336699 is shown as "#336699".
            m_ColorValueTextView.setText(String.format("#%06X", (0xFFFFFF & m_CenterPixelColor)));

        }
        invalidate();
    }
}
