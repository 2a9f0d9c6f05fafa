/*
 * Shows a frameless dialog with an optional upper-case title, an optional body text and one OK
 * button. The title and text travel in the arguments bundle from newInstance to onCreate, which
 * copies them into fields that onCreateView then uses to fill or hide the two text views.
 */
package com.ixvano.splashon_site.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvano.splashon_site.R;

import java.util.Locale;

public class InfoDialog extends DialogFragment{

    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    private Button mIvBtnOk;
    private TextView mTvTitle;
    private TextView mTvText;
    private String mTitle;
    private String mText;
    private View.OnClickListener mDelegate;

    public static InfoDialog newInstance(String title, String text) {
        final InfoDialog dialog = new InfoDialog();
        // The style is set before showing, so the dialog is drawn without the platform frame and
        // uses the app's InfoDialog theme.
        dialog.setStyle(STYLE_NO_FRAME, R.style.InfoDialog);
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    private void setDelegate(View.OnClickListener delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments both strings stay null, and onCreateView then hides both text views.
        if (args != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mText = getArguments().getString(ARG_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_fragment_info, container, false);
        mIvBtnOk = (Button) v.findViewById(R.id.btn_ok);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvText = (TextView) v.findViewById(R.id.tv_text);

        // TextUtils.isEmpty treats null and "" alike, so a missing title or text hides its view
        // instead of leaving an empty gap.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.VISIBLE);
            // Locale.US keeps the upper-casing the same whatever the device language.
            mTvTitle.setText(mTitle.toUpperCase(Locale.US));
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mText)) {
            mTvText.setVisibility(View.VISIBLE);
            mTvText.setText(mText);
        } else {
            mTvText.setVisibility(View.GONE);
        }

        mIvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate, if any, hears the click before the dialog is dismissed.
                if (mDelegate != null) {
                    mDelegate.onClick(v);
                }
                InfoDialog.this.dismiss();
            }
        });
        return v;
    }
}
