/*
 * Email text field: it sets an email keyboard without suggestions and replaces the emptiness check
 * in isValid with a match against the platform's email address pattern.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;

import com.ixvano.splashon_site.data.model.Field;

public class FieldEmail extends FieldEditText {

    public FieldEmail(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        init();
    }

    public FieldEmail(Context context) {
        super(context);
        init();
    }

    public FieldEmail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldEmail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        String value = getValue();

        if (mField != null && (mField.isRequired || !TextUtils.isEmpty(value))) {

            if (isValidEmail(value)) {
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
