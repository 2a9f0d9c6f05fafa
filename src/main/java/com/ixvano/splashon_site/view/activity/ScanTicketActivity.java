/*
 * Scans QR codes from the camera preview with zbar and checks in the matching guest for the event
 * given in the "event_id" extra. onResume builds the scanner and waits for a layout pass before
 * opening the camera. Each preview frame goes through mPreviewCallback, which hands the first
 * decoded code to getTicketData. Online, the code is posted to the check-in endpoint and the
 * Volley listeners show the outcome; offline, the ticket tag is looked up in the local database
 * and the guest is saved as not synced. mIsCheckingTicket holds off further scans until a result
 * card has been shown and the restore runnable clears it three seconds later, while
 * mIsCameraReleased stops frame and layout handling after a pause or back press.
 */
package com.ixvano.splashon_site.view.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.ServerResponse.CheckInGuestsResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.database.DbChangeMessage;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.utils.CameraPreview;
import com.ixvano.splashon_site.view.custom.CircularProgressBar;
import com.ixvano.splashon_site.view.custom.SquareFrameLayout;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

public class ScanTicketActivity extends BaseActivity {

	protected static final String TAG = ScanTicketActivity.class.getSimpleName();

	/**
	 * Request parameter name under which the scanned code is sent to the check-in endpoint.
	 */
	protected static final String PARAM_KEY_TICKET_BARCODE = "ticket_barcode";

	/**
	 * Milliseconds a success or error card stays visible before the restore runnable returns the
	 * screen to scanning.
	 */
	private static final int RESTORE_SCAN_VIEWS_DELAY = 3000;

	public static int CAMERA_ORIENTATION_DEGREES = 90;
	
	/**
	 * Set by onPause, onBackPressed and releaseCamera, and cleared by onResume; the layout
	 * listener and the preview callback both return early while it is true, so no camera is opened
	 * and no frame is scanned after release.
	 */
	private boolean mIsCameraReleased = false;
	
	private FrameLayout mPreviewFrameLayout;

	private SquareFrameLayout mScanFrame;

	private Camera mCamera;

	private ImageScanner mScanner;

	private CameraPreview mPreview;

	private RequestQueue mQueue;

	private LinearLayout mContentLayout;

	private TextView mTicketCountTextView;

	private TextView mFullNameTextView;

	private ImageView mCheckInIcon;

	private TextView mTicketTypeTextView;

	protected String mEventId;

	protected CircularProgressBar mCircularProgressBar;

	/**
	 * True from the moment a code reaches getTicketData until the restore runnable or
	 * restoreScannerAndCamera resets it; preview frames are ignored meanwhile, so one scanned code
	 * leads to one check-in attempt.
	 */
	protected boolean mIsCheckingTicket = false;

	/**
	 * releaseCamera sets this and mRestoreScanRunnable to null, and delayedRestoreScan recreates
	 * both when it finds either null.
	 */
	private Handler mRestoreScanHandler;

	private Runnable mRestoreScanRunnable;

	static {
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for as long as this window is shown, so the preview keeps
		// running between scans.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_scan_tickets);

		mQueue = ((BaseApplication) getApplication()).getRequestQueue();

		mEventId = getIntent().getStringExtra("event_id");
		// Without an event id no ticket can be checked in, so the activity finishes.
		if (TextUtils.isEmpty(mEventId)) {
			finish();
		}

		setToolbar();
		initializeViews();
	}

	private void initializeViews() {

		mPreviewFrameLayout = (FrameLayout) findViewById(R.id.cameraPreview);
		mScanFrame = (SquareFrameLayout) findViewById(R.id.scan_frame);

		mContentLayout = (LinearLayout) findViewById(R.id.content);
		mCheckInIcon = (ImageView) findViewById(android.R.id.icon);

		mFullNameTextView = (TextView) findViewById(R.id.full_name);
		mTicketTypeTextView = (TextView) findViewById(R.id.type);
		mTicketCountTextView = (TextView) findViewById(R.id.tickets_count);
		mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progress_circular);

		// The spinner and the result card start hidden; they appear only while a ticket is being
		// checked or a result is shown.
		mCircularProgressBar.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
	}

	/**
	 * Setup a preview of what the camera sees
	 */
	private void setupCameraAndScanner() {
		// Detaches the previous preview's surface callback before a new preview replaces it.
		if (mPreview != null && mPreview.getHolder() != null) {
			mPreview.getHolder().removeCallback(mPreview);
		}
		
		mScanner = new ImageScanner();
		// Turns on QR code decoding in the zbar scanner.
		mScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 2);

		ViewTreeObserver vto = mPreviewFrameLayout.getViewTreeObserver();

		// The camera and preview are sized from the frame, so opening waits for a layout pass with
		// a non-zero height. Each call adds another listener, which removes itself once it has
		// opened the camera.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int height = 0;
			boolean done = false;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(mIsCameraReleased){
					return;
				}
				int viewHeight = mPreviewFrameLayout.getHeight();
				if (viewHeight == height || viewHeight == 0)
					return;
				// The done flag keeps a second layout pass from opening the camera again before
				// this listener is removed.
				if (!done) {
					height = mPreviewFrameLayout.getHeight();
					int width = mPreviewFrameLayout.getWidth();
					done = true;

					mCamera = CameraPreview.getCameraInstance(height, width);
					mPreview = new CameraPreview(getApplicationContext(), mCamera, mPreviewCallback, height, width);

					mPreviewFrameLayout.addView(mPreview);
					mIsCameraReleased = false;
					mPreviewFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A preview left over from before the pause is taken out of the frame, so the new one is
		// not stacked on top of it.
		if (mPreview != null && mPreview.getHolder() != null) {
			if(mPreviewFrameLayout!=null){
				mPreviewFrameLayout.removeView(mPreview);
			}
			mPreview.getHolder().removeCallback(mPreview);
		}
		
		// The handler and runnable are rebuilt here because releaseCamera, run from onPause, set
		// them to null.
		initializeRestoreScan();
		// The flag has to be cleared before setup; otherwise the new layout listener returns at
		// once and the camera never opens.
		mIsCameraReleased = false;
		restoreScannerAndCamera();
	}

	
	@Override
	public void onBackPressed() {
		// Releases the camera before finishing; the later onPause call then finds mCamera null and
		// skips the release.
		mIsCameraReleased = true;
		releaseCamera();
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsCameraReleased = true;
		releaseCamera();
	}
	
	
	
	private void initializeRestoreScan(){
		mRestoreScanHandler = new Handler();
		mRestoreScanRunnable = new Runnable() {

			@Override
			public void run() {
				mIsCheckingTicket = false;
				mScanFrame.setBackgroundResource(R.drawable.scan_target);
				mContentLayout.setVisibility(View.GONE);
			}
		};
	}
	/**
	 * In order to properly clean up from the camera resources and use the camera
	 * application outside our application we need to release the camera when
	 * the activity is not in user focus.
	 */
	private void releaseCamera() {
		mIsCameraReleased = true;
		// A pending restore is cancelled so it does not change the views after the camera has been
		// released.
		if(mRestoreScanHandler!=null){
			mRestoreScanHandler.removeCallbacks(mRestoreScanRunnable);
		}
		mRestoreScanRunnable=null;
		mRestoreScanHandler=null;

		if (mCamera != null) {
			if (mPreview != null && mPreview.getHolder() != null) {
				if(mPreviewFrameLayout!=null){
					mPreviewFrameLayout.removeView(mPreview);
				}
				mPreview.getHolder().removeCallback(mPreview);
			}
			// The preview callback is cleared before release, so no further frame reaches
			// mPreviewCallback for this camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Shows the red card with the message, hides the count and type rows and schedules the
	 * restore. It then reports a failed scan to Mixpanel with the user, event and app version; any
	 * exception while building or sending that event is only printed.
	 */
	private void errorViewsUpdate(String errorMessage) {
		mContentLayout.setBackgroundResource(R.drawable.rect_light_red_cornered);
		mScanFrame.setBackgroundResource(R.drawable.scan_target_error);
		mCheckInIcon.setImageResource(R.drawable.ic_scan_error);
		mFullNameTextView.setText(errorMessage);
		mCircularProgressBar.setVisibility(View.GONE);
		mTicketCountTextView.setVisibility(View.GONE);
		mTicketTypeTextView.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		delayedRestoreScan();
		
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			HashMap<String, String> userParams = Authentication.getUserAuthParams(getApplicationContext());

			JSONObject props = new JSONObject();
			props.put("user_id", userParams.get("user_id"));
			props.put("event_id", mEventId);
			props.put("success", false);
			props.put("android_app_version", version);
			mMixpanel.track("Scan-Ticket", props);

		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Green counterpart of errorViewsUpdate: the type row is shown and the count row stays hidden,
	 * and checkedInNo goes to the analytics event as ticket_number.
	 */
	private void successViewsUpdate(String guestName, String ticketType, int checkedInNo, int ticketCount) {

		mContentLayout.setBackgroundResource(R.drawable.rect_light_green_cornered);
		mScanFrame.setBackgroundResource(R.drawable.scan_target_success);
		mCheckInIcon.setImageResource(R.drawable.ic_scan_success);
		mFullNameTextView.setText(guestName);
		mTicketTypeTextView.setText(ticketType);
		mTicketCountTextView.setText("z");
		mCircularProgressBar.setVisibility(View.GONE);
		mTicketCountTextView.setVisibility(View.GONE);
		mTicketTypeTextView.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
		delayedRestoreScan();

		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			HashMap<String, String> userParams = Authentication.getUserAuthParams(getApplicationContext());

			JSONObject props = new JSONObject();
			props.put("user_id", userParams.get("user_id"));
			props.put("event_id", mEventId);
			props.put("ticket_number", checkedInNo);
			props.put("success", true);
			props.put("android_app_version", version);
			mMixpanel.track("Scan-Ticket", props);

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Each result card schedules one restore. The handler and runnable are recreated if
	 * releaseCamera has set them to null, for example when a response arrives after a pause.
	 */
	private void delayedRestoreScan() {
		if(mRestoreScanHandler==null||mRestoreScanRunnable==null){
			initializeRestoreScan();
		}
		mRestoreScanHandler.postDelayed(mRestoreScanRunnable, RESTORE_SCAN_VIEWS_DELAY);
	}

	/**
	 * Reopens the camera through setupCameraAndScanner and puts the scan frame and result card
	 * back in the idle state.
	 */
	private void restoreScannerAndCamera() {
		setupCameraAndScanner();
		mIsCheckingTicket = false;
		mScanFrame.setBackgroundResource(R.drawable.scan_target);
		mContentLayout.setVisibility(View.GONE);
	}

	/**
	 * Scans each preview frame for a barcode and checks the first result found,
	 * unless a ticket is already being checked or the camera was released.
	 */
	protected Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if(mIsCheckingTicket || mIsCameraReleased){
				return;
			}
			// The preview size is read for each frame, so the zbar image matches the size of the
			// buffer it wraps.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			String barCode = null;
			if (mIsCameraReleased || barcode == null) {
				return;
			}
			// scanImage returns 0 when no symbol was found, and the frame is then dropped.
			// Otherwise only the first symbol of the set is used, so a frame with two QR codes
			// checks in just one.
			int result = mScanner.scanImage(barcode);
			if (result != 0) {
				if (mIsCheckingTicket) {
					return;
				}
				SymbolSet syms = mScanner.getResults();
				for (Symbol sym : syms) {
					barCode = sym.getData();
					break;
				}
			} else {
				return;
			}

			if (barCode != null) {
				getTicketData(barCode);
			}
		}
	};

	/**
	 * Sets the busy flag first, so later frames are ignored while the request or the lookup runs.
	 * Online, the full scanned string is sent with the event id. Offline, only the last path
	 * segment is used as the ticket tag: a code whose path is /t/ABC123 looks up ABC123.
	 */
	private void getTicketData(String barCodeData) {
		mIsCheckingTicket = true;
		if (NetworkChecker.isOnline(getApplicationContext())) {
			mCircularProgressBar.setVisibility(View.VISIBLE);

			Map<String, String> params = new HashMap<String, String>();
			params.put(PARAM_KEY_TICKET_BARCODE, barCodeData);
			params.put("event_id", mEventId);

			// The TypeToken keeps the generic type, so Gson can parse the nested response class.
			Type type = new TypeToken<ServerResponse<CheckInGuestsResponse>>() {
			}.getType();

			GsonRequest<ServerResponse<CheckInGuestsResponse>> checkInRequest = new GsonRequest<ServerResponse<CheckInGuestsResponse>>(
					getApplicationContext(), Urls.Url.CHECK_IN_GUEST, type, params, reqestSuccessListener(),
					requestErrorListener());

			mQueue.add(checkInRequest);

		} else {
			String ticketTag = getUrlLastPath(barCodeData);
			Guest guest = mDbHelper.checkInGuestByTicketTag(mEventId, ticketTag);
			// A null result is shown as not found, and a guest already checked in is reported
			// instead of being checked in again.
			if (guest == null) {
				errorViewsUpdate("Guest not found");
			} else if (guest.getGuestDetails().isCheckedIn()) {
				errorViewsUpdate("Guest " + guest.getGuestDetails().getName() + " already checked in");
			} else {
				// The guest is marked, saved with the not_synced status and announced to observers
				// before the green card is shown.
				guest.markCheck(true);
				mDbHelper.saveGuest(guest, "not_synced");
				notifyDbChange();
				successViewsUpdate(guest.getGuestDetails().getName(), guest.getGuestDetails().getTicketType(), 1, 12);
			}
		}

	}

	protected Response.Listener<ServerResponse<CheckInGuestsResponse>> reqestSuccessListener() {

		return new Response.Listener<ServerResponse<CheckInGuestsResponse>>() {

			@Override
			public void onResponse(ServerResponse<CheckInGuestsResponse> serverResponse) {

				// A check-in counts as a success only with guest details and a "success" status.
				// With details but any other status, the server message is prefixed with the
				// guest's name, or with "This guest is" when the name is empty; a message "already
				// checked in" thus becomes the name followed by "already checked in".
				CheckInGuestsResponse checkInGuestsResponse = serverResponse.data;
				GuestDetails guestDetails = null;
				if ((checkInGuestsResponse != null) && checkInGuestsResponse.guest != null
						&& checkInGuestsResponse.guest.getGuestDetails() != null) {
					guestDetails = checkInGuestsResponse.guest.getGuestDetails();
				}

				if (guestDetails != null) {

					if (serverResponse.responseStatus.equalsIgnoreCase("success")
							&& checkInGuestsResponse != null) {
						// The guest record returned by the server is saved, then observers are
						// told that guests changed.
						mDbHelper.saveGuest(checkInGuestsResponse.guest);
						notifyDbChange();
						successViewsUpdate(guestDetails.getName(), guestDetails.getTicketType(), 1, 12);
					} else {
						String errorMessage = serverResponse.responseMessage;
						if (!TextUtils.isEmpty(guestDetails.getName())) {
							errorMessage = guestDetails.getName() + " " + errorMessage;
						} else {
							errorMessage = "This guest is " + errorMessage;
						}

						errorViewsUpdate(errorMessage);
						return;

					}
				} else {
					// Without guest details, the server message is shown as it is.
					String errorMessage = serverResponse.responseMessage;
					errorViewsUpdate(errorMessage);

				}

			}

		};
	}

	/**
	 * Marks the database helper's observable as changed and sends observers a guest Update
	 * message.
	 */
	private void notifyDbChange() {
		mDbHelper.getObservable().setChanged();
		mDbHelper.getObservable().notifyObservers(
				new DbChangeMessage("guest", DbChangeMessage.ACTION.Update, null));
	}

	/**
	 * Returns the last fragment in the give URL
	 * 
	 * @param urlStr
	 *            the url
	 * @return the last path fragmenet
	 */
	private String getUrlLastPath(String urlStr) {

		// A string that is not a valid URI, or a URI with no path, gives "". A plain code with no
		// slash returns whole.
		String lastSegment = "";
		try {
			URI uri = new URI(urlStr);

			String path = uri.getPath();
			if (path != null)
				lastSegment = path.substring(path.lastIndexOf('/') + 1);

		} catch (URISyntaxException e) {
			e.printStackTrace();

		}

		return lastSegment;
	}

	protected Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// When the error carries a network response, its HTTP status code is formatted
				// into the sever_error string. Errors without a response, such as a lost
				// connection, show the generic message.
				String errorMessage = "Something went wrong";
				if (error != null && error.networkResponse != null) {
					errorMessage = String.format(getString(R.string.sever_error), error.networkResponse.statusCode);
				}

				errorViewsUpdate(errorMessage);
			}
		};
	}
}
