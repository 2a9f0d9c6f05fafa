/*
 * Adapts the platform date callback so the receiver also learns which view opened the picker.
 * Subclasses implement the four-argument onDateSet, and the platform's three-argument call
 * forwards to it with the view stored at construction.
 */
package com.ixvano.splashon_site.view.custom.listener;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

/**
 * The wrapper around DatePickerDialog.OnDateSetListener that passes the calling
 * view as a parameter.
 */

public abstract class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    private View mCallingView;

    public DatePickerListener(View callingView) {
        mCallingView = callingView;
    }

    abstract public void onDateSet(View callingView, DatePicker datePickerView,
            int year, int monthOfYear, int dayOfMonth);

    @Override
    public void onDateSet(DatePicker datePickerView, int year, int monthOfYear, int dayOfMonth) {
        // The same stored view is passed on every call, so one listener instance serves one
        // calling view.
        onDateSet(mCallingView, datePickerView, year, monthOfYear, dayOfMonth);
    }
}
