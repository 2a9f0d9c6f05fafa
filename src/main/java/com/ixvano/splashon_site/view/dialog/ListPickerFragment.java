/*
 * Shows a list of string options either as a single-choice list that reports one tapped option, or
 * as a checkbox list that reports the checked options when OK is pressed. newInstance puts the
 * options, title, button texts, mode and starting selection into the arguments bundle, and
 * onCreateDialog reads them back into fields each time the dialog is built. Checkbox clicks edit
 * only the working copy in mSelectedOptions, and the delegate receives a fresh copy of it on OK,
 * so Cancel discards them.
 */
package com.ixvano.splashon_site.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.ixvano.splashon_site.R;

import java.util.ArrayList;

public class ListPickerFragment extends DialogFragment {

    private static final String KEY_OPITONS = "options";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MULTICHOICE = "multichoice";
    private static final String KEY_SELECTED_OPTIONS = "selected_options";
    private static final String KEY_POSITIVE_TEXT = "btn_positive";
    private static final String KEY_NEGATIVE_TEXT = "btn_negative";

    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<String> mSelectedOptions = new ArrayList<>();
    private String mTitle;
    private String mTextPositive;
    private String mTextNegative;
    private boolean mIsMultichoice;
    private ListPickerFragmentCallbacks mDelegate;

    /**
     * Everything is stored in arguments rather than fields; only the delegate must be set
     * separately with setDeletate.
     */
    public static ListPickerFragment newInstance(ArrayList<String> options, String title, String positiveButtonText, String negativeButtonText, boolean isMultichoice, ArrayList<String> selectedOptions) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_OPITONS, options);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_POSITIVE_TEXT, positiveButtonText);
        bundle.putString(KEY_NEGATIVE_TEXT, negativeButtonText);
        bundle.putBoolean(KEY_MULTICHOICE, isMultichoice);
        bundle.putSerializable(KEY_SELECTED_OPTIONS, selectedOptions);
        final ListPickerFragment fragment = new ListPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDeletate(ListPickerFragmentCallbacks delegate) {
        mDelegate = delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSelectedOptions = new ArrayList<>();

        // getArguments must be non-null here, which holds when the fragment comes from
        // newInstance.
        mOptions = (ArrayList<String>) getArguments().getSerializable(KEY_OPITONS);
        mTitle = getArguments().getString(KEY_TITLE);
        mTextPositive = getArguments().getString(KEY_POSITIVE_TEXT);
        mTextNegative = getArguments().getString(KEY_NEGATIVE_TEXT);
        mIsMultichoice = getArguments().getBoolean(KEY_MULTICHOICE);
        // A copy, so checkbox clicks change neither the caller's list nor the arguments until OK.
        mSelectedOptions = new ArrayList<>((ArrayList<String>) getArguments().getSerializable(KEY_SELECTED_OPTIONS));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        // In checkbox mode the options list must be non-null, since the starting selection is
        // built from its size.
        if (mIsMultichoice) {
            // Options are matched by string equality, so if the same text appears twice, checking
            // either adds it to the selection once.
            builder.setMultiChoiceItems(listToArray(mOptions), selecedOptionsToBoolArray(mOptions, mSelectedOptions), new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // The contains check keeps each option at most once in the selection,
                        // whatever the order of clicks.
                        if (!mSelectedOptions.contains(mOptions.get(which))) {
                            mSelectedOptions.add(mOptions.get(which));
                        }
                    } else if (mSelectedOptions.contains(mOptions.get(which))) {
                        // remove drops the first matching string, which is the only one given the
                        // check above.
                        mSelectedOptions.remove(mOptions.get(which));
                    }
                }
            });

            builder.setPositiveButton(TextUtils.isEmpty(mTextPositive) ? getString(R.string.ok) : mTextPositive , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (mDelegate != null) {
                                // A new list is passed so the delegate can keep or change it
                                // without affecting this dialog's working copy.
                                mDelegate.onListOptionsSelected(new ArrayList<>(mSelectedOptions));
                            }
                        }
                    }
            );

            // An empty or missing button text falls back to the app's cancel string; the listener
            // does nothing, so the dialog just closes and the checks made are not reported.
            builder.setNegativeButton(TextUtils.isEmpty(mTextNegative)? getString(R.string.cancel) : mTextNegative , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    }
            );
        } else {
            // A tap in this mode reports one option and closes the dialog; no OK or Cancel buttons
            // are added.
            builder.setItems(listToArray(mOptions), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDelegate != null) {
                        mDelegate.onListOptionSelected(mOptions.get(which));
                    }
                }
            });
        }

        return builder.create();
    }

    private static String[] listToArray(ArrayList<String> options) {
        // A null list gives an empty array, so an empty dialog is shown instead of failing.
        return options != null ? options.toArray(new String[options.size()]) : new String[0];
    }

    /**
     * Builds the starting check states by position, e.g. options [A, B, C] with selection [C]
     * gives [false, false, true]; selected strings that are not among the options are ignored.
     */
    private static boolean[] selecedOptionsToBoolArray(ArrayList<String> options, ArrayList<String> selectedOptions) {
        final boolean[] selection = new boolean[options.size()];

        for (int i = 0; i < options.size(); i++) {
            if (selectedOptions.contains(options.get(i))) {
                selection[i] = true;
            }
        }
        return selection;
    }

    public interface ListPickerFragmentCallbacks {
        void onListOptionSelected(String selectedOption);
        void onListOptionsSelected(ArrayList<String> selectedOptions);
    }
}
