/*
 * A shared base for the app's screens. On create, each screen starts crash reporting and Mixpanel,
 * locks to portrait, and registers as an observer of the application's database helper so
 * subclasses can react in update. Resume and pause keep a static flag and a delayed check that
 * together decide whether the whole app is in the background. They also start and stop a timer
 * that launches the sync service while online. setToolbar and the static initEventHeader fill
 * views that must exist in the subclass layout, so they are called after setContentView.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.SyncManager;
import com.ixvano.splashon_site.service.SyncService;
import com.ixvano.splashon_site.utils.DateTime;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends ActionBarActivity implements Observer {

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    protected DbDataHelper mDbHelper;

    public MixpanelAPI mMixpanel;

    /**
     * Delay in milliseconds before a pause marks the app as backgrounded; a resume of any screen
     * within this window keeps it in the foreground.
     */
    private static final int ACTIVITY_TRANSACTION_TIME = 2000;

    /**
     * Static, so it is shared by every screen: set by any pause, cleared by any resume, and read
     * by the delayed runnable.
     */
    private static boolean sIsActivityPaused = false;

    /**
     * Static so that each pause can remove the check posted by an earlier pause on any screen
     * before posting its own.
     */
    private static Handler sAppBackgroundCheckerHandler = new Handler();

    private static Runnable sAppBackgroundCheckerRunnable;

    /**
     * A new timer is created on each resume and cancelled on pause; it stays null for the login
     * and forgot-password screens.
     */
    private Timer mSyncTimer;

    private boolean mIsPaused;

    /**
     * Set through setForceRefreshData and consumed once by the next onResume.
     */
    private boolean mRefreshData = false;

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);

        mIsPaused = false;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This call replaces the previous request, so the final orientation is sensor portrait,
        // which allows either portrait direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Requires the Application to be a BaseApplication. The observer added here is removed in
        // onDestroy so the observable does not keep destroyed screens.
        mDbHelper = ((BaseApplication) getApplication()).getDbHelper();
        mDbHelper.getObservable().addObserver(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Needs the layout to contain toolbar, toolbar_title and imgBackBtn. The toolbar title is
     * moved into the layout's own TextView, and then the built-in title and subtitle are hidden
     * and cleared.
     */
    protected void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.punch));
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Reads the title before it is cleared below, so the custom TextView shows the label the
        // action bar gave the toolbar.
        TextView tv = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        tv.setText(mToolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitle("");
        mToolbar.setSubtitle("");

        final ImageView iv = (ImageView) mToolbar.findViewById(R.id.imgBackBtn);
        // An exact class match, so only EventsListActivity itself hides the back button; a
        // subclass of it would show the button.
        if (getClass() == EventsListActivity.class){
            iv.setVisibility(View.GONE);
        }else{
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sIsActivityPaused = false;
        mIsPaused = false;
        BaseApplication.sIsAppAtBackground = false;

        // The refresh runs before the sync timer restarts, and the flag is cleared so one request
        // causes only one refresh.
        if (mRefreshData) {
            refreshData();
            mRefreshData = false;
        }

        startSyncTimer();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // The timer is stopped first so that no sync service is started while the screen is not
        // visible.
        stopSyncTimer();

        sIsActivityPaused = true;
        mIsPaused = true;

        // The app counts as in the background when no screen has resumed within the time a
        // switch between screens takes.
        sAppBackgroundCheckerHandler.removeCallbacks(sAppBackgroundCheckerRunnable);
        // Example: screen A pauses at t=0 and screen B resumes at t=300 ms, which clears
        // sIsActivityPaused. At t=2000 the runnable writes false, so the app stays in the
        // foreground. With no resume, it writes true.
        sAppBackgroundCheckerRunnable = new Runnable() {
            @Override
            public void run() {
                BaseApplication.sIsAppAtBackground = sIsActivityPaused;
            }
        };
        sAppBackgroundCheckerHandler.postDelayed(sAppBackgroundCheckerRunnable, ACTIVITY_TRANSACTION_TIME);
    }

    @Override
    protected void onDestroy() {
        mDbHelper.getObservable().deleteObserver(this);

        // Sends the Mixpanel events queued by this screen before the screen goes away.
        mMixpanel.flush();
        super.onDestroy();
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Implemented in your activities if necessary (eg when data should
        // be updated when Service information has arrived to DB)
    }

    /**
     * The refresh does not run now; refreshData is called on the next onResume.
     */
    public void setForceRefreshData(boolean refresh) {
        mRefreshData = refresh;
    }

    /**
     * An empty hook for subclasses, invoked from onResume only when a refresh was requested.
     */
    public void refreshData() {
    }

    /**
     * instanceof also excludes subclasses of the two login-flow screens. The first tick comes
     * after 5 s, then one every 10 s, on the timer's own thread rather than the UI thread.
     */
    private void startSyncTimer() {
        if (!(this instanceof LoginActivity)
                && !(this instanceof ForgotPasswordActivity)) {
            mSyncTimer = new Timer();
            mSyncTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    if (NetworkChecker.isOnline(getApplicationContext())) {

                        // Cancel a sync that has been running for more than two minutes
                        if (System.currentTimeMillis()
                                - SyncManager.getInstance()
                                .getLastSyncStartDate() > 2 * 60
                                * 1000) {

                            SyncManager.getInstance().cancel();
                        }

                        // Example: a sync that started 150 s ago gives 150000 > 120000, so it is
                        // cancelled. In the same tick, if the manager then reports it is not
                        // syncing, a new service start is requested.
                        if (!SyncManager.getInstance().isSyncing()) {

                            Intent intent = new Intent(BaseActivity.this, SyncService.class);
                            startService(intent);
                        }
                    }
                }

            }, 5000, 10000);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startSyncTimer builds a new one on
     * each resume.
     */
    public void stopSyncTimer() {
        if (mSyncTimer != null) {
            mSyncTimer.cancel();
        }
    }

    /**
     * Works for any FragmentActivity. Each TextView missing from its layout is skipped. Time and
     * date are both derived from startingDate, parsed with the year-first 24-hour format.
     */
    protected static void initEventHeader(FragmentActivity container, Event currentEvent) {
        TextView eventTitle = (TextView) container.findViewById(R.id.event_title);
        TextView eventVenue = (TextView) container.findViewById(R.id.event_venue_name);
        TextView eventDate = (TextView) container.findViewById(R.id.event_start_date);
        TextView eventLocation = (TextView) container.findViewById(R.id.event_city_state);
        TextView eventTime = (TextView) container.findViewById(R.id.event_start_time);
        ImageView imageView = (ImageView) container.findViewById(R.id.event_image);


        String startingDateTime = currentEvent.startingDate;
        SimpleDateFormat startingDateTimeFormat = DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT;

        String startingTime = DateTime.getTime(startingDateTime, startingDateTimeFormat);
        String startingDate = DateTime.convertDateTime(startingDateTime,startingDateTimeFormat, DateTime.DATE_WEEKDAY_MONTH_DAY);

        // If the trimmed title is empty, for example "  ", the venue name moves to the title line
        // and the venue line is left blank.
        String title = "";
        if (currentEvent.title != null) {
            title = currentEvent.title.trim();
        }
        if (eventTime != null){
            eventTime.setText(startingTime);
        }
        if (eventDate != null){
            eventDate.setText(startingDate);
        }
        if (eventTitle != null) {
            eventTitle.setText(TextUtils.isEmpty(title) ? currentEvent.venueName : title);
        }
        if (eventVenue != null) {
            eventVenue.setText(TextUtils.isEmpty(title) ? "" : currentEvent.venueName);
        }
        if (eventLocation != null) {
            // City "Austin" and state "TX" give "Austin, TX"; an empty or missing city or state
            // gives just the other.
            String city = currentEvent.city == null ? "" : currentEvent.city;
            String state = currentEvent.state == null ? "" : currentEvent.state;
            eventLocation.setText(city
                            + (TextUtils.isEmpty(city) || TextUtils.isEmpty(state) ? state : ", "
                            + state));
        }
        // The image is loaded asynchronously using the application's default display options.
        ImageLoader.getInstance().displayImage(currentEvent.imageUrl, imageView, BaseApplication.getImageLoaderDefaultOptions());
    }

    /**
     * Throws an unchecked exception on every call.
     */
    public void forceCrash(){
        throw new RuntimeException("This is a crash");
    }
}
