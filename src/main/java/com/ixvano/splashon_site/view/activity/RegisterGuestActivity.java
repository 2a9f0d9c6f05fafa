/*
 * Shows one event's header and a guest form, then saves a new or edited guest both to the server
 * and to the local database. onCreate reads the event, an optional guest and a force-check-in flag
 * from the intent as JSON and booleans; a guest puts the form in edit mode. The register button
 * runs validateInput, then registerGuest, which queues a Volley request, stores the guest as
 * "not_synced" and shows a spinner. The success or error listener marks the guest as synced on
 * success, then calls afterWsResponse, which resets or closes the screen and hides the spinner.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.ServerResponse.RegisterResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.database.DbChangeMessage;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.SaveGuestsRrequest;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.view.custom.CircularProgressBar;
import com.ixvano.splashon_site.view.dialog.InfoDialog;
import com.ixvano.splashon_site.view.dialog.ThankYouDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterGuestActivity extends BaseActivity {

	private static final String TAG = RegisterGuestActivity.class.getSimpleName();
	/**
	 * Decoded from the required "event" extra; init dereferences it, so the activity cannot start
	 * without that extra.
	 */
	private Event mEvent;
	/**
	 * Id of the most recently created guest, written only when registerGuest builds a new Guest.
	 */
	protected String mGeneratedGuestId;
	/**
	 * Null means a new registration. Non-null is either the guest passed in for editing or the
	 * guest being sent, until afterWsResponse clears it in create mode.
	 */
	private Guest mGuest;
	/**
	 * Current VIP choice; each call to markGuestVip inverts it and repaints the VIP row to match.
	 */
	private boolean mVip;
	private ScrollView mScrollview;
	private EditText mGuestFirstName;
	private EditText mGuestLastName;
	private EditText mGuestEmail;
	private EditText mGuestNotes;
	private RelativeLayout mGuestVip;
	private ImageView mVipIv;
	private CircularProgressBar mPbLoading;
	/**
	 * Set once in init when a guest was passed in. It decides whether afterWsResponse clears the
	 * form or finishes the activity.
	 */
	private boolean mEditMode = false;
	/**
	 * When true, each saved guest is marked checked, and a new registration closes the screen a
	 * second after the thank-you dialog.
	 */
	private boolean mForceCheckin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_guest);

		setToolbar();

		Gson gson = new Gson();
		String strObj = getIntent().getStringExtra("event");
		mEvent = gson.fromJson(strObj, Event.class);

		// Gson returns null for a missing "guest" extra, which leaves the form in create mode.
		mGuest = gson.fromJson(getIntent().getStringExtra("guest"), Guest.class);

		mForceCheckin = getIntent().getBooleanExtra("force_checkin", false);

		init();

		if (!NetworkChecker.isOnline(getApplicationContext())) {
			showOfflineDialog();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extras are read only in onCreate, so a new intent's event or guest does not reach
		// the form here.
		setIntent(intent);
	}

	private void init() {
		TextView eventTitle = (TextView) findViewById(R.id.event_title);
		TextView eventVenue = (TextView) findViewById(R.id.event_venue_name);
		TextView eventDate = (TextView) findViewById(R.id.event_start_date);
		TextView eventLocation = (TextView) findViewById(R.id.event_city_state);
		TextView eventTime = (TextView) findViewById(R.id.event_start_time);

		String time, date;
		String startingDateTime = mEvent.startingDate;
		SimpleDateFormat startingDateTimeFormat = DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT;

		time = DateTime.getTime(startingDateTime, startingDateTimeFormat);
		date = DateTime.convertDateTime(startingDateTime, startingDateTimeFormat, DateTime.DATE_WEEKDAY_MONTH_DAY);

		eventTime.setText(time);
		eventDate.setText(date);
		eventTitle.setText(mEvent.title);
		eventVenue.setText(mEvent.venueName);
		// With city "Austin" and state "TX" this shows "Austin, TX"; with an empty city it shows
		// just "TX".
		eventLocation.setText(mEvent.city + (!TextUtils.isEmpty(mEvent.city) ? ", " + mEvent.state : mEvent.state));

		ImageView imageView = (ImageView) findViewById(R.id.event_image);
		ImageLoader.getInstance().displayImage(mEvent.imageUrl, imageView, BaseApplication.getImageLoaderDefaultOptions());

		mScrollview = (ScrollView) findViewById(R.id.scrollview);
		mPbLoading = (CircularProgressBar) findViewById(R.id.progress_circular);

		mGuestFirstName = (EditText) findViewById(R.id.guest_firstname_et);
		mGuestLastName = (EditText) findViewById(R.id.guest_lastname_et);
		mGuestEmail = (EditText) findViewById(R.id.guest_email_et);
		mGuestVip = (RelativeLayout) findViewById(R.id.guest_register_vip);
		mGuestVip.setOnClickListener(clickListener);
		mVipIv = (ImageView) findViewById(R.id.guest_register_vip_iv);
		mGuestNotes = (EditText) findViewById(R.id.guest_notes_et);
		editTextScroll(mGuestNotes, mScrollview);

		Button btnRegister = (Button) findViewById(R.id.btn_guest_register);
		btnRegister.setOnClickListener(clickListener);

		getSupportActionBar().setTitle(getString(R.string.register).toUpperCase());

		// Pre-fills the form from the passed guest and paints the VIP row directly, without
		// toggling, so mVip keeps the stored value.
		if (mGuest != null) {
			GuestDetails guestDetails = mGuest.getGuestDetails();
			mGuestFirstName.setText(guestDetails.getFirstName());
			mGuestLastName.setText(guestDetails.getLastName());
			mGuestEmail.setText(guestDetails.getEmail());

			mVip = guestDetails.isVip();
			mGuestNotes.setText(guestDetails.getNotes());

			if (mVip) {
				mGuestVip.setBackgroundColor(getResources().getColor(android.R.color.white));
				mVipIv.setImageResource(R.drawable.ic_vip_active);
			} else {
				mGuestVip.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				mVipIv.setImageResource(R.drawable.ic_vip_default);
			}

			mEditMode = true;
			btnRegister.setText(getString(R.string.update).toUpperCase());
			getSupportActionBar().setTitle(getString(R.string.edit).toUpperCase());
		}
	}

	private void resetFields() {
		mGuestFirstName.setText("");
		mGuestLastName.setText("");
		mGuestEmail.setText("");

		// Set to true first because markGuestVip inverts the flag, so the form ends up non-VIP
		// with the default icon.
		mVip = true;
		markGuestVip();

		mGuestNotes.setText("");
	}

	private void editTextScroll(final EditText editText, final ScrollView scrollView) {
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Did that to enable scrolling of EditText
				if (v.getId() == R.id.guest_notes_et) {
					// Stops the parent ScrollView from taking over the gesture, so a drag inside
					// the notes field scrolls the text.
					scrollView.requestDisallowInterceptTouchEvent(true);
					switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						// Returns touch handling to the ScrollView once the finger lifts.
						// ACTION_MASK strips the pointer index, so the comparison holds for
						// multi-touch events too.
						scrollView.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}

				// Returning false lets the EditText still process the touch for focus, cursor
				// placement and its own scrolling.
				return false;
			}
		};

		editText.setOnTouchListener(touchListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.guest_register_vip:
				markGuestVip();
				break;
			case R.id.btn_guest_register:
				// A visible spinner means a request is still in flight, so repeated taps cannot
				// queue duplicate saves.
				if (validateInput() && mPbLoading.getVisibility() != View.VISIBLE) {
					registerGuest();
				}
				break;
			}
		}
	};

	private void markGuestVip() {
		if (mVip) {
			mGuestVip.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mVipIv.setImageResource(R.drawable.ic_vip_default);
			mVip = false;
		} else {
			mGuestVip.setBackgroundColor(getResources().getColor(android.R.color.white));
			mVipIv.setImageResource(R.drawable.ic_vip_active);
			mVip = true;
		}
	}

	private boolean validateInput() {
		boolean isValid = false;

		String emailPatter = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(emailPatter);
		Matcher matcher = pattern.matcher(mGuestEmail.getText().toString());

		// The name check runs first, so a form with both fields wrong reports only the name error.
		if (mGuestFirstName.getText() == null || mGuestFirstName.getText().toString().equals("")
				|| mGuestLastName.getText() == null || mGuestLastName.getText().toString().equals("")) {
			Toast.makeText(this, "Incorrect value for Name field", Toast.LENGTH_SHORT).show();
		} else if (mGuestEmail.getText() == null || mGuestEmail.getText().toString().equals("")
				|| !matcher.matches()) {
			Toast.makeText(this, "Incorrect value for Email field", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}

	private void registerGuest() {
		ArrayList<Guest> guestList = new ArrayList<>();

		// Only a new guest gets a fresh id ("AP-" plus a random UUID and a suffix), the unsaved
		// flag and the event id. An edited guest keeps its existing id.
		if (mGuest == null) {
			mGuest = new Guest();
			mGuest.setId(generateId());
			mGuest.setIsSaved(false);
			mGuest.setEventId(mEvent.id);

			mGeneratedGuestId = mGuest.getId();
		}

		// A fresh GuestDetails replaces any previous one, so only the fields set below (names,
		// email, notes, VIP) are sent and stored.
		mGuest.setGuestDetails(new GuestDetails());
		GuestDetails guestDetails = mGuest.getGuestDetails();
		guestDetails.setName(mGuestFirstName.getText().toString() + " " + mGuestLastName.getText().toString());
		guestDetails.setFirstName(mGuestFirstName.getText().toString());
		guestDetails.setLastName(mGuestLastName.getText().toString());
		guestDetails.setEmail(mGuestEmail.getText().toString());
		guestDetails.setNotes(mGuestNotes.getText().toString());

		if (mForceCheckin) {
			mGuest.markCheck(true);
		}

		guestDetails.setIsVip(mVip);

		Gson gson = new Gson();
		guestList.add(mGuest);

		Map<String, String> params = new HashMap<String, String>();
		params.put("event_id", mEvent.id);
		// The server receives a JSON array holding this single guest, together with the event id
		// and the user's auth parameters.
		params.put("guests", gson.toJson(guestList));
		params.putAll(Authentication.getUserAuthParams(getApplicationContext()));

		Type responseType = new TypeToken<ServerResponse<RegisterResponse>>() {
		}.getType();
		SaveGuestsRrequest registerRequest = new SaveGuestsRrequest(getApplicationContext(),
				Urls.Url.SAVE_GUESTS, responseType, params, registerGuestListener(), registerErrorListener());
		BaseApplication.getInstance().getRequestQueue().add(registerRequest);

		// Stored locally right after the request is queued, whatever the server later answers. A
		// successful response then flips these ids to "synced".
		mDbHelper.saveGuest(mGuest, "not_synced");

		mDbHelper.getObservable().setChanged();
		// Tells the database observers that guest data changed, so other views can refresh.
		mDbHelper.getObservable().notifyObservers(new DbChangeMessage("guest", DbChangeMessage.ACTION.Update, null));

		// Shown last and hidden in afterWsResponse. The click handler uses its visibility as the
		// in-flight guard.
		mPbLoading.setVisibility(View.VISIBLE);
	}

	private String generateId() {
		String id = "AP-";
		String uuid = UUID.randomUUID().toString();
		return id + uuid + "-test";
	}

	protected Response.Listener<ServerResponse<RegisterResponse>> registerGuestListener() {
		return new Response.Listener<ServerResponse<RegisterResponse>>() {
			@Override
			public void onResponse(ServerResponse<RegisterResponse> response) {
				// Only a "success" status marks the returned ids as "synced". Any other status
				// frees the form as a failed request does, and the guest stays stored for the next
				// sync.
				if (response.responseStatus.equalsIgnoreCase("success")) {
					mDbHelper.updateGuestIds(response.data.guestIds, true, "synced");

					afterWsResponse(true);
				} else {
					afterWsResponse(false);
				}
			}
		};
	}

	protected Response.ErrorListener registerErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast appears only when the device reports a connection, so failures while
				// offline pass without an error message.
				if (NetworkChecker.isOnline(getApplicationContext())) {
					Toast.makeText(RegisterGuestActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
				}

				afterWsResponse(false);
			}
		};
	}

	private void afterWsResponse(boolean responseOk) {
		// In create mode the thank-you dialog appears whether or not the server accepted the
		// guest, since the guest is already stored locally. Clearing mGuest makes the next
		// registration build a new guest with a new id.
		if (!mEditMode) {
			ThankYouDialog dialog = ThankYouDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "dialog");
			resetFields();
			mGuest = null;
			mScrollview.fullScroll(ScrollView.FOCUS_UP);

			if (mForceCheckin) {
				// Waits 1000 ms so the thank-you dialog is visible briefly before the activity
				// closes.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		} else {
			// In edit mode the screen always closes, but the "updated" toast appears only on a
			// successful response.
			if (responseOk) {
				Toast.makeText(this, getString(R.string.guest_updated), Toast.LENGTH_LONG).show();
			}
			finish();
		}

		// Hiding the spinner re-enables the register button's guard for the next submission.
		mPbLoading.setVisibility(View.GONE);
	}

	private void showOfflineDialog() {
		// Shown only from onCreate when the device is offline at launch, to warn that
		// registrations will be saved locally.
		InfoDialog dialog = InfoDialog.newInstance(getString(R.string.offline_registration),
				getString(R.string.offline_registration_desc));
		dialog.show(getSupportFragmentManager(), "dialog");
	}
}
