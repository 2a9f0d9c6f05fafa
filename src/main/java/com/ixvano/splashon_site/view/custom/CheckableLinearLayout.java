package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.ixvano.splashon_site.R;

/**
 * A row whose checked state is the state of its CheckedTextView R.id.check: the row reads it
 * from there and shows it there.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CheckedTextView getCheck() {
        return (CheckedTextView) findViewById(R.id.check);
    }

    @Override
    public void setChecked(boolean checked) {
        getCheck().setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return getCheck().isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
