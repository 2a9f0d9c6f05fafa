/*
 * Pick list form field: the edit box is not focusable and shows the chosen options joined by
 * commas, and tapping it or its container opens a ListPickerFragment built from the Field's
 * values. Picker results replace mSelectedOptions and refresh the text, and setValue fills the
 * same list from a comma-separated string. A Field of type check_multi allows several choices; any
 * other type allows one, with a leading "-" entry that clears it. getValue is inherited, so the
 * value read back is the displayed comma-joined text, trimmed.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.JsonElement;
import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.utils.Utils;
import com.ixvano.splashon_site.view.dialog.ListPickerFragment;

import java.util.ArrayList;

public class FieldChoiceList extends FieldEditText {

    /**
     * Fragment tag used both to show the picker and to detect one that is already showing.
     */
    private static final String DIALOG_CHOICE = "choice_dialog";
    /**
     * Shown as the first single-choice entry; picking it stores an empty string.
     */
    private static final String EMPTY_INDICATOR = "-";

    private FragmentManager mFm;

    /**
     * The live list that getSelectedOptions returns; it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<String> mSelectedOptions = new ArrayList<String>();
    private boolean mIsMultichoice = false;

    /**
     * Field initialisers run after the superclass constructor returns, so this delegate and
     * mSelectedOptions exist before this class's init calls updateView.
     */
    private ListPickerFragment.ListPickerFragmentCallbacks mListPickerCallbacks =
            new ListPickerFragment.ListPickerFragmentCallbacks() {

                @Override
                public void onListOptionsSelected(ArrayList<String> options) {
                    mSelectedOptions.clear();
                    mSelectedOptions.addAll(options);
                    updateView();
                }

                @Override
                public void onListOptionSelected(String option) {

                    // Single choice keeps exactly one entry; "-" becomes "", so the joined text
                    // and the value come out empty.
                    String value = EMPTY_INDICATOR.equals(option) ? "" : option;
                    mSelectedOptions.clear();
                    mSelectedOptions.add(value);
                    updateView();
                }
            };

    public FieldChoiceList(Context context) {
        super(context);
        init();
    }

    public FieldChoiceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldChoiceList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FieldChoiceList(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        init();
    }

    /**
     * Copies the given list in but leaves the text alone; setValue and state restore call
     * updateView afterwards.
     */
    public void setSelectedOptions(ArrayList<String> selectedOptions) {
        mSelectedOptions.clear();
        mSelectedOptions.addAll(selectedOptions);
    }

    public ArrayList<String> getSelectedOptions() {
        return mSelectedOptions;
    }

    @Override
    public void setValue(Object value) {
        String strVal = value == null ? "" : value.toString();

        // If the split throws, this empty list is kept, so the field is cleared rather than left
        // with stale options.
        ArrayList<String> selectedOptions = new ArrayList<String>();
        try {
            selectedOptions = Utils.commaSeparatedStringToArrayList(strVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSelectedOptions(selectedOptions);
        updateView();
    }

    @Override
    protected void activateField() {

        // mFm is null when the context is not a FragmentActivity, and tapping then does nothing.
        if (mFm != null) {
            Fragment prev = mFm.findFragmentByTag(DIALOG_CHOICE);
            // A fragment already under the tag means a picker is open, so a second tap does not
            // stack another one.
            if (prev == null) {

                if (mField != null) {

                    String title = mField.name;

                    // getStringOptions builds a new list on each call, so inserting "-" leaves
                    // field.values unchanged.
                    ArrayList<String> options = getStringOptions(mField);

                    if (!mIsMultichoice) {
                        // add none/clear option
                        options.add(0, EMPTY_INDICATOR);
                    }

                    ListPickerFragment fragment = ListPickerFragment.newInstance(
                            options,
                            title,
                            null,
                            null,
                            mIsMultichoice,
                            mSelectedOptions);

                    fragment.setDeletate(mListPickerCallbacks);
                    fragment.show(mFm, DIALOG_CHOICE);
                }
            }
        }
    }

    private void init() {

        try {
            // Any other context type throws ClassCastException here; the catch leaves mFm null.
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            mFm = fragmentActivity.getSupportFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mField != null) {
            mIsMultichoice = "check_multi".equalsIgnoreCase(mField.type);
        }

        // Because the box cannot take focus, a tap goes to the click listener instead of opening
        // the keyboard.
        mEt.setFocusable(false);
        mEt.setFocusableInTouchMode(false);

        if (mIsMultichoice) {
            mEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        } else {
            mEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        }

        mEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateField();
            }
        });

        updateView();
    }

    private void updateView() {
        // For example, ["red","blue"] displays red,blue, which getValue later returns and setValue
        // can pass back to commaSeparatedStringToArrayList.
        mEt.setText(Utils.join(mSelectedOptions, ","));
    }

    /**
     * Keeps only JSON primitives, as strings; objects, arrays and JSON null are skipped, and a
     * null or empty values list gives an empty list.
     */
    private static ArrayList<String> getStringOptions(Field field) {

        ArrayList<String> options = new ArrayList<String>();

        if (field.values != null && !field.values.isEmpty()) {

            for (JsonElement jsonElement : field.values) {

                if (jsonElement.isJsonPrimitive()) {
                    options.add(jsonElement.getAsString());
                }
            }
        }

        return options;
    }


    // START SAVE STATE

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // A copy is saved so that later changes to the live list do not alter the saved state.
        ss.selectedOptions = new ArrayList<String>(getSelectedOptions());
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by this class's onSaveInstanceState; the superclass part is
        // restored first.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setSelectedOptions(ss.selectedOptions);
        updateView();
    }

    static class SavedState extends BaseSavedState {
        ArrayList<String> selectedOptions;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The list travels as a Serializable and is read back with an unchecked cast.
            selectedOptions = (ArrayList<String>) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(selectedOptions);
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
