/*
 * Date form field: a non-focusable edit box that opens a DialogDateFragment on tap and displays
 * the chosen date month first. The Date in mSelectedDate is the single source: setSelectedDate,
 * the dialog callbacks, setValue and state restore all go through it and refresh the text. Values
 * go in and out as year-first strings. getValue gives null when no date is set, which the
 * inherited isValid treats as empty.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.view.dialog.DialogDateFragment;

import java.text.ParseException;
import java.util.Date;

public class FieldDate extends FieldEditText {

    private static final String DIALOG_TAG = "date_dialog";
    private FragmentManager mFm;
    /**
     * Null means no date is chosen, and the text is then empty.
     */
    private Date mSelectedDate;

    public FieldDate(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        init();
    }

    public FieldDate(Context context) {
        super(context);
        init();
    }

    public FieldDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    public void setSelectedDate(Date date) {
        mSelectedDate = date;
        updateView();
    }

    @Override
    public String getValue() {
        // Overrides the text-based getValue, so the stored value uses the year-first format while
        // the user sees the month-first one.
        return mSelectedDate != null ? DateTime.DATE_YEAR_FIRST_FORMAT.format(mSelectedDate) : null;
    }

    @Override
    public void setValue(Object value) {
        // An empty or unparsable string ends up as a null date, which clears the field; the parse
        // error is only logged.
        String strValue = value == null ? "" : value.toString();
        Date date = null;

        try {
            if (!TextUtils.isEmpty(strValue)) {
                date = DateTime.DATE_YEAR_FIRST_FORMAT.parse(strValue);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setSelectedDate(date);
    }

    private DialogDateFragment.DialogDateCallbacks mDialogDateCallbacks = new DialogDateFragment.DialogDateCallbacks() {

        @Override
        public void onDialogButtonClick(int buttonId) {

            // The neutral button is the Clear button added in activateField, so it resets the
            // date; any other button leaves it unchanged.
            if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
                setSelectedDate(null);
            }
        }

        @Override
        public void onDateSet(Date date, Object tag) {
            setSelectedDate(date);
        }
    };

    @Override
    protected void activateField() {

        // Without a FragmentManager tapping does nothing, and the tag lookup stops a second dialog
        // from opening while one is already showing.
        if (mFm != null) {

            Fragment prev = mFm.findFragmentByTag(DIALOG_TAG);
            if (prev == null) {

                // The dialog opens on the current date, or gets null when no date is set.
                DialogDateFragment dialog = DialogDateFragment.newInstance(mSelectedDate, null);
                dialog.setDelegate(mDialogDateCallbacks);
                dialog.setMiddleButton(getResources().getString(R.string.clear));
                dialog.show(mFm, DIALOG_TAG);
            }
        }
    }

    private void init() {
        // Any context that is not a FragmentActivity throws ClassCastException here; the catch
        // leaves mFm null.
        try {
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            mFm = fragmentActivity.getSupportFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because the box cannot take focus, a tap reaches the click listener, so dates can only
        // come from the dialog, never from typing.
        mEt.setFocusable(false);
        mEt.setFocusableInTouchMode(false);

        mEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateField();
            }
        });

        updateView();
    }

    private void updateView() {
        if (mSelectedDate != null) {
            mEt.setText(DateTime.DATE_MONTH_FIRST_FORMAT.format(mSelectedDate));
        } else {
            mEt.setText("");
        }
    }

// START SAVE STATE

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The date is written to the parcel as a Serializable; a null is saved as no date.
        ss.selectedDate = getSelectedDate();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setSelectedDate rebuilds the displayed text from the restored date.
        setSelectedDate(ss.selectedDate);
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        Date selectedDate;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedDate = (Date) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(selectedDate);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

// END SAVE STATE
}
