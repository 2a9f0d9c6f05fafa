package com.ixvano.splashon_site.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.splashon_site.R;

/**
 * A non-cancelable overlay with a transparent background that closes itself 1100 ms after its view
 * is created.
 */
public class ThankYouDialog extends DialogFragment {

    public static ThankYouDialog newInstance() {
        return new ThankYouDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is non-null here because DialogFragment creates the dialog in
        // onCreateDialog, which runs before onCreateView.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        View inflatedView = inflater.inflate(R.layout.dialog_fragment_thank_you, container, false);

        // Posting on the view runs dismiss on the main thread about 1.1 s later. The screen may
        // have been left or rotated by then, so the dismissal does not need the state unsaved.
        inflatedView.postDelayed(new Runnable() {
            @Override
            public void run() {

                dismissAllowingStateLoss();
            }
        }, 1100);

        return inflatedView;
    }


}
