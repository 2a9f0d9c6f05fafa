/*
 * Adapts the platform time callback so the receiver also learns which view opened the picker.
 * Subclasses implement the three-argument onTimeSet, which the platform's callback calls with the
 * view stored at construction.
 */
package com.ixvano.splashon_site.view.custom.listener;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

/**
 * The wrapper around TimePickerDialog.OnTimeSetListener that passes the calling
 * view as a parameter.
 */

public abstract class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    private View mCallingView;

    public TimePickerListener(View callingView) {
        mCallingView = callingView;
    }

    abstract public void onTimeSet(View callingView, TimePicker timePickerView, int hourOfDay, int minute);

    @Override
    public void onTimeSet(TimePicker timePickerView, int hourOfDay, int minute) {
        onTimeSet(mCallingView, timePickerView, hourOfDay, minute);
    }
}
