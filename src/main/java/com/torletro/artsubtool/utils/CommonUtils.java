/*
 * Reads the grid line and keyline colours from the default shared preferences, falling back to the
 * app's colour resources when no colour has been saved.
 */
package com.torletro.artsubtool.utils;

import android.content.Context;

import com.torletro.artsubtool.R;

public class CommonUtils {
    /**
     * The picker's one foreground notification; updates reuse it to replace the shown one.
     */
    public static final int _NOTIFICATION_ID = 1;

    public static int getGridLineColor_function(Context context) {
        return PreferenceUtils.getSharedPreferences_function(context).getInt("grid_line_color",
                context.getResources().getColor(R.color.color_colorGridLine));
    }

    /**
     * Same lookup as the grid line colour, under its own key and with its own resource default.
     */
    public static int getKeylineColor_function(Context context) {
        return PreferenceUtils.getSharedPreferences_function(context).getInt("keyline_color",
                context.getResources().getColor(R.color.color_colorKeyline));
    }
}
