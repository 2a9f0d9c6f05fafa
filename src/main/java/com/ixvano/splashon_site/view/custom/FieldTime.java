/*
 * A time field built on FieldEditText. mSelectedDate is the only source of truth, and null means
 * no time is set. The edit text cannot take focus, so a tap opens DialogTimeFragment. The time is
 * shown in TIME_12 format but read and written through getValue/setValue in TIME_24 format. The
 * dialog's neutral "clear" button empties the field, and SavedState carries the selection across
 * instance-state saves.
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
import com.ixvano.splashon_site.view.dialog.DialogTimeFragment;

import java.text.ParseException;
import java.util.Date;

public class FieldTime extends FieldEditText {
	private static final String DIALOG_TAG = "time_dialog";
	private FragmentManager mFm;
	private Date mSelectedDate;

	public FieldTime(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldTime(Context context) {
		super(context);
		init();
	}

	public FieldTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Date getSelectedDate() {
		return mSelectedDate;
	}

	/**
	 * Every change of the selection goes through here so the displayed text stays in sync.
	 */
	public void setSelectedDate(Date date) {
		mSelectedDate = date;
		updateView();
	}

	@Override
	public String getValue() {
		// Null when no time is selected.
		return mSelectedDate != null ? DateTime.TIME_24.format(mSelectedDate) : null;
	}

	@Override
	public void setValue(Object value) {
		// An empty, null or unparsable value ends as null and clears the field; a parse failure is
		// only logged. For example, "" gives null.
		String strValue = value == null ? "" : value.toString();
		Date d = null;
		try {
			if (!TextUtils.isEmpty(strValue)) {
				d = DateTime.TIME_24.parse(strValue);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setSelectedDate(d);
	}

	@Override
	protected void activateField() {
		// mFm is null when the context is not a FragmentActivity. A dialog already shown under
		// DIALOG_TAG blocks a second one.
		if (mFm != null) {
			Fragment prev = mFm.findFragmentByTag(DIALOG_TAG);
			if (prev == null) {
				// The current selection, which may be null, is passed as the dialog's starting
				// time.
				DialogTimeFragment dialogFrag = DialogTimeFragment.newInstance(mSelectedDate, null);
				dialogFrag.setDelegate(mDialogTimeCallbacks);
				// The picker uses 12-hour mode, matching how the text is displayed.
				dialogFrag.setIs24TimeFormat(false);
				// The middle button is labelled "clear"; its neutral click is handled in
				// mDialogTimeCallbacks.
				dialogFrag.setMiddleButton(getResources().getString(R.string.clear));
				dialogFrag.show(mFm, DIALOG_TAG);
			}
		}
	}

	private void init() {
		try {
			FragmentActivity activity = (FragmentActivity) getContext();
			mFm = activity.getSupportFragmentManager();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Not focusable, so no keyboard appears, and a tap reaches the click listener.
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
			mEt.setText(DateTime.TIME_12.format(mSelectedDate));
		} else {
			mEt.setText("");
		}
	}

	private DialogTimeFragment.DialogTimeCallbacks mDialogTimeCallbacks = new DialogTimeFragment.DialogTimeCallbacks() {
		@Override
		public void onTimeSet(Date date, String tag) {
			setSelectedDate(date);
		}

		@Override
		public void onDialogButtonClick(int buttonId) {
			// Only the neutral button clears the field; other buttons leave the selection as it
			// is.
			if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
				setSelectedDate(null);
			}
		}
	};

	/**
	 * Holds the selected Date as a Serializable. It is written after the superclass state and read
	 * back in the same order.
	 */
	static class SavedState extends BaseSavedState {

		Date selectedDate;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.selectedDate = (Date) in.readSerializable();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeSerializable(this.selectedDate);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectedDate = getSelectedDate();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast relies on the state coming from this class's onSaveInstanceState. The
		// superclass is restored first, so setSelectedDate then replaces any restored text with
		// the formatted selection.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		setSelectedDate(ss.selectedDate);
		requestLayout();
	}

}
