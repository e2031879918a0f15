package com.torletro.artsubtool;

import android.app.Application;
import android.content.Intent;

/**
 * Holds the screen-capture consent that MainActivity receives, for ServiceColorPicker to build its
 * projections from, and whether the picker is on.
 */
public class Apps extends Application {
    private int m_ScreenRecordResultCode;
    private Intent m_ScreenRecordResultData;
    private boolean m_ColorPickerOn;

    public int getScreenRecordResultCode_function() {
        return m_ScreenRecordResultCode;
    }

    public Intent getScreenRecordResultData_function() {
        return m_ScreenRecordResultData;
    }

    public void setScreenRecordResult_function(int resultCode, Intent resultData) {
        m_ScreenRecordResultCode = resultCode;
        m_ScreenRecordResultData = resultData;
    }

    public void setColorPickerOn_function(boolean colorPickerOn) {
        m_ColorPickerOn = colorPickerOn;
    }
}
