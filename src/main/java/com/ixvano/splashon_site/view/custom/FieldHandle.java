/*
 * A text field for social handles. It reuses the edit-text layout and swaps its inner row for one
 * that carries a prefix view, which shows "@" for twitter fields. The prefix is hidden only while
 * the field is unfocused and empty, and it is not part of the value. isValid reports and marks the
 * result: it checks that required or filled fields hold text, with no format check.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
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

public class FieldHandle extends FieldBase {

	private LinearLayout mContainerData;
	private LinearLayout mContainerDataL2;
	private ImageView mIvValidate;
	private TextView mTvLabel;
	private EditText mEt;
	private TextView mTvHandle;

	public FieldHandle(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	public FieldHandle(Context context) {
		super(context);
		init();
	}

	public FieldHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldHandle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.field_edit_text, this);

		mContainerDataL2 = (LinearLayout) findViewById(R.id.container_data_l2);
		// The row's default children are removed first so that only the handle row's views remain
		// in it.
		mContainerDataL2.removeAllViews();
		inflate(getContext(), R.layout.field_handle_inc, mContainerDataL2);

		mContainerData = (LinearLayout) findViewById(R.id.container_data);
		mIvValidate = (ImageView) findViewById(R.id.valid_indicator);
		mTvLabel = (TextView) findViewById(R.id.label);
		mEt = (EditText) findViewById(R.id.field);
		mTvHandle = (TextView) findViewById(R.id.handle);

		if (mField != null) {
			String displName = mField.name;
			if (mField.isRequired) {
				displName += "*";
			}
			mTvLabel.setText(displName);
			mEt.setHint(displName);

			// For other types the prefix keeps the layout's text.
			if ("twitter".equalsIgnoreCase(mField.type)) {
				mTvHandle.setText("@");
			}
		}

		mContainerData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activateField();
			}
		});

		mEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				valueChanged(s);
			}
		});

		// Focus changes toggle the prefix, since an empty field shows it only while focused.
		mEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateHandleIndicator();
			}
		});

		mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Sets the starting prefix visibility for a field that begins empty and unfocused.
		updateHandleIndicator();
	}

	private void updateHandleIndicator() {
		// For example: unfocused and empty gives GONE; focused, or holding any text, gives
		// VISIBLE.
		if (!mEt.hasFocus() && TextUtils.isEmpty(mEt.getText().toString())) {
			mTvHandle.setVisibility(View.GONE);
		} else {
			mTvHandle.setVisibility(View.VISIBLE);
		}
	}

	private void valueChanged(Editable s) {
		// Each edit hides the indicator until the next isValid call redraws it.
		mIvValidate.setVisibility(View.INVISIBLE);

		// The label shows only once there is text, matching the white background.
		if (TextUtils.isEmpty(s)) {
			mTvLabel.setVisibility(View.INVISIBLE);
			mContainerData.setBackgroundColor(getResources().getColor(R.color.gray_base));
		} else {
			mTvLabel.setVisibility(View.VISIBLE);
			mContainerData.setBackgroundColor(Color.WHITE);
		}

		updateHandleIndicator();
	}

	protected void activateField() {
		mEt.requestFocus();
	}

	@Override
	public boolean isValid() {
		String textValue = getValue();
		boolean isValid = true;
		// The check runs only for required or non-empty fields. A required, empty field shows the
		// invalid icon and returns false. An optional, empty field changes nothing and returns
		// true. Any text shows the check mark. With no mField, the result is true.
		if (mField != null && (mField.isRequired || !TextUtils.isEmpty(textValue))) {
			if (!TextUtils.isEmpty(textValue)) {
				mIvValidate.setImageResource(R.drawable.ic_checkin_check_mark);
				mIvValidate.setVisibility(View.VISIBLE);
			} else {
				isValid = false;
				mIvValidate.setImageResource(R.drawable.ic_invalid);
				mIvValidate.setVisibility(View.VISIBLE);
			}
		}
		return isValid;
	}

	@Override
	public String getValue() {
		// Trimmed, so text made only of spaces counts as empty. The "@" prefix is not included.
		return mEt.getText().toString().trim();
	}

	@Override
	public void setValue(Object value) {
		mEt.setText(value == null ? "" : value.toString());
	}

}
