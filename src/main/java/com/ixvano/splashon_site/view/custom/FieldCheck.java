/*
 * Check box form field: it reuses the edit text frame layout but swaps its inner row for a
 * CheckedTextView, so a tap anywhere on the container toggles the check. Values go in and out as
 * strings, "1"/"0" for a field tagged vip and "true"/"false" otherwise. isValid fails only a
 * required field that is left unchecked.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Field;

public class FieldCheck extends FieldBase {

    private Context mContext;

    private CheckedTextView mCheck;
    private ImageView mIvValidate;
    private LinearLayout mContainerData;

    public FieldCheck(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        mContext = context;
        init();
    }

    public FieldCheck(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FieldCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FieldCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * The corner radius of 5 and the stroke width of 2 are raw pixels, so the border does not
     * scale with screen density.
     */
    private void setBorderColor(View v, int colorResId) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(mContext.getResources().getColor(R.color.white)); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(5);
        gd.setStroke(2, mContext.getResources().getColor(colorResId));

        v.setBackgroundDrawable(gd);
    }

    private void init() {
        inflate(getContext(), R.layout.field_edit_text, this);

        mContainerData = (LinearLayout) findViewById(R.id.container_data);
        LinearLayout containerDataL2 = (LinearLayout) findViewById(R.id.container_data_l2);
        // The shared layout's inner row is emptied and refilled with the check layout, so the
        // findViewById on R.id.field below finds the CheckedTextView.
        containerDataL2.removeAllViews();
        inflate(getContext(), R.layout.field_check_inc, containerDataL2);

        setBorderColor(findViewById(R.id.container_data_l2), R.color.rain);

        mIvValidate = (ImageView) findViewById(R.id.valid_indicator);
        mCheck = (CheckedTextView) findViewById(R.id.field);

        if (mField != null) {
            // A trailing asterisk marks a required field; for example, a required field named
            // Email gets the label Email*.
            String label = mField.isRequired ? mField.name + "*" : mField.name;
            mCheck.setText(label);

            // The tag is compared ignoring case, so VIP also gets the star drawable on the left.
            if ("vip".equalsIgnoreCase(mField.tag)) {
                mCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_selector, 0, 0, 0);
            }
        }

        mContainerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateField();
            }
        });
    }

    private void valueChanged() {
        // Any change hides the last validation mark until isValid runs again.
        mIvValidate.setVisibility(INVISIBLE);
        if (mCheck.isChecked()) {
        } else {
        }
    }

    protected void activateField() {
        mCheck.setChecked(!mCheck.isChecked());
        valueChanged();
    }

    @Override
    public String getValue() {
        if (mField != null && "vip".equalsIgnoreCase(mField.tag)) {
            return mCheck.isChecked() ? "1" : "0";
        }
        return "" + mCheck.isChecked();
    }

    @Override
    public void setValue(Object value) {
        String strVal = value == null ? "" : value.toString();
        // The box is checked when the text is "true" in any letter case or exactly "1". For
        // example, setValue(1) gives "1" and checks the box, while null, "0" or "yes" leave it
        // unchecked.
        boolean checkd = Boolean.parseBoolean(strVal) || "1".equals(strVal);
        mCheck.setChecked(checkd);

        valueChanged();
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        // Optional fields always count as valid and show no mark.
        if (mField != null && mField.isRequired) {

            if (mCheck.isChecked()) {
                mIvValidate.setImageResource(IMG_ID_VALID);
                mIvValidate.setVisibility(VISIBLE);
            } else {
                mIvValidate.setImageResource(IMG_ID_INVALID);
                mIvValidate.setVisibility(VISIBLE);
                valid = false;
            }
        }
        return valid;
    }
}
