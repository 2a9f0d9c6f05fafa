/*
 * Text field for addresses: once FieldEditText has inflated and wired its layout, it switches the
 * inner edit box to plain text that capitalises the start of each sentence.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixvano.splashon_site.data.model.Field;

public class FieldAddress extends FieldEditText {

    public FieldAddress(Context context, Field field, FieldCallbacks delegate) {
        super(context, field, delegate);
        init();
    }

    public FieldAddress(Context context) {
        super(context);
        init();
    }

    public FieldAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FieldAddress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * super() has already run FieldEditText's own init, so mEt is found by the time this runs.
     */
    private void init() {
        mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }
}
