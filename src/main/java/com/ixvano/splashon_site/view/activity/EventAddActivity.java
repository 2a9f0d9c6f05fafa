/*
 * Runs a form screen that creates a new event or edits an existing one and saves it through a
 * server call. onCreate parses an optional JSON "event" extra; when it parses, the form is filled
 * from it and the screen switches to edit mode. The picker dialogs and the place screen write
 * their results as formatted strings into the text views, and those views are the state the save
 * path reads back. saveEvent first runs isFormValid, which calls compareDates, then builds the
 * Event from the view text, copies mAddress into it and queues a Volley request. The success
 * listener navigates away and finishes; both failure paths call onApiError, which shows the save
 * button again.
 */
package com.ixvano.splashon_site.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Address;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.view.custom.listener.DatePickerListener;
import com.ixvano.splashon_site.view.custom.listener.TimePickerListener;
import com.ixvano.splashon_site.view.dialog.DatePickerFragment;
import com.ixvano.splashon_site.view.dialog.TimePickerFragment;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventAddActivity extends BaseActivity {
    /**
     * Initial timeout for the save request. With one retry and a backoff multiplier of 1.0,
     * Volley's second attempt gets 6000 + 6000 × 1.0 = 12000 ms.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 6000;
    private static final String TAG = EventAddActivity.class.getSimpleName();
    /**
     * The watcher keeps this as the first character of the hashtag field, and isHashtagString
     * requires it.
     */
    protected static final char HASHTAG = '#';

    /**
     * Stays null until updateViews or onNewIntent sets it. isFormValid rejects the form while it
     * is null, and addressToEvent copies it into the outgoing event.
     */
    private Address mAddress;
    private TextView mPlaceTextView;
    private EditText mTitleEditText;
    private EditText mHashtagEditText;
    private TextView mStartTimeTextView;
    private TextView mStartDateTextView;
    private TextView mEndDateTextView;
    private TextView mEndTimeTextView;

    /**
     * Set in onCreate from whether an event extra parsed. It picks the toast text, the analytics
     * event name and the screen opened after a successful save.
     */
    protected boolean mIsEditting;
    protected Button mSaveButton;
    /**
     * Captured once when the activity is built and never refreshed. It gives the default start
     * date and time, and it fills a missing end date or time in compareDates and saveEvent, so
     * every fallback uses the moment the screen was created.
     */
    protected Calendar mNow = Calendar.getInstance();
    /**
     * onPause sets this to null and onResume rebuilds it, so every use checks for null first.
     */
    protected ProgressDialog mProgressDialog;

    private String mMobilityWholesalerID;
    private String mMobilityAccountId;
    /**
     * Null in create mode. In edit mode saveEvent changes this same object in place instead of
     * building a new Event.
     */
    private Event mEvent;

    private TextWatcher mHashtagTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Calling setText inside the watcher fires it again. The second pass sees a leading '#'
        // and does nothing, so each edit causes at most one extra pass. For example, typed text
        // "fun" becomes "#fun", and deleting everything leaves "#".
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // add hashtag to text if it is not empty and does not have hashtag as first char
            if (!TextUtils.isEmpty(text) && text.charAt(0) != HASHTAG) {
                text = String.valueOf(HASHTAG) + text;
                mHashtagEditText.setText(text);
            } else if (TextUtils.isEmpty(text)) {
                mHashtagEditText.setText(String.valueOf(HASHTAG));
            }
        }
    };

    /**
     * One listener serves both the start and end time views. The clicked view is handed to
     * TimePickerListener, which passes it back to onTimeSet, so the chosen time lands in whichever
     * view opened the picker.
     */
    private View.OnClickListener mTimeViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimePickerListener timePickerListener = new TimePickerListener(view) {
                @Override
                public void onTimeSet(View view, TimePicker timePicker, int hourOfDay, int minute) {
                    updateTimeView(view, hourOfDay, minute);
                }
            };

            TimePickerFragment timePickerFragment = new TimePickerFragment(timePickerListener);
            FragmentManager fm = EventAddActivity.this.getSupportFragmentManager();
            timePickerFragment.show(fm, TimePickerFragment.TAG);
        }
    };

    /**
     * Shared by the start and end date views in the same way as the time listener. The clicked
     * view travels through DatePickerListener to updateDateView.
     */
    private View.OnClickListener mDateViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerListener datePickerListener = new DatePickerListener(view) {
                @Override
                public void onDateSet(View view, DatePicker datePicker, int year, int month, int day) {
                    updateDateView(view, year, month, day);
                }
            };

            DatePickerFragment datePickerFragment = new DatePickerFragment(datePickerListener);
            FragmentManager fm = EventAddActivity.this.getSupportFragmentManager();
            datePickerFragment.show(fm, DatePickerFragment.TAG);
        }
    };


    /**
     * Sends mEvent as JSON under "event". Text typed into the form is not in mEvent yet, because
     * saveEvent copies the fields only at save time.
     */
    private View.OnClickListener mPlaceViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), EventAddPlaceActivity.class);
            Gson gson = new Gson();

            intent.putExtra("event",gson.toJson(mEvent));
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);

        // initializeViews must run before updateViews, because updateViews writes into the view
        // fields it assigns, replacing its defaults.
        setToolbar();

        initializeViews();

        // Gson returns null for a null string, so a missing "event" extra leaves mEvent null and
        // the screen stays in create mode.
        Gson gson = new Gson();
        String strObj = getIntent().getStringExtra("event");
        mEvent = gson.fromJson(strObj, Event.class);

        if (mEvent != null) {
            mIsEditting = true;
            mSaveButton.setText(getString(R.string.save));
            updateViews(mEvent);
        } else {
            mIsEditting = false;
        }
    }

    /**
     * Builds a white background with a 5-pixel corner radius and a 2-pixel stroke in the given
     * color. The callers use punch for a focused field, rain for a normal one and hollywood for a
     * field that failed validation.
     */
    private void setBorderColor(View v, int colorResId) {
        GradientDrawable gd = new GradientDrawable();

        gd.setColor(getResources().getColor(R.color.white));

        gd.setCornerRadius(5);
        gd.setStroke(2, getResources().getColor(colorResId));

        v.setBackgroundDrawable(gd);
    }

    private void initializeViews() {
        initializeProgressDialog();

        mPlaceTextView = (TextView) findViewById(R.id.event_address);
        mTitleEditText = (EditText) findViewById(R.id.event_title);
        mHashtagEditText = (EditText) findViewById(R.id.hashtag);
        mStartTimeTextView = (TextView) findViewById(R.id.event_start_time);
        mStartDateTextView = (TextView) findViewById(R.id.event_start_date);
        mEndDateTextView = (TextView) findViewById(R.id.event_end_date);
        mEndTimeTextView = (TextView) findViewById(R.id.event_end_time);
        mSaveButton = (Button) findViewById(R.id.create_event);

        // The start fields are prefilled from mNow, while the end fields stay empty because an end
        // is optional. The watcher is attached only after the hashtag field is set to "#", so this
        // first setText does not run it.
        mStartTimeTextView.setText(DateFormat.format("h:mm a", mNow));
        mStartDateTextView.setText(DateFormat.format("MM-dd-yyyy", mNow));
        mHashtagEditText.setText(String.valueOf(HASHTAG));

        // The picker listeners are shared, so the start and end views differ only in which view
        // the picker result is written back to.
        mPlaceTextView.setOnClickListener(mPlaceViewOnClickListener);
        mStartDateTextView.setOnClickListener(mDateViewOnClickListener);
        mEndDateTextView.setOnClickListener(mDateViewOnClickListener);
        mEndTimeTextView.setOnClickListener(mTimeViewOnClickListener);
        mStartTimeTextView.setOnClickListener(mTimeViewOnClickListener);

        mHashtagEditText.addTextChangedListener(mHashtagTextWatcher);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                saveEvent();
            }
        });

        mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    setBorderColor(v, R.color.punch);
                }
                else {

                    setBorderColor(v, R.color.rain);
                }
            }
        });

        mHashtagEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setBorderColor(v, R.color.punch);
                } else {
                    setBorderColor(v, R.color.rain);
                }
            }
        });

        // Gives every field the normal border up front. The focus listeners cover only the two
        // editable fields, and isFormValid may later switch some borders to the error color.
        setBorderColor(mTitleEditText, R.color.rain);
        setBorderColor(mHashtagEditText, R.color.rain);
        setBorderColor(mPlaceTextView, R.color.rain);
        setBorderColor(findViewById(R.id.llEventStartDate), R.color.rain);
        setBorderColor(findViewById(R.id.llEventStartTime), R.color.rain);
        setBorderColor(findViewById(R.id.llEventEndDate), R.color.rain);
        setBorderColor(findViewById(R.id.llEventEndTime), R.color.rain);

    }

    /**
     * The null check means repeated calls create the dialog only once. onResume calls this to
     * recreate the dialog after onPause has dropped it.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Stored dates are parsed with the year-first patterns and split into the separate time and
     * date views. Empty strings leave the defaults from initializeViews in place.
     */
    private void updateViews(Event event) {
        if (!TextUtils.isEmpty(event.hashtag)) {
            mHashtagEditText.setText(event.hashtag);
        }

        String endingDateTime = event.endingDate;
        String startingDateTime = event.startingDate;
        String formattedValue;
        if (!TextUtils.isEmpty(startingDateTime)) {
            formattedValue = DateTime.getTime(startingDateTime, DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT);
            mStartTimeTextView.setText(formattedValue);
        }

        if (!TextUtils.isEmpty(startingDateTime)) {
            formattedValue = DateTime.convertDateTime(startingDateTime,
                    DateTime.DATE_YEAR_FIRST_FORMAT,
                    DateTime.DATE_MONTH_FIRST_FORMAT);
            mStartDateTextView.setText(formattedValue);
        }

        if (!TextUtils.isEmpty(endingDateTime)) {
            formattedValue = DateTime.getTime(endingDateTime, DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT);
            mEndTimeTextView.setText(formattedValue);
        }

        if (!TextUtils.isEmpty(endingDateTime)) {
            formattedValue = DateTime.convertDateTime(endingDateTime,
                    DateTime.DATE_YEAR_FIRST_FORMAT,
                    DateTime.DATE_MONTH_FIRST_FORMAT);
            mEndDateTextView.setText(formattedValue);
        }

        // Always builds mAddress from the event's fields, so an edited event passes the place
        // check in isFormValid even if no new place is picked.
        mAddress = new Address(event.venueName, event.address, event.city, event.state, event.zipCode);

        String title;
        if (event.title != null)
            title = event.title.trim();
        else
            title = "";
        // When the trimmed title is empty, the title field shows the full address and the place
        // view is blank. Otherwise the title field shows the title and the place view shows the
        // address. For example, a null title with a full address X gives title field X and an
        // empty place view.
        mTitleEditText.setText(TextUtils.isEmpty(title) ? mAddress.fullAddress : title);

        mPlaceTextView.setText(TextUtils.isEmpty(title) ? "" : mAddress.fullAddress);
        setBorderColor(mPlaceTextView, R.color.rain);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // started the activity.
        setIntent(intent);
        Log.v(TAG, "onNewIntent");

        String addressJson = intent.getStringExtra("address");
        if (!TextUtils.isEmpty(addressJson)) {
            // mAddress is replaced whenever the extra is non-empty, but the place view changes
            // only when the new fullAddress is non-empty.
            mAddress = new Gson().fromJson(addressJson, Address.class);
            if(!TextUtils.isEmpty(mAddress.fullAddress)) {
                mPlaceTextView.setText(mAddress.fullAddress);
                setBorderColor(mPlaceTextView, R.color.rain);
            }
        }
    }

    /**
     * monthOfYear is zero-based, as Calendar expects. Only the date is formatted, so the time
     * fields taken from getInstance do not matter here.
     */
    private void updateDateView(View viewToUpdate, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        TextView dateTextView = ((TextView) viewToUpdate);
        dateTextView.setText(DateTime.DATE_MONTH_FIRST_FORMAT.format(date.getTime()));
    }

    /**
     * Only the hour and minute are set. The date part left from getInstance is ignored because
     * only the time is formatted.
     */
    private void updateTimeView(View viewToUpdate, int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);

        TextView timeTextView = ((TextView) viewToUpdate);
        timeTextView.setText(DateTime.TIME_12.format(time.getTime()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request still in flight finds a null or fresh, unshown dialog in its listeners, which
        // is why they check for null and isShowing before dismissing.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        if(isFinishing()) {
            hideSoftKeyboard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeProgressDialog();
    }

    /**
     * Steps run in order: validate, reuse mEvent or create a new Event, fill it from the views,
     * copy the address, then send. A failed check returns before anything is hidden or sent.
     */
    private void saveEvent() {
        if (!isFormValid()) {
            return;
        }

        Event event;
        if (mEvent != null) {
            event = mEvent;
        } else {
            event = new Event();
        }

        // if id is null or empty set it to -1
        if (TextUtils.isEmpty(event.id)) {
            // A new event gets the id "-1", which sendEventToAPI sends as the "event_id"
            // parameter.
            event.id = Long.toString(-1);
        }

        event.title = mTitleEditText.getText().toString();

        String formattedValue;

        formattedValue = mHashtagEditText.getText().toString();
        // A field holding only "#" is saved as an empty hashtag, while "#fun" is kept as it is.
        if (isHashtagString(formattedValue)) {
            event.hashtag = formattedValue;
        } else {
            event.hashtag = "";
        }

        String date = mStartDateTextView.getText().toString();
        String time = mStartTimeTextView.getText().toString();
        event.startingDate = DateTime.getDateTime(date, time, DateTime.DATE_TIME_MONTH_FIRST_12_FORMAT);

        date = mEndDateTextView.getText().toString();
        time = mEndTimeTextView.getText().toString();
        // An end time without an end date is given mNow's date, matching how compareDates builds
        // the same value.
        if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            date = DateTime.DATE_MONTH_FIRST_FORMAT.format(mNow.getTime());
        }

        // When both end fields are empty, endingDate is not touched, so an edited event keeps its
        // previous ending date.
        if (!TextUtils.isEmpty(date)) {
            event.endingDate = DateTime.getDateTime(date, time, DateTime.DATE_TIME_MONTH_FIRST_12_FORMAT);
        }
        // The button stays hidden while the request runs. Only onApiError shows it again, because
        // on success the activity finishes.
        mSaveButton.setVisibility(View.INVISIBLE);
        addressToEvent(event);
        Log.v(TAG, "event: " + new Gson().toJson(event));
        sendEventToAPI(event);
    }

    /**
     * Every check runs without returning early, so all failing fields are marked in one pass. An
     * empty start date fails, but an empty start time, end date or end time is allowed. A bad
     * start date or time fails without changing any border.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        if (TextUtils.isEmpty(mTitleEditText.getText().toString())) {
            isValid = false;
            setBorderColor(mTitleEditText, R.color.hollywood);
        }

        String dateString = mStartDateTextView.getText().toString();
        if (TextUtils.isEmpty(dateString) || !DateTime.validDate(dateString, DateTime.DATE_MONTH_FIRST_FORMAT)) {
            isValid = false;
        }

        dateString = mStartTimeTextView.getText().toString();
        if (!TextUtils.isEmpty(dateString) && !DateTime.validTime(dateString, DateTime.TIME_12)) {
            isValid = false;
        }

        dateString = mEndDateTextView.getText().toString();
        if (!TextUtils.isEmpty(dateString) && !DateTime.validDate(dateString , DateTime.DATE_MONTH_FIRST_FORMAT)) {
            isValid = false;
        }

        dateString = mEndTimeTextView.getText().toString();
        if (!TextUtils.isEmpty(dateString) && !DateTime.validTime(dateString, DateTime.TIME_12)) {
            isValid = false;
        }

        if (!compareDates()) {
            isValid = false;
            setBorderColor(mEndTimeTextView, R.color.hollywood);
            setBorderColor(mEndDateTextView, R.color.hollywood);
        }

        if (mAddress == null) {
            isValid = false;
            setBorderColor(mPlaceTextView, R.color.hollywood);
        }

        return isValid;
    }

    /**
     * Builds "date time" strings for the start and the end and compares them. A missing start time
     * is filled with mNow's time. For the end there are four cases: date and time are joined; a
     * date alone gets mNow's time; a time alone gets mNow's date; when both are empty the check
     * passes without comparing.
     */
    private boolean compareDates() {
        boolean isValid = false;
        String startingDateTime = mStartDateTextView.getText().toString();
        String startingTime = mStartTimeTextView.getText().toString();

        if (!TextUtils.isEmpty(startingTime)) {
            startingDateTime = startingDateTime + " " + startingTime;
        } else {
            startingTime = DateTime.TIME_12.format(mNow.getTime());
            startingDateTime = startingDateTime + " " + startingTime;
        }

        String endingDateTime = mEndDateTextView.getText().toString();
        String endingTime = mEndTimeTextView.getText().toString();

        if (!TextUtils.isEmpty(endingDateTime)) {
            if(!TextUtils.isEmpty(endingTime)) {
                endingDateTime = endingDateTime + " " + endingTime;
            } else {
                endingTime = DateTime.TIME_12.format(mNow.getTime());
                endingDateTime = endingDateTime + " " + endingTime;
            }
        } else {
            if (!TextUtils.isEmpty(endingTime)) {
                String nowDate = DateTime.DATE_MONTH_FIRST_FORMAT.format(mNow.getTime());
                endingDateTime = nowDate + " " + endingTime;
            } else {
                isValid = true;
            }
        }

        if (!isValid) {
            // Both strings are in the month-first 12-hour pattern, and the start string is passed
            // first. The direction of the comparison is set by DateTime.isGreaterThan.
            isValid = DateTime.isGreaterThan(startingDateTime, endingDateTime, DateTime.DATE_TIME_MONTH_FIRST_12_FORMAT);
        }

        return isValid;
    }

    /**
     * Needs a leading '#' and at least one more character: "#" gives false, "#a" gives true and
     * "a" gives false.
     */
    private boolean isHashtagString(CharSequence hashtag) {
        return !TextUtils.isEmpty(hashtag) && hashtag.charAt(0) == HASHTAG && hashtag.length() > 1;
    }

    /**
     * fullAddress is not copied. The zip code is converted with toString, and a null zip code
     * leaves event.zipCode unchanged.
     */
    private void addressToEvent(Event event) {
        if (mAddress != null) {
            event.address = mAddress.address;
            event.city = mAddress.city;
            event.venueName = mAddress.venueName;
            event.state = mAddress.state;
            if (mAddress.zipCode != null) {
                event.zipCode = mAddress.zipCode.toString();
            }
        }
    }

    /**
     * The whole event goes out as JSON in the "data" parameter, with its id also sent on its own
     * as "event_id".
     */
    private void sendEventToAPI(Event event) {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("event_id", event.id);
        params.put("data", new Gson().toJson(event));

        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<Event>,
        // which erasure would otherwise lose, so GsonRequest can parse the response into that
        // type.
        Type responseType = new TypeToken<ServerResponse<Event>>() {
        }.getType();

        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        GsonRequest<ServerResponse<Event>> saveEventRequest = new GsonRequest<>(getApplicationContext(),
                Urls.Url.SAVE_EVENT,
                responseType, params,
                saveEventReqSuccessListener(), networkErrorListener());

        // Six seconds for the first attempt, one retry, and a 1.0 backoff that doubles the timeout
        // for the retry.
        saveEventRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));

        queue.add(saveEventRequest);
    }

    /**
     * Closes the dialog, then treats the call as a success only when responseStatus equals
     * "success", ignoring case.
     */
    private Response.Listener<ServerResponse<Event>> saveEventReqSuccessListener() {
        return new Response.Listener<ServerResponse<Event>>() {
            @Override
            public void onResponse(ServerResponse<Event> response) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if ("success".equalsIgnoreCase(response.responseStatus)) {
                    // The analytics block is wrapped so that any exception, such as a missing
                    // package or a null data field, is printed and skipped. The toast and
                    // navigation below still run.
                    try {
                        String versionName = getPackageManager().getPackageInfo(EventAddActivity.this.getPackageName(), 0).versionName;
                        HashMap<String,String> auth = Authentication.getUserAuthParams(getApplicationContext());
                        JSONObject props = new JSONObject();
                        props.put("event_name", response.data.title);
                        props.put("location", response.data.address);
                        props.put("date_time", response.data.startingDate);
                        props.put("end_date_time", response.data.endingDate);
                        props.put("user_id", auth.get("user_id"));
                        props.put("android_app_version", versionName);
                        if (mIsEditting)
                            mMixpanel.track("Event-Changed", props);
                        else
                        mMixpanel.track("Event-Created", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(EventAddActivity.this,
                            mIsEditting ? "Changes Saved" : "Event Created",
                            Toast.LENGTH_LONG).show();

                    // After an edit the event detail screen opens, and after a create the event
                    // list opens. Both receive the event returned by the server, not the one that
                    // was sent.
                    Intent intent;
                    if (mIsEditting)
                        intent = new Intent(getApplicationContext(), EventActivity.class);
                    else
                        intent = new Intent(getApplicationContext(), EventsListActivity.class);

                    // These flags make Android clear any activities above an existing instance of
                    // the target and deliver this intent to that instance through onNewIntent,
                    // instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    Gson gson = new Gson();
                    intent.putExtra("event",gson.toJson(response.data));
                    startActivity(intent);
                    finish();
                } else {
                    // Any status other than success shows the server's message and brings the save
                    // button back.
                    onApiError(response.responseMessage);
                }
            }
        };
    }

    /**
     * Covers timeouts and transport errors after the retry policy gives up. These always show the
     * generic text "server error".
     */
    private Response.ErrorListener networkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                onApiError("server error");
            }
        };
    }

    /**
     * Undoes the hiding done in saveEvent so the user can try again, and prefixes the message
     * shown to the user.
     */
    private void onApiError(String errorMessage) {
        mSaveButton.setVisibility(View.VISIBLE);
        Toast.makeText(EventAddActivity.this,
                "Failed To Save Event: " + errorMessage,
                Toast.LENGTH_LONG).show();
    }
}
