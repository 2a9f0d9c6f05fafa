/*
 * A multiline text field, used for textarea and notes fields. It reuses FieldEditText and reshapes
 * mEt after construction so it shows three lines, starts text at the top, and capitalizes
 * sentences.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ixvano.splashon_site.data.model.Field;

public class FieldTextMultiline extends FieldEditText {

	public FieldTextMultiline(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldTextMultiline(Context context) {
		super(context);
		init();
	}

	public FieldTextMultiline(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldTextMultiline(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Without this, the text would stay on one line and scroll sideways instead of wrapping.
		mEt.setHorizontallyScrolling(false);
		mEt.setLines(3);
		// Puts the text at the top of the three-line box instead of centering it vertically.
		mEt.setGravity(Gravity.TOP);
		mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}

}
