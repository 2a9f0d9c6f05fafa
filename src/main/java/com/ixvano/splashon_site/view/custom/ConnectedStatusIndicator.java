/*
 * Shows a sync status as a small bold centred caption with an icon above it: a synced label when
 * connected, otherwise a count of items still waiting to sync. Each setter stores its value and
 * calls update, which rebuilds the typeface, icon, text and colour from both fields, so the view
 * always reflects the last values set.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvano.splashon_site.R;

public class ConnectedStatusIndicator extends TextView {

    /**
     * Kept so update can load the font asset; every constructor sets it before init runs update.
     */
    private Context mContext;

    private boolean mConnected = false;
    private int mCountToSync = 0;

    public ConnectedStatusIndicator(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public ConnectedStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ConnectedStatusIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {

        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_micro));
        setTextSize(12);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Until a setter is called, the view shows the not-connected state with a count of 0.
        update();
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
        update();
    }

    public boolean getConnected() {
        return mConnected;
    }

    public void setCountToSync(int countToSync) {
        mCountToSync = countToSync;
        update();
    }

    /**
     * When connected, mCountToSync is ignored. Otherwise the count is substituted into the
     * n_to_sync format string, so a count of 3 puts 3 into that text. The font is reloaded from
     * assets on every call.
     */
    public void update() {

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Bold.ttf");
        setTypeface(tf);
        if (mConnected) {
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_checkin_connected, 0, 0);
            setText(getResources().getString(R.string.synced));
            setTextColor(getResources().getColor(R.color.money));
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_checkin_not_connected, 0, 0);
            setText(String.format(getResources().getString(R.string.n_to_sync), mCountToSync));
            setTextColor(getResources().getColor(R.color.hollywood));
        }
    }
}
