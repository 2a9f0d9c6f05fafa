/*
 * Adds a search field with a clear button that appears only while there is text, and an optional
 * icon drawn inside the hint. It builds its children by inflating a layout into itself, then wires
 * the text watcher, the clear button and the keyboard action to them. show, hide and toggle change
 * the bar's visibility and also open or close the soft keyboard, so callers only need to call one
 * method.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.splashon_site.R;

/**
 * Custom searchbar layout with a clear button and an optional hint icon.
 */

public class SearchBar extends FrameLayout {

    private EditText mEtSearch;
    private View mSearchClear;
    private LinearLayout mSearchbarContainer;

    /**
     * Kept from the constructor and used only to get the input method service in show and
     * hideSoftKyboard.
     */
    private Context mCtx;

    public SearchBar(Context context) {
        super(context);

        mCtx = context;

        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;

        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this means the returned view is this bar, so the lookups below find
        // children of the inflated layout.
        View view = inflater.inflate(R.layout.search_bar, this, true);

        mEtSearch = (EditText) view.findViewById(R.id.search_box);
        mSearchClear = view.findViewById(R.id.search_clear);
        mSearchbarContainer = (LinearLayout) view.findViewById(R.id.searchbar_container);

        // The watcher reacts only to later changes, so the starting state is set here; the field
        // is normally empty right after inflation, which hides the button.
        if (mEtSearch.getText().toString().length() == 0)
            mSearchClear.setVisibility(View.GONE);

        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.toString().length() == 0) {
                    mSearchClear.setVisibility(View.GONE);
                } else {
                    mSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mSearchClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which hides the clear button.
                mEtSearch.setText("");
            }
        });

        mEtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Key presses arrive with an event and no DONE action, while IME actions may pass
                // a null event, hence the null check; returning false for anything else leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    hideSoftKyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setSearchHint(CharSequence hint, Drawable hintIcon) {

        if (hintIcon != null) {

            // The three spaces leave room for the icon: the span covers only index 1, so the icon
            // has one space on each side, e.g. hint "Search" shows as space, icon, space,
            // "Search".
            SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
            ssb.append(hint);

            // The icon is a square 1.25 times the text size, truncated to whole pixels, e.g. 15 px
            // text gives 18 px.
            int iconSize = (int) (1.25 * mEtSearch.getTextSize());
            hintIcon.setBounds(0, 0, iconSize, iconSize);

            ImageSpan imageSpan = new ImageSpan(hintIcon);
            ssb.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mEtSearch.setHint(ssb);
        } else {
            mEtSearch.setHint(hint);
        }
    }

    public LinearLayout getSearchbarContainer() {
        return mSearchbarContainer;
    }

    public EditText getSearchField() {
        return mEtSearch;
    }

    public View getSearchClear() {
        return mSearchClear;
    }


    public void show() {
        setVisibility(View.VISIBLE);
        getSearchField().requestFocus();

        // The keyboard request is posted rather than made at once, so it runs 200 ms later, after
        // the bar has become visible and the field has focus.
        getSearchField().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getSearchField(), 0);
            }
        }, 200);
    }

    public void hide() {
        setVisibility(View.GONE);
        hideSoftKyboard();
    }

    public void hideSoftKyboard() {
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);
    }

    public boolean isVisible() {
        // A bar that is INVISIBLE rather than GONE also counts as hidden here, so toggle shows it.
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (!isVisible()) {
            show();
        } else {
            hide();
        }
    }
}
