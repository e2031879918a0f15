/*
 * Robolectric tests of the grid overlay at xhdpi, reached as the second child of MainActivity's
 * content frame. Each test writes settings with commit and launches the activity. It then lays the
 * overlay out at 40 x 40 px and draws it to a shadow canvas, counting and reading the lines drawn.
 * The tests show that, while attached, the overlay applies changed grid, keyline, colour and size
 * settings on its next draw. After it is removed from its parent, it stops doing so.
 */
package com.torletro.artsubtool.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.torletro.artsubtool.MainActivity;
import com.torletro.artsubtool.R;
import com.torletro.artsubtool.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GridViewTest {
    private SharedPreferences m_Preferences;

    @Before
    public void setUp() {
        m_Preferences = PreferenceUtils.getSharedPreferences_function(RuntimeEnvironment.getApplication());
    }

    private GridView launch_function() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 because MainActivity adds the overlay after setting the preview layout.
        return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    private static ShadowCanvas draw_function(GridView gridView) {
        // A fixed 40 x 40 layout keeps the line positions small and known.
        gridView.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        gridView.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void gridLinesFollowGridIncrementsAndLineColour() {
        m_Preferences.edit().putBoolean("grid_increments", true).commit();
        GridView gridView = launch_function();

        ShadowCanvas drawn = draw_function(gridView);
        // Columns and rows at 0, 16 and 32 px: the default 8 dp at density 2.
        assertEquals(6, drawn.getLinePaintHistoryCount());
        assertEquals(16f, drawn.getDrawnLine(1).startX, 0f);
        assertEquals(16f, drawn.getDrawnLine(4).startY, 0f);
        // No colour has been saved yet, so the line colour falls back to the resource.
        assertEquals(gridView.getResources().getColor(R.color.color_colorGridLine), drawn.getDrawnLine(0).paint.getColor());

        m_Preferences.edit().putInt("grid_line_color", 0xFF00FF00).commit();
        // A colour committed after launch shows on the next draw, with no relaunch.
        assertEquals(0xFF00FF00, draw_function(gridView).getDrawnLine(0).paint.getColor());

        m_Preferences.edit().putBoolean("grid_increments", false).commit();
        assertEquals(0, draw_function(gridView).getLinePaintHistoryCount());
    }

    @Test
    public void keylinesReadAtCreationAndFollowSetting() {
        m_Preferences.edit().putBoolean("keylines", true).commit();
        GridView gridView = launch_function();
        // The bands' inner edges, at 16 and 72 dp and 16 dp in from the screen's right edge.
        ShadowCanvas drawn = draw_function(gridView);
        // Two of the three lines are checked: 16 dp is 32 px and 72 dp is 144 px, a position past
        // the 40 px view.
        assertEquals(3, drawn.getLinePaintHistoryCount());
        assertEquals(32f, drawn.getDrawnLine(0).startX, 0f);
        assertEquals(144f, drawn.getDrawnLine(1).startX, 0f);

        m_Preferences.edit().putBoolean("keylines", false).commit();
        assertEquals(0, draw_function(gridView).getLinePaintHistoryCount());
        m_Preferences.edit().putBoolean("keylines", true).commit();
        // Turning keylines off and then on again takes effect on the following draws.
        assertEquals(3, draw_function(gridView).getLinePaintHistoryCount());
    }

    @Test
    public void customGridSizeTakesSavedSizesAndOffRestoresDefaults() {
        // 5 and 10 dp become 10 and 20 px, but only once use_custom_grid_size is turned on below.
        m_Preferences.edit().putBoolean("grid_increments", true).putInt("grid_column_size", 5).putInt("grid_row_size", 10).commit();
        GridView gridView = launch_function();

        m_Preferences.edit().putBoolean("use_custom_grid_size", true).commit();
        ShadowCanvas drawn = draw_function(gridView);
        // Columns at 0, 10, 20, 30 px, then rows at 0, 20 px.
        assertEquals(10f, drawn.getDrawnLine(1).startX, 0f);
        // With four columns at indexes 0 to 3, index 5 is the second row.
        assertEquals(20f, drawn.getDrawnLine(5).startY, 0f);

        m_Preferences.edit().putBoolean("use_custom_grid_size", false).commit();
        // With the custom size off, the spacing goes back to the 8 dp default, 16 px.
        assertEquals(16f, draw_function(gridView).getDrawnLine(1).startX, 0f);
    }

    @Test
    public void detachedViewStopsFollowingSettings() {
        m_Preferences.edit().putBoolean("grid_increments", true).commit();
        GridView gridView = launch_function();
        ((ViewGroup) gridView.getParent()).removeView(gridView);

        m_Preferences.edit().putBoolean("grid_increments", false).commit();
        // Still six lines: the grid_increments change made after removal does not reach the
        // detached view.
        assertEquals(6, draw_function(gridView).getLinePaintHistoryCount());
    }
}
