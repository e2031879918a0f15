/*
 * Draws a fixed preview of a grid: a translucent backdrop, vertical and horizontal lines spaced by
 * the column and row sizes, and a centered "columns x rows" label. Sizes are kept both in dp, for
 * the label, and in pixels, for spacing, by multiplying by the screen density. The constructor
 * loads default sizes from integer resources, and the two setters replace them and request a
 * redraw.
 */
package com.torletro.artsubtool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torletro.artsubtool.R;

public class GridPreview extends View {
    private float m_GridLineWidth;
    private int m_ColumnSizeDp;
    private int m_RowSizeDp;
    /**
     * Pixel spacing between vertical lines, always m_ColumnSizeDp times density; for example 8 dp
     * at density 2.0 gives 16 px.
     */
    private float m_ColumnSize;
    private float m_RowSize;
    private Paint m_GridLinePaint;
    private Paint m_GridSizeTextPaint;
    private float m_Density;

    public GridPreview(Context context) {
        this(context, null);
    }

    public GridPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPreview(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public GridPreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        m_Density = getResources().getDisplayMetrics().density;
        m_GridLineWidth = 1.0f * m_Density;
        m_ColumnSizeDp = getResources().getInteger(R.integer.integer_default_column_size);
        // Converts dp to pixels here so onDraw only steps by the precomputed value.
        m_ColumnSize = m_ColumnSizeDp * m_Density;
        m_RowSizeDp = getResources().getInteger(R.integer.integer_default_row_size);
        m_RowSize = m_RowSizeDp * m_Density;

        m_GridLinePaint = new Paint();
        m_GridLinePaint.setColor(context.getResources().getColor(R.color.color_colorGridOverlayCardTint));
        m_GridLinePaint.setStrokeWidth(m_GridLineWidth);

        // Set up the Paint.
        m_GridSizeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        m_GridSizeTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.grid_preview_text_size));
        m_GridSizeTextPaint.setColor(0x1f000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        canvas.drawColor(0x1f000000);

        // Starts at one column width rather than zero, so no line is drawn on the left edge; the
        // column size must be positive for the offset to advance.
        for (float widthOffset = m_ColumnSize; widthOffset < width; widthOffset += m_ColumnSize) {
            canvas.drawLine(widthOffset, 0, widthOffset, height, m_GridLinePaint);
        }

        for (float heightOffset = m_RowSize; heightOffset < height; heightOffset += m_RowSize) {
            canvas.drawLine(0, heightOffset, width, heightOffset, m_GridLinePaint);
        }

        // The label shows the dp values, not the pixel spacing, so a 16 px step at density 2.0
        // still reads "8 x 8".
        String gridSizeText = String.format("%d x %d", m_ColumnSizeDp, m_RowSizeDp);
        Rect rect = new Rect();
        m_GridSizeTextPaint.getTextBounds(gridSizeText, 0, gridSizeText.length(), rect);
        // Horizontal position centers the text width; the baseline at half of height plus text
        // height puts the measured bounds roughly in the vertical middle.
        canvas.drawText(gridSizeText, (width - rect.width()) / 2f,
                (height + rect.height()) / 2f, m_GridSizeTextPaint);
    }

    /**
     * Stores the dp value, recomputes the pixel spacing and invalidates so the next onDraw uses
     * the new step.
     */
    public void setColumnSize_function(int columnSize) {
        m_ColumnSizeDp = columnSize;
        m_ColumnSize = m_ColumnSizeDp * m_Density;
        invalidate();
    }

    public void setRowSize_function(int rowSize) {
        m_RowSizeDp = rowSize;
        m_RowSize = m_RowSizeDp * m_Density;
        invalidate();
    }
}
