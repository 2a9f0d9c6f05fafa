/*
 * Abstract base for form field views: it holds the Field model and the callback delegate, and
 * declares the value and validation methods each subclass implements. Views built through the
 * layout constructors get no Field, so mField stays null and subclasses skip their label and type
 * setup.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Field;

public abstract class FieldBase extends FrameLayout {

    /**
     * Shared icons that subclasses put in their validation indicator.
     */
    protected static final int IMG_ID_VALID = R.drawable.ic_checkin_check_mark;
    protected static final int IMG_ID_INVALID = R.drawable.ic_invalid;

    protected FieldCallbacks mDelegate;
    protected Field mField;

    public FieldBase(Context context, Field field, FieldCallbacks delegate) {
        super(context);
        mField = field;
        mDelegate = delegate;
    }

    public FieldBase(Context context) {
        super(context);
    }

    public FieldBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the field's tag, used as its key, or null when the view has no Field.
     */
    public String getName() {
        return mField != null ? mField.tag : null;
    }

    public abstract Object getValue();

    public abstract boolean isValid();

    public abstract void setValue(Object value);

    public interface FieldCallbacks {

        public void onFieldAction(FieldBase field, View v, Object data);

    }
}
