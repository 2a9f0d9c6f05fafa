/*
 * An edit-text field for web addresses. It reuses FieldEditText and, once mEt exists, switches it
 * to URI-style text input without suggestions.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixvano.splashon_site.data.model.Field;

public class FieldWebsite extends FieldEditText {

	public FieldWebsite(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldWebsite(Context context) {
		super(context);
		init();
	}

	public FieldWebsite(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldWebsite(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The URI variation brings up a keyboard suited to addresses, and the no-suggestions flag
		// stops the keyboard from autocorrecting them.
		mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
	}

}
