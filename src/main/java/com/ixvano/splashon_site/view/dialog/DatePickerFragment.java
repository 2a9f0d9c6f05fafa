package com.ixvano.splashon_site.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixvano.splashon_site.view.custom.listener.DatePickerListener;

import java.util.Calendar;
import java.util.Date;

/**
 * DialogFragment that contains DatePickerDialog widget.
 * Users should implement DatePickerListener class in order to receive callback
 * when date was changed.
 */

public class DatePickerFragment extends DialogFragment {

    public static final String TAG = DatePickerFragment.class.getSimpleName();
    private static final String KEY_DEFAULT_DATE = "defalt_date";

    private DatePickerListener mDatePickerListener;

    /**
     * Used by the fragment manager to recreate the dialog, for example after a rotation. The
     * recreated dialog has no listener, so a date picked in it goes nowhere.
     */
    public DatePickerFragment() {
    }

    /**
     * A null listener throws here, at construction, and not later when a date is picked.
     */
    public DatePickerFragment(DatePickerListener datePickerListener) throws NullPointerException {
        if (datePickerListener == null) {
            throw new NullPointerException();
        }
        mDatePickerListener = datePickerListener;
    }

    public DatePickerFragment(DatePickerListener datePickerListener, Date defaultDate) throws NullPointerException {
        this(datePickerListener);

        final Bundle bundle = new Bundle();
        // A null default date is stored as well; onCreateDialog then falls back to today.
        bundle.putSerializable(KEY_DEFAULT_DATE, defaultDate);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts at the current date. Calendar.MONTH is zero-based, the same as DatePickerDialog
        // expects, so it is passed through unchanged.
        final Calendar c = Calendar.getInstance();

        if (getArguments() != null) {

            final Date defaultDate = (Date) getArguments().getSerializable(KEY_DEFAULT_DATE);
            if (defaultDate != null) {
                c.setTime(defaultDate);
            }
        }

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), mDatePickerListener, year, month, day);
    }
}
