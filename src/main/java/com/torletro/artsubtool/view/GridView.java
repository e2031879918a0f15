/*
 * Overlay that reads grid and keyline settings from shared preferences in the constructor and then
 * keeps them current through a listener that is registered only while the view is attached. Each
 * matching preference change updates a field or Paint and invalidates, and onDraw paints grid
 * lines and keyline bands according to the current flags. Grid spacing is the chosen dp size times
 * density, using resource defaults unless the custom size preference is on. Keyline rectangles are
 * built in onSizeChanged, so keyline drawing relies on a size pass having run first.
 */
package com.torletro.artsubtool.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.torletro.artsubtool.R;
import com.torletro.artsubtool.utils.CommonUtils;
import com.torletro.artsubtool.utils.PreferenceUtils;

/**
 * Overlay that draws grid lines and keyline bands, each when enabled. It follows shared preference
 * changes while attached.
 */
public class GridView extends View {
    private float m_Density;
    private boolean m_ShowGrid;
    private boolean m_ShowKeylines;
    private float m_ColumnSize;
    private float m_RowSize;
    private Paint m_GridPaint;
    private Paint m_KeylinePaint;
    private float m_GridLineWidth;
    private float m_KeylineWidth;
    /**
     * Shaded band from 0 to 16 dp at the left edge; the other two rects cover 56 to 72 dp and the
     * last 16 dp on the right.
     */
    private RectF m_FirstKeylineRect;
    private RectF m_SecondKeylineRect;
    private RectF m_ThirdKeylineRect;
    /**
     * Held in a field so the same instance can be unregistered on detach and stays reachable,
     * since shared preferences do not keep a strong reference to registered listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    if ("grid_increments".equals(key)) {
                        boolean showGrid = sharedPreferences.getBoolean(
                                "grid_increments", false);

                        // Only redraws when the flag actually flips, so repeated writes of the
                        // same value cost nothing.
                        if (m_ShowGrid != showGrid) {
                            m_ShowGrid = showGrid;
                            invalidate();
                        }

                    } else if ("keylines".equals(key)) {
                        boolean showKeylines = sharedPreferences.getBoolean(
                                "keylines", false);
                        if (showKeylines != m_ShowKeylines) {
                            m_ShowKeylines = showKeylines;
                            invalidate();
                        }

                    } else if ("grid_column_size".equals(key)) {
                        // Rescales the stored column size to pixels, falling back to the resource
                        // default if no value is stored.
                        m_ColumnSize = m_Density * PreferenceUtils.getGridColumnSize_function(
                                getContext(), getResources().getInteger(R.integer.integer_default_column_size));
                        invalidate();

                    } else if ("grid_row_size".equals(key)) {
                        m_RowSize = m_Density * PreferenceUtils.getGridRowSize_function(
                                getContext(), getResources().getInteger(R.integer.integer_default_row_size));
                        invalidate();
                    } else if ("grid_line_color".equals(key)) {
                        m_GridPaint.setColor(CommonUtils.getGridLineColor_function(getContext()));
                        invalidate();
                    } else if ("keyline_color".equals(key)) {
                        m_KeylinePaint.setColor(CommonUtils.getKeylineColor_function(getContext()));
                        invalidate();
                    } else if ("use_custom_grid_size".equals(key)) {
                        // Repeats the constructor's size choice: defaults from resources, replaced
                        // by stored sizes only when custom size is enabled, then both converted to
                        // pixels.
                        boolean useCustomSizeEnabled = PreferenceUtils.getUseCustomGridSize_function(getContext(), false);
                        int columnSize = getResources().getInteger(R.integer.integer_default_column_size);
                        int rowSize = getResources().getInteger(R.integer.integer_default_row_size);
                        if (useCustomSizeEnabled) {
                            columnSize = PreferenceUtils.getGridColumnSize_function(getContext(), columnSize);
                            rowSize = PreferenceUtils.getGridRowSize_function(getContext(), rowSize);
                        }
                        m_ColumnSize = m_Density * columnSize;
                        m_RowSize = m_Density * rowSize;
                        invalidate();
                    }
                }
            };

    public GridView(Context context) {
        super(context);
        m_Density = getResources().getDisplayMetrics().density;
        m_GridLineWidth = 1.0f * m_Density;

        m_GridPaint = new Paint();
        m_GridPaint.setColor(CommonUtils.getGridLineColor_function(context));
        m_GridPaint.setStrokeWidth(m_GridLineWidth);

        m_KeylinePaint = new Paint();
        m_KeylinePaint.setColor(CommonUtils.getKeylineColor_function(context));

        // Both overlays start hidden unless the stored preferences say otherwise.
        m_ShowGrid = PreferenceUtils.getShowGrid_function(context, false);
        m_ShowKeylines = PreferenceUtils.getShowKeylines_function(context, false);
        boolean useCustomSizeEnabled = PreferenceUtils.getUseCustomGridSize_function(getContext(), false);
        int columnSize = getResources().getInteger(R.integer.integer_default_column_size);
        int rowSize = getResources().getInteger(R.integer.integer_default_row_size);
        if (useCustomSizeEnabled) {
            columnSize = PreferenceUtils.getGridColumnSize_function(getContext(), columnSize);
            rowSize = PreferenceUtils.getGridRowSize_function(getContext(), rowSize);
        }
        m_ColumnSize = m_Density * columnSize;
        m_RowSize = m_Density * rowSize;

        // Keyline separators are drawn 1.5 dp wide, thicker than the 1 dp grid lines.
        m_KeylineWidth = 1.5f * m_Density;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (m_ShowGrid) {
            drawGridLines_function(canvas);
        }

        if (m_ShowKeylines) {
            drawKeylines_function(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Bands use the display's full width and height in pixels rather than the w and h passed
        // in, so the right band sits 16 dp from the screen edge.
        m_FirstKeylineRect = new RectF(0, 0,
                16 * displayMetrics.density, displayMetrics.heightPixels);
        m_SecondKeylineRect = new RectF(56 * displayMetrics.density, 0,
                72 * displayMetrics.density, displayMetrics.heightPixels);
        m_ThirdKeylineRect = new RectF(displayMetrics.widthPixels - 16 * displayMetrics.density, 0,
                displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits preference callbacks to the time the
        // view is in a window.
        PreferenceUtils.getSharedPreferences_function(getContext()).
                registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PreferenceUtils.getSharedPreferences_function(getContext()).
                unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    }

    private void drawGridLines_function(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Starts at zero so a line is drawn on the left edge; lines stop at height - 1 to stay
        // inside the view. Row and column sizes must be positive for the loops to advance.
        for (float widthOffset = 0; widthOffset < width; widthOffset += m_ColumnSize) {
            canvas.drawLine(widthOffset, 0, widthOffset, height - 1, m_GridPaint);
        }

        for (float heightOffset = 0; heightOffset < height; heightOffset += m_RowSize) {
            canvas.drawLine(0, heightOffset, width - 1, heightOffset, m_GridPaint);
        }
    }

    private void drawKeylines_function(Canvas canvas) {
        int height = getHeight();

        // draw the shading
        int originalAlpha = m_KeylinePaint.getAlpha();
        // Shading uses half the paint's alpha, for example 200 becomes 100, so the bands are
        // lighter than the separator lines drawn next.
        m_KeylinePaint.setAlpha((int) (0.5f * originalAlpha));
        canvas.drawRect(m_FirstKeylineRect, m_KeylinePaint);
        canvas.drawRect(m_SecondKeylineRect, m_KeylinePaint);
        canvas.drawRect(m_ThirdKeylineRect, m_KeylinePaint);

        // draw the separating lines
        m_KeylinePaint.setAlpha(originalAlpha);
        // The same Paint serves the shading and the lines, so the stroke width is saved and
        // restored and alpha is reset before the lines; otherwise the next draw would use the
        // wrong values.
        float originalWidth = m_KeylinePaint.getStrokeWidth();
        m_KeylinePaint.setStrokeWidth(m_KeylineWidth);
        // Separators sit on the inner edges: the right edge of the first two bands and the left
        // edge of the right band.
        canvas.drawLine(m_FirstKeylineRect.right, 0, m_FirstKeylineRect.right, height,
                m_KeylinePaint);
        canvas.drawLine(m_SecondKeylineRect.right, 0, m_SecondKeylineRect.right, height,
                m_KeylinePaint);
        canvas.drawLine(m_ThirdKeylineRect.left, 0, m_ThirdKeylineRect.left, height,
                m_KeylinePaint);
        m_KeylinePaint.setStrokeWidth(originalWidth);
    }
}
