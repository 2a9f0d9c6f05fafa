/*
 * Shows a time picker that starts at a given time or now, and reports the picked time to a
 * delegate together with a string tag. The fragment is its own time listener, and the custom
 * Cancel and middle buttons record which one was clicked so that onTimeSet passes a time on only
 * when neither was used. The 12 or 24 hour display follows the device setting unless a format is
 * set explicitly.
 */
package com.ixvano.splashon_site.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DialogFragment that contains TimePickerDialog widget.
 */

public class DialogTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private DialogTimeCallbacks mDelegate;

    private Date mDefaultDate;
    private String mTitle;
    /**
     * Used when newInstance is not called; newInstance replaces it with the given tag, which may
     * be null.
     */
    private String mTag = "dialogTag";
    private boolean mIs24TimeFormat = false;
    private boolean mIsAutoTimeFormat = true;
    private String mMiddleButtonText;
    /**
     * Zero means no Cancel or middle button has been clicked in the current showing; otherwise it
     * holds that button's id.
     */
    private int mLastClickedButtonId = 0;

    public static DialogTimeFragment newInstance(Date defaultDate, String tag) {
        DialogTimeFragment f = new DialogTimeFragment();
        f.mTag = tag;
        f.setDefaultDate(defaultDate);
        return f;
    }

    public void setDefaultDate(Date date) {
        mDefaultDate = date;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDelegate(DialogTimeCallbacks delegate) {
        mDelegate = delegate;
    }

    public void setIs24TimeFormat(boolean is24TimeFormat) {
        mIs24TimeFormat = is24TimeFormat;
        // Setting a format explicitly turns off following the device setting, even if the value
        // matches it.
        mIsAutoTimeFormat = false;
    }

    public void setMiddleButton(String text) {
        mMiddleButtonText = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each showing starts with no button clicked, so a Cancel last time drops no time now.
        mLastClickedButtonId = 0;
        final Calendar c = Calendar.getInstance();
        if (mDefaultDate != null) {
            c.setTime(mDefaultDate);
        }
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        // With the automatic mode on, the device's 12 or 24 hour setting wins and mIs24TimeFormat
        // is ignored.
        TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                mIsAutoTimeFormat ? DateFormat.is24HourFormat(getActivity()) : mIs24TimeFormat);
        if (mTitle != null) {
            timeDialog.setTitle(mTitle);
        }

        // Cancel reports nothing to the delegate; it only marks the click, which makes onTimeSet
        // skip any later call.
        timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLastClickedButtonId = DialogInterface.BUTTON_NEGATIVE;
            }
        });

        if (!TextUtils.isEmpty(mMiddleButtonText)) {
            timeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mMiddleButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marked before the delegate call, so a time that arrives after the middle
                    // button is not reported either.
                    mLastClickedButtonId = DialogInterface.BUTTON_NEUTRAL;
                    if (mDelegate != null) {
                        mDelegate.onDialogButtonClick(DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
        }
        return timeDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute come from the picker; with a delegate missing or a button
        // marked, the time is dropped.
        if (mDelegate != null && mLastClickedButtonId == 0) {
            Calendar c = Calendar.getInstance();
            // The date is always today's, not the default date's, e.g. picking 14:30 gives today
            // at 14:30 whatever day mDefaultDate held.
            GregorianCalendar dateTime = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hourOfDay, minute);
            mDelegate.onTimeSet(dateTime.getTime(), mTag);
            mLastClickedButtonId = 0;
        }
    }

    public interface DialogTimeCallbacks {
        void onTimeSet(Date dateTime, String tag);
        void onDialogButtonClick(int buttonId);
    }
}
