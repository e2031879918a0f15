/*
 * Checks that GridPreview, taken from MainActivity's layout at density 2, draws one vertical line
 * per column step and one horizontal line per row step within its bounds, with no line at 0, then
 * draws its size label.
 */
package com.torletro.artsubtool.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torletro.artsubtool.MainActivity;
import com.torletro.artsubtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GridPreviewTest {

    @Test
    public void drawsLinesAndLabelAtSetSizes() {
        GridPreview gridPreview = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.grid_preview);
        // Sizes are in dp: 10 and 12 become 20 and 24 px here.
        gridPreview.setColumnSize_function(10);
        gridPreview.setRowSize_function(12);

        // At 50 x 50 px, the next steps, 60 and 72, fall outside, so only two lines of each kind
        // are drawn.
        gridPreview.layout(0, 0, 50, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        gridPreview.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Columns at 20 and 40 px, rows at 24 and 48 px at density 2.
        assertEquals(4, drawn.getLinePaintHistoryCount());
        assertEquals(20f, drawn.getDrawnLine(0).startX, 0f);
        assertEquals(40f, drawn.getDrawnLine(1).startX, 0f);
        assertEquals(24f, drawn.getDrawnLine(2).startY, 0f);
        assertEquals(48f, drawn.getDrawnLine(3).startY, 0f);
        // The label shows the dp values as set, not the pixel steps.
        assertEquals("10 x 12", drawn.getDrawnTextEvent(0).text);
    }
}
