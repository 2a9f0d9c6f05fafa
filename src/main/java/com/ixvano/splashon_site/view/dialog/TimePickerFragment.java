package com.ixvano.splashon_site.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Time picker preset to the current time and shown in 24-hour format. The chosen time goes to the
 * listener passed to the constructor.
 */
public class TimePickerFragment extends DialogFragment {
    public final static String TAG = TimePickerFragment.class.getSimpleName();
    private OnTimeSetListener mTimePickerListener;

    /**
     * Used by the fragment manager to recreate the dialog, for example after a rotation. The
     * recreated dialog has no listener, so a time picked in it goes nowhere.
     */
    public TimePickerFragment() {
    }

    public TimePickerFragment(OnTimeSetListener timePickerListener) throws NullPointerException {
        // A null listener is rejected up front, so onCreateDialog always has one to hand to the
        // picker.
        if (timePickerListener == null)
            throw new NullPointerException();
        mTimePickerListener = timePickerListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0–23, which matches the 24-hour picker, e.g. 3 PM is 15.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), mTimePickerListener, hour, minute, true);
    }


}
