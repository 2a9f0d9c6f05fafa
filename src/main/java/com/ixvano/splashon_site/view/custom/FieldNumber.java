/*
 * An edit-text field limited to numeric input. It keeps all of FieldEditText's behaviour and only
 * changes mEt's input type after the parent constructor has built the view.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixvano.splashon_site.data.model.Field;

public class FieldNumber extends FieldEditText {

	public FieldNumber(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldNumber(Context context) {
		super(context);
		init();
	}

	public FieldNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// TYPE_CLASS_NUMBER without the signed or decimal flags brings up a digits-only keyboard.
		mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

}
