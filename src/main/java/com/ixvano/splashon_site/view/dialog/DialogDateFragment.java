/*
 * Shows a date picker that starts on a given date or today, and reports the picked date to a
 * delegate along with a caller-supplied tag. The dialog's own date listener is left out; its
 * buttons are replaced instead, so OK reads the picker and calls the delegate, Cancel only closes,
 * and an optional middle button reports its click without a date. The default date, tag, delegate
 * and button text are plain fields, not arguments, so they must be set on this instance before it
 * is shown.
 */
package com.ixvano.splashon_site.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DialogFragment that contains DatePickerDialog widget.
 */

public class DialogDateFragment extends DialogFragment {

    private DialogDateCallbacks mDelegate;

    private Date mDefaultDate;
    private Object mTag;
    private String mMiddleButtonText;

    /**
     * The tag is handed back unchanged with each picked date, letting one delegate tell several
     * pickers apart.
     */
    public static DialogDateFragment newInstance(Date defaultDate, Object tag) {
        DialogDateFragment f = new DialogDateFragment();
        f.mTag = tag;
        f.setDefaultDate(defaultDate);
        return f;
    }

    public void setDefaultDate(Date date) {
        mDefaultDate = date;
    }

    public void setDelegate(DialogDateCallbacks delegate) {
        mDelegate = delegate;
    }

    public void setMiddleButton(String text) {
        mMiddleButtonText = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        if (mDefaultDate != null) {
            c.setTime(mDefaultDate);
        }

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // No listener is passed because OK is replaced below and reads the picker itself.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, year, month, day);

        final DatePicker dataPicker = dialog.getDatePicker();

        dialog.setCancelable(true);
        // A null listener means Cancel just closes the dialog and the delegate hears nothing.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);

        // The middle button is added only when its text is non-empty; it reports BUTTON_NEUTRAL
        // and no date.
        if (!TextUtils.isEmpty(mMiddleButtonText)) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mMiddleButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDelegate != null) {
                        mDelegate.onDialogButtonClick(DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getText(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus first lets a value still being typed in the picker's fields be
                // taken in before the date is read.
                dataPicker.clearFocus();

                if (mDelegate != null) {
                    // The picker's month is zero-based, as GregorianCalendar expects, so January
                    // is 0 on both sides; the time part is midnight.
                    GregorianCalendar dateTime = new GregorianCalendar(dataPicker.getYear(), dataPicker.getMonth(), dataPicker.getDayOfMonth());
                    mDelegate.onDateSet(dateTime.getTime(), mTag);
                }
            }
        });
        return dialog;
    }

    public interface DialogDateCallbacks {
        void onDateSet(Date dateTime, Object tag);
        void onDialogButtonClick(int buttonId);
    }
}
