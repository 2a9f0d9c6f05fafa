/*
 * A form field for attaching one photo or video. Tapping the field opens a list picker offering
 * photo, video, library and, only when a file is present, remove. The first three choices are
 * passed to the delegate through onFieldAction with an action code; remove deletes the file here.
 * A file arrives later through setFile. mFile always holds a target path: a fresh name under the
 * MediaUtils temp directory, made at init and again by setValue. hasFile treats it as present only
 * when it exists and is non-empty, and getValue and the preview both follow that rule.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.utils.MediaUtils;
import com.ixvano.splashon_site.utils.MyLog;
import com.ixvano.splashon_site.utils.Utils;
import com.ixvano.splashon_site.view.dialog.ListPickerFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FieldFile extends FieldBase {

	/**
	 * These action codes are passed as the third argument of onFieldAction. The receiver uses them
	 * to tell the three capture choices apart.
	 */
	public static final int ACTION_TAKE_PHOTO = 1;
	public static final int ACTION_TAKE_VIDEO = 2;
	public static final int ACTION_FROM_LIBRARY = 3;

	private static final String DIALOG_CHOICE = "choice_dialog";

	/**
	 * Passed to the picker as its preselection. Nothing in this class ever adds to it.
	 */
	private ArrayList<String> mSelectedOptions = new ArrayList<>();
	/**
	 * Order matters: the remove entry must stay last, because activateField drops it with subList
	 * when there is no file.
	 */
	private ArrayList<String> mOptions = new ArrayList<>();

	private ImageView mIvValidate;
	private TextView mTvTextField;
	private LinearLayout mContainerData;
	/**
	 * May name a file that does not exist yet, for example a freshly generated path.
	 */
	private File mFile;
	private ImageView mIvPreview;
	private FragmentManager mFm;
	/**
	 * Chooses the preview kind in updateImage: a decoded bitmap when true, a video thumbnail when
	 * false.
	 */
	private boolean mIsPhoto = true;

	public FieldFile(Context context) {
		super(context);
		init();
	}

	public FieldFile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FieldFile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FieldFile(Context context, Field field, FieldCallbacks delegate) {
		super(context, field, delegate);
		init();
	}

	private void init() {
		try {
			// The cast fails when the context is not a FragmentActivity. The exception is caught
			// and mFm stays null, so activateField then does nothing.
			FragmentActivity activity = (FragmentActivity) getContext();
			mFm = activity.getSupportFragmentManager();
		} catch (Exception e) {
			e.printStackTrace();
		}

		inflate(getContext(), R.layout.field_file, this);

		mContainerData = (LinearLayout) findViewById(R.id.container_data);
		mIvValidate = (ImageView) findViewById(R.id.valid_indicator);
		mTvTextField = (TextView) findViewById(R.id.field);
		mIvPreview = (ImageView) findViewById(R.id.preview);

		// mField is null for the XML-style constructors, so the label keeps the layout's default
		// text.
		if (mField != null) {
			String displName = mField.name;
			// A required field gets a trailing asterisk, for example "Photo" becomes "Photo*".
			if (mField.isRequired) {
				displName += "*";
			}
			mTvTextField.setText(displName);
		}

		mContainerData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activateField();
			}
		});

		// Watches the label text view: the background turns gray while its text is empty and white
		// otherwise.
		mTvTextField.addTextChangedListener(new TextWatcher() {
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

		mOptions = new ArrayList<>();
		mOptions.add(getResources().getString(R.string.option_file_phto));
		mOptions.add(getResources().getString(R.string.option_file_video));
		mOptions.add(getResources().getString(R.string.option_file_photo_library));
		mOptions.add(getResources().getString(R.string.option_file_remove));

		generateNewFile();
	}

	private void generateNewFile() {
		// The name is the current millis, an underscore, and then the field tag, or a random int
		// when there is no field. For example, millis 1234 and tag "sig" give "1234_sig". Only the
		// name is built here; no file is created.
		String tag = System.currentTimeMillis() + "_" + (mField != null ? mField.tag : Utils.randInt(10, 1000));
		mFile = new File(MediaUtils.getTempDir(getContext()), tag);
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * Passing null deletes the current file when it has content. mFile keeps pointing at the
	 * deleted path, so hasFile turns false. A non-null file replaces mFile. isPhoto is stored in
	 * both cases before the preview is redrawn.
	 */
	public void setFile(File file, boolean isPhoto) {
		if (file == null) {
			if (hasFile()) {
				mFile.delete();
			}
		} else {
			mFile = file;
		}

		mIsPhoto = isPhoto;
		updateImage();

		if (hasFile()) {
			try {
				MyLog.v("---- setting file " + file.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasFile() {
		// A path that exists but is zero bytes long counts as no file.
		return mFile != null && mFile.exists() && mFile.length() > 0;
	}

	private void updateImage() {
		if (!hasFile()) {
			mIvPreview.setImageResource(android.R.color.transparent);
		} else {
			if (mIsPhoto) {
				// The preview changes only when resizePhoto returns true; otherwise the previous
				// image stays. The bitmap is decoded with a requested size of 700x700.
				if (MediaUtils.resizePhoto(mFile)) {
					Bitmap bmp = MediaUtils.decodeSampledBitmapFromFile(mFile.getAbsolutePath(), 700, 700);
					mIvPreview.setImageBitmap(bmp);
				}
			} else {
				try {
					// Exceptions are only logged, and the old preview stays. A null thumbnail
					// clears the image.
					Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
					mIvPreview.setImageBitmap(bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void valueChanged(Editable s) {
		mIvValidate.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(s)) {
			mContainerData.setBackgroundColor(getResources().getColor(R.color.gray_base));
		} else {
			mContainerData.setBackgroundColor(Color.WHITE);
		}
	}

	protected void activateField() {
		if (mFm != null) {
			// A tap while the picker is already showing opens no second one.
			Fragment prev = mFm.findFragmentByTag(DIALOG_CHOICE);
			if (prev == null) {
				if (mField != null) {
					// A copy is made because subList is only a view. Example: there are 4 options
					// and no file, so subList(0, 3) leaves out "remove".
					ArrayList<String> options = new ArrayList<>(mOptions.subList(0, hasFile() ? mOptions.size() : mOptions.size() - 1));
					// mField is needed for the dialog title, so no picker opens without it.
					ListPickerFragment dialogFrag = ListPickerFragment.newInstance(options, mField.name, null, null, false, mSelectedOptions);
					dialogFrag.setDeletate(mListPickerCallbacks);
					dialogFrag.show(mFm, DIALOG_CHOICE);
				}
			}
		}
	}

	/**
	 * Choices are matched by their display string from resources; any other string is ignored.
	 * Without a delegate, every choice is ignored, including remove.
	 */
	private ListPickerFragment.ListPickerFragmentCallbacks mListPickerCallbacks = new ListPickerFragment.ListPickerFragmentCallbacks() {
		@Override
		public void onListOptionsSelected(ArrayList<String> selectedOptions) {
        }

		@Override
		public void onListOptionSelected(String selectedOption) {
			if (mDelegate != null) {
				if (getResources().getString(R.string.option_file_phto).equals(selectedOption)) {
					mDelegate.onFieldAction(FieldFile.this, null, ACTION_TAKE_PHOTO);
				} else if (getResources().getString(R.string.option_file_photo_library).equals(selectedOption)) {
					mDelegate.onFieldAction(FieldFile.this, null, ACTION_FROM_LIBRARY);
				} else if (getResources().getString(R.string.option_file_video).equals(selectedOption)) {
					mDelegate.onFieldAction(FieldFile.this, null, ACTION_TAKE_VIDEO);
				} else if (getResources().getString(R.string.option_file_remove).equals(selectedOption)) {
					// Remove deletes the file and resets the preview kind to photo.
					setFile(null, true);
				}
			}
		}
	};

	@Override
	public boolean isValid() {
		// Always true, and the validation indicator is never shown.
		return true;
	}

	@Override
	public String getValue() {
		return hasFile() ? mFile.getAbsolutePath() : null;
	}

	@Override
	public void setValue(Object value) {
		// The value argument is ignored. A fresh path is generated, and it normally names no file
		// yet, so updateImage clears the preview.
		generateNewFile(); //reset a new file here
		updateImage();
	}

}
