/*
 * Typed readers for the grid and keyline settings, each taking the caller's default, which is
 * returned when the key has never been written.
 */
package com.torletro.artsubtool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default shared preferences under the keys GridView listens to.
 */
public class PreferenceUtils {

    /**
     * Every getter here and in CommonUtils reads this same store, which is also the one the tests
     * write to.
     */
    public static SharedPreferences getSharedPreferences_function(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The key name differs from the method name: showing the grid is stored as grid_increments.
     */
    public static boolean getShowGrid_function(Context context, boolean defaultValue) {
        return getSharedPreferences_function(context).getBoolean("grid_increments", defaultValue);
    }

    public static boolean getShowKeylines_function(Context context, boolean defaultValue) {
        return getSharedPreferences_function(context).getBoolean("keylines", defaultValue);
    }

    public static boolean getUseCustomGridSize_function(Context context, boolean defaultValue) {
        return getSharedPreferences_function(context).getBoolean("use_custom_grid_size", defaultValue);
    }

    /**
     * Sizes are read with getInt, so a value saved under this key with another type makes it throw
     * ClassCastException.
     */
    public static int getGridColumnSize_function(Context context, int defaultValue) {
        return getSharedPreferences_function(context).getInt("grid_column_size", defaultValue);
    }

    public static int getGridRowSize_function(Context context, int defaultValue) {
        return getSharedPreferences_function(context).getInt("grid_row_size", defaultValue);
    }
}
