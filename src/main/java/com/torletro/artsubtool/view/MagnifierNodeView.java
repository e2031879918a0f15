/*
 * Draws a magnifier frame: a darkened disc with a light outline filling the view, and a small ring
 * at the center whose inside is cleared. The constructor sets up four paints with different blend
 * modes, onSizeChanged fixes the center and radius, and onDraw layers them in an order that
 * depends on the earlier strokes already being on the canvas.
 */
package com.torletro.artsubtool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.torletro.artsubtool.R;

/**
 * Draws a darkened circular outline with a cleared reticle at the center of the view.
 */
public class MagnifierNodeView extends View {
    private float m_CenterX;
    private float m_CenterY;
    private float m_Radius;
    private Paint m_ReticlePaint;
    private Paint m_OutlinePaint;
    private Paint m_FillPaint;
    private Paint m_ClearPaint;
    private float m_ReticleRadius;
    private float m_Density;

    public MagnifierNodeView(Context context) {
        this(context, null);
    }

    public MagnifierNodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnifierNodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MagnifierNodeView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // One 2 dp stroke width is shared by every paint, for example 4 px at density 2.0.
        final float strokeWidth = 2 * displayMetrics.density;

        m_ReticlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_ReticlePaint.setColor(0x50FFFFFF);
        m_ReticlePaint.setStrokeWidth(strokeWidth);
        m_ReticlePaint.setStyle(Paint.Style.STROKE);

        m_OutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_OutlinePaint.setColor(0x80FFFFFF);
        m_OutlinePaint.setStrokeWidth(strokeWidth);
        m_OutlinePaint.setStyle(Paint.Style.STROKE);
        // XOR blending makes the outline interact with the disc drawn under it instead of simply
        // painting over it.
        m_OutlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        m_FillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_FillPaint.setColor(0x80000000);
        m_FillPaint.setStrokeWidth(strokeWidth);
        m_FillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        m_FillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        m_ClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_ClearPaint.setColor(0x00000000);
        m_ClearPaint.setStrokeWidth(strokeWidth);
        m_ClearPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode with a zero color erases whatever is under the shape, punching a hole through
        // the darkened disc.
        m_ClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The integer halving happens before the stroke is added, so a sample width of 9 gives 4
        // plus the stroke width, which leaves the ring just outside the sampled area.
        m_ReticleRadius = getResources().getInteger(R.integer.integer_color_picker_sample_width) / 2
                + strokeWidth;
        m_Density = displayMetrics.density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by 2 dp so the 2 dp stroke stays inside the view; a 100 by 120 view at density 2.0
        // gives 50 - 4 = 46.
        m_Radius = (Math.min(w, h) / 2f) - 2f * m_Density;
        m_CenterX = w / 2f;
        m_CenterY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the background and outline.
        canvas.drawCircle(m_CenterX, m_CenterY, m_Radius, m_FillPaint);
        canvas.drawCircle(m_CenterX, m_CenterY, m_Radius, m_OutlinePaint);

        // Draw the reticle around the center of the Magnifier.
        canvas.drawCircle(m_CenterX, m_CenterY, m_ReticleRadius, m_ClearPaint);
        canvas.drawCircle(m_CenterX, m_CenterY, m_ReticleRadius, m_ReticlePaint);
    }
}
