/*
 * Base text form field: it inflates a layout with a label, an edit box, a validation icon and a
 * bordered container, and subclasses adjust it after this init through mEt and mIvValidate. Typing
 * hides the validation icon and shows the label only while the box has text. isValid checks
 * getValue and shows a check or cross mark. Taps on the container call activateField, which
 * subclasses override to open pickers instead of focusing the box.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Field;

public class FieldEditText extends FieldBase {

    /**
     * Kept for resource lookups in setBorderColor; every constructor sets it before init runs.
     */
    private Context mContext;

    private TextView mTvLabel;
    protected EditText mEt;
    protected ImageView mIvValidate;
    private LinearLayout mContainerData;

    public FieldEditText(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        mContext = context;
        init();
    }

    public FieldEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FieldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FieldEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mIvValidate = (ImageView) findViewById(R.id.valid_indicator);
        mTvLabel = (TextView) findViewById(R.id.label);
        mEt = (EditText) findViewById(R.id.field);

        setBorderColor(findViewById(R.id.container_data_l2), R.color.rain);

        if (mField != null) {

            // The same text serves as the hint and as the label above the box; valueChanged shows
            // the label only once text has been entered.
            String label = mField.isRequired ? mField.name + "*" : mField.name;

            mTvLabel.setText(label);
            mEt.setHint(label);
        }

        // The listener calls the overridable activateField, so subclass versions run when the
        // container is tapped.
        mContainerData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateField();
            }
        });

        mEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                valueChanged(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Hiding the mark on every edit stops a valid or invalid mark from an earlier check from
     * staying after the text changes.
     */
    private void valueChanged(Editable s) {
        mIvValidate.setVisibility(INVISIBLE);
        if (TextUtils.isEmpty(s)) {
            mTvLabel.setVisibility(INVISIBLE);
        } else {
            mTvLabel.setVisibility(VISIBLE);
        }
    }

    protected void activateField() {

        mEt.requestFocus();
    }

    @Override
    public boolean isValid() {

        boolean valid = true;
        // getValue is dispatched dynamically, so a subclass that overrides it, such as FieldDate,
        // is checked on its own value.
        String value = getValue();

        // An empty optional field counts as valid and shows no mark, and any non-empty value gets
        // the check; only a required field left empty gets the cross and returns false.
        if (mField != null && (mField.isRequired || !TextUtils.isEmpty(value))) {

            if (!TextUtils.isEmpty(value)) {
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

    @Override
    public String getValue() {
        // Trimmed, so text made only of spaces counts as empty for isValid.
        return mEt.getText().toString().trim();
    }

    @Override
    public void setValue(Object value) {
        mEt.setText(value == null ? "" : value.toString());
    }
}
