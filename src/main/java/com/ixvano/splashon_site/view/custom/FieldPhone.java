/*
 * An edit-text field for phone numbers. It reuses FieldEditText and, once the parent has built
 * mEt, only switches it to the phone input class.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixvano.splashon_site.data.model.Field;

public class FieldPhone extends FieldEditText {

	public FieldPhone(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldPhone(Context context) {
		super(context);
		init();
	}

	public FieldPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldPhone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The phone class shows the dialer-style keyboard.
		mEt.setInputType(InputType.TYPE_CLASS_PHONE);
	}

}
