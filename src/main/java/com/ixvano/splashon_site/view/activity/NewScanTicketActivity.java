/*
 * Scans QR tickets with the back camera and checks in the matching guest for the event id passed
 * in the intent. Each preview frame goes to a ZBar scanner. On the first decode, frame delivery
 * stops and the decoded text is sent to the server when online, or matched against the local
 * database by its last path segment when offline. The outcome shows as a green or red card. After
 * one second the scan target is restored and frames flow again. The camera is opened in onResume
 * and released in onPause, and the preview helpers expect mCamera to be non-null between those two
 * calls.
 */
package com.ixvano.splashon_site.view.activity;

import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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
import com.ixvano.splashon_site.view.custom.CircularProgressBar;
import com.ixvano.splashon_site.view.custom.NewCameraPreview;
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

/**
 * Needs an "event_id" string extra; without one, both onCreate and onResume finish the activity
 * before any camera or view setup.
 */
public class NewScanTicketActivity extends BaseActivity {

    // Native dependency of the ZBar scanner
    static {
        System.loadLibrary("iconv");
    }

    /**
     * Form key under which the raw decoded QR text is posted to the check-in endpoint.
     */
    private static final String PARAM_KEY_TICKET_BARCODE = "ticket_barcode";

    private NewCameraPreview mPreview;
    private FrameLayout mPreviewFrameLayout;

    private Camera mCamera;
    private int mNumberOfCameras;
    /**
     * Index of the back-facing camera. It stays 0 when none is found, and when there are several
     * back cameras the highest index wins, because the loop keeps overwriting it.
     */
    private int mDefaultCameraId;

    /**
     * True while an autofocus request is pending, so repeated taps cannot stack autofocus calls
     * until mAutoFocusCb clears it.
     */
    private boolean mIsAutoFocusing = false;

    private ImageScanner mScanner;

    /**
     * Created during activity construction, so the delayed restore runnables run on the main
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();

    private SquareFrameLayout mScanFrame;
    private LinearLayout mContentLayout;
    private ImageView mCheckInIcon;
    private TextView mFullNameTextView;
    private TextView mTicketTypeTextView;
    private TextView mTicketCountTextView;
    private CircularProgressBar mCircularProgressBar;

    private String mEventId;

    private RequestQueue mQueue;
    private MediaActionSound mSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake so the preview does not time out between tickets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_scan_tickets);

        mEventId = getIntent().getStringExtra("event_id");
        mQueue = ((BaseApplication) getApplication()).getRequestQueue();

        mSound = new MediaActionSound();
        // Preloads the focus sound so mAutoFocusCb can play it without a loading delay.
        mSound.load(MediaActionSound.FOCUS_COMPLETE);

        if (TextUtils.isEmpty(mEventId)) {
            finish();
        } else {
            setToolbar();
            initViews();
            initScanner();
            showScanning();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSound != null) {
            mSound.release();
        }
    }

    private void initScanner() {
        mScanner = new ImageScanner();
        // Disable all symbologies, then enable QR codes only
        mScanner.setConfig(0, Config.ENABLE, 0);
        mScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
        // A density of 3 makes ZBar sample every third pixel row and column, which trades some
        // sensitivity for speed on each frame.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);

        mNumberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mDefaultCameraId = i;
            }
        }
    }

    private void initViews() {
        mPreviewFrameLayout = (FrameLayout) findViewById(R.id.cameraPreview);
        mScanFrame = (SquareFrameLayout) findViewById(R.id.scan_frame);
        mContentLayout = (LinearLayout) findViewById(R.id.content);
        mCheckInIcon = (ImageView) findViewById(android.R.id.icon);
        mFullNameTextView = (TextView) findViewById(R.id.full_name);
        mTicketTypeTextView = (TextView) findViewById(R.id.type);
        mTicketCountTextView = (TextView) findViewById(R.id.tickets_count);
        mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progress_circular);
        mCircularProgressBar.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mEventId)) {
            finish();
        } else {
            // Reset here because a focus callback that was pending at pause never arrives once the
            // camera is released, and taps would otherwise stay blocked.
            mIsAutoFocusing = false;
            // A fresh preview view replaces any view left from the previous resume.
            mPreview = new NewCameraPreview(this);
            mPreviewFrameLayout.removeAllViews();
            mPreviewFrameLayout.addView(mPreview);
            mPreviewFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreview.isPreviewing() && !mIsAutoFocusing) {
                        mIsAutoFocusing = true;
                        // Only reached while previewing, which implies mCamera was opened in this
                        // resume.
                        mCamera.autoFocus(mAutoFocusCb);
                    }
                }
            });

            mCamera = getCameraInstance(mDefaultCameraId);
            // A busy or refused camera gives null, and the screen then shows no preview.
            if (mCamera != null) {
                // Rotates only the on-screen preview; the frame bytes passed to mPreviewCb keep
                // the sensor's orientation.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewCallback(mPreviewCb);
                mPreview.setCamera(mCamera);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Turns any open failure into a null return, which onResume checks before wiring the camera.
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera c = null;
        try {
            c = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped and the frame callback cleared before release, so no frame
            // reaches mPreviewCb for a released camera.
            mPreview.stopPreview();
            mPreview.setCamera(null);
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Pauses decoding without releasing the camera. mPreviewCb calls it so that no further frames
     * are scanned while a ticket is checked.
     */
    private void stopPreview() {
        mPreview.stopPreview();
        mCamera.setPreviewCallback(null);
    }

    private void startPreview() {
        // Clears the focus flag and reattaches the frame callback before the preview restarts, so
        // decoding resumes with the first new frame.
        mIsAutoFocusing = false;
        mCamera.setPreviewCallback(mPreviewCb);
        mPreview.startPreview();
    }

    Camera.PreviewCallback mPreviewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The size is read on every frame so the Image dimensions always match the buffer
            // length.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Y800 is 8-bit grayscale. The default NV21 preview buffer begins with a width ×
            // height luminance plane in that layout, and ZBar reads those bytes.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // Returns the number of symbols found; zero means the frame held no QR code and
            // scanning continues with the next frame.
            int result = mScanner.scanImage(barcode);

            if (result != 0) {
                // Frames stop before the lookup, so one ticket produces one check-in attempt
                // instead of one per frame.
                stopPreview();
                SymbolSet syms = mScanner.getResults();
                // Only the first decoded symbol is used
                for (Symbol sym : syms) {
                    getTicketData(sym.getData());
                    break;
                }
            }
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCb = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // The sound plays whether or not focus succeeded, and the flag is cleared so the next
            // tap can refocus.
            mIsAutoFocusing = false;
            mSound.play(MediaActionSound.FOCUS_COMPLETE);
        }
    };

    /**
     * Restores the neutral target and hides the result card. It does not restart frames;
     * delayedRestordScan schedules that separately.
     */
    private void showScanning() {
        mScanFrame.setBackgroundResource(R.drawable.scan_target);
        mContentLayout.setVisibility(View.GONE);
    }

    /**
     * The red card shows only the message line; the ticket type and count rows are hidden.
     */
    private void showScanningError(String message) {
        mContentLayout.setBackgroundResource(R.drawable.rect_light_red_cornered);
        mScanFrame.setBackgroundResource(R.drawable.scan_target_error);
        mCheckInIcon.setImageResource(R.drawable.ic_scan_error);
        mFullNameTextView.setText(message);

        mCircularProgressBar.setVisibility(View.GONE);
        mTicketCountTextView.setVisibility(View.GONE);
        mTicketTypeTextView.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);

        delayedRestordScan();
    }

    /**
     * ticketNumber and ticketsCount are not displayed, and the count row stays hidden.
     */
    private void showScanningSuccess(String guestName, String ticketType, int ticketNumber, int ticketsCount) {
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

        delayedRestordScan();
    }

    private Runnable restoreScanUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the UI reset when onPause released the camera before the delay ran.
            if (mCamera != null && mPreview != null) {
                showScanning();
            }
        }
    };

    public void delayedRestordScan() {
        // The pending UI runnable is removed first, so a second result within the second restarts
        // the timer instead of queuing two resets.
        mHandler.removeCallbacks(restoreScanUiRunnable);
        mHandler.postDelayed(restoreScanUiRunnable, 1000);

        // Scanning resumes when the result view is hidden, so a ticket still in front of the
        // camera is not read again at once. Both runnables check the camera because the activity
        // may have paused meanwhile.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null && mPreview != null) {
                    startPreview();
                }
            }
        }, 1000);
    }

    private void getTicketData(final String ticketData) {
        // When online, the whole decoded text goes to the server. When offline, only the ticket
        // tag taken from it is looked up locally.
        if (NetworkChecker.isOnline(getApplicationContext())) {
            // Whichever of showScanningSuccess or showScanningError runs on the result hides the
            // spinner again.
            mCircularProgressBar.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put(PARAM_KEY_TICKET_BARCODE, ticketData);
            params.put("event_id", mEventId);

            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
            // nested CheckInGuestsResponse inside ServerResponse.
            Type responseType = new TypeToken<ServerResponse<CheckInGuestsResponse>>() {
            }.getType();
            GsonRequest<ServerResponse<CheckInGuestsResponse>> checkInRequest =
                    new GsonRequest<>(getApplicationContext(), Urls.Url.CHECK_IN_GUEST,
                            responseType, params, reqestSuccessListener(), requestErrorListener());
            mQueue.add(checkInRequest);
        } else {
            // Only the last path segment of the decoded text is matched, as getUrlLastPath
            // describes.
            String ticketTag = getUrlLastPath(ticketData);
            Guest guest = mDbHelper.checkInGuestByTicketTag(mEventId, ticketTag);
            // A null result is reported as an unknown ticket.
            if (guest == null) {
                showScanningError("Guest not found");
            } else {
                // A guest who is already checked in is rejected by name, and the local record is
                // left unchanged.
                if (guest.getGuestDetails().isCheckedIn()) {
                    showScanningError("Guest " + guest.getGuestDetails().getName() + " already checked in");
                } else {
                    guest.markCheck(true);
                    // Stored with the "not_synced" status, unlike the online path, which saves the
                    // server's guest through the one-argument saveGuest.
                    mDbHelper.saveGuest(guest, "not_synced");
                    notifyDbChange();
                    showScanningSuccess(guest.getGuestDetails().getName(), guest.getGuestDetails().getTicketType(), 1, 12);
                }
            }
        }
    }

    private void notifyDbChange() {
        // Marks the observable as changed and broadcasts a guest Update message, so observers of
        // the database can refresh their lists.
        mDbHelper.getObservable().setChanged();
        mDbHelper.getObservable().notifyObservers(new DbChangeMessage("guest", DbChangeMessage.ACTION.Update, null));
    }

    /**
     * Returns the text after the last '/' in the URI path. For path "/t/abc123" it returns
     * "abc123". A path with no '/' is returned whole, and a parse failure or a URI with no
     * path (such as "mailto:a@b") gives "".
     */
    private String getUrlLastPath(String url) {
        String lastPath = "";
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (path != null)
                lastPath = path.substring(path.lastIndexOf('/') + 1);
        } catch (URISyntaxException e) {
            // A parse error is only printed, and the initial value is returned.
            e.printStackTrace();
        }
        return lastPath;
    }

    private Response.Listener<ServerResponse<CheckInGuestsResponse>> reqestSuccessListener() {
        return new Response.Listener<ServerResponse<CheckInGuestsResponse>>() {
            @Override
            public void onResponse(ServerResponse<CheckInGuestsResponse> response) {
                CheckInGuestsResponse data = response.data;
                GuestDetails details = null;
                // Details are set only when the data, its guest and that guest's details are all
                // non-null; this choice decides between the two error message forms below.
                if (data != null && data.guest != null && data.guest.getGuestDetails() != null) {
                    details = data.guest.getGuestDetails();
                }
                if (details != null) {
                    // The status is compared case-insensitively against "success". Any other
                    // status that comes with guest details is reported as an error naming the
                    // guest.
                    if (response.responseStatus.equalsIgnoreCase("success") && data != null) {
                        // Stores the guest record returned by the server, so the local list
                        // reflects the check-in.
                        mDbHelper.saveGuest(data.guest);
                        notifyDbChange();
                        showScanningSuccess(details.getName(), details.getTicketType(), 1, 12);
                        // Analytics are sent after the result is shown, and any exception here is
                        // only printed, so it cannot change what the user sees.
                        try {
                            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            HashMap<String, String> auth = Authentication.getUserAuthParams(getApplicationContext());
                            JSONObject props = new JSONObject();
                            props.put("user_id", auth.get("user_id"));
                            props.put("event_id", mEventId);
                            // Only successful scans report a ticket number; the failure events
                            // omit it.
                            props.put("ticket_number", details.getTicketNumber());
                            props.put("success", true);
                            props.put("android_app_version", versionName);
                            mMixpanel.track("Scan-Ticket", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For example, the name "Ann" with the message "already checked in" gives
                        // "Ann already checked in", and an empty name gives "This guest is already
                        // checked in".
                        String message = response.responseMessage;
                        if (!TextUtils.isEmpty(details.getName())) {
                            message = details.getName() + " " + message;
                        } else {
                            message = "This guest is " + message;
                        }

                        try {
                            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            HashMap<String, String> auth = Authentication.getUserAuthParams(getApplicationContext());
                            JSONObject props = new JSONObject();
                            props.put("user_id", auth.get("user_id"));
                            props.put("event_id", mEventId);
                            props.put("success", false);
                            props.put("android_app_version", versionName);
                            mMixpanel.track("Scan-Ticket", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showScanningError(message);
                    }
                } else {
                    // Without guest details, the server's message is shown unchanged and a failed
                    // scan event is tracked.
                    String message = response.responseMessage;
                    showScanningError(message);

                    try {
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        HashMap<String, String> auth = Authentication.getUserAuthParams(getApplicationContext());
                        JSONObject props = new JSONObject();
                        props.put("user_id", auth.get("user_id"));
                        props.put("event_id", mEventId);
                        props.put("success", false);
                        props.put("android_app_version", versionName);
                        mMixpanel.track("Scan-Ticket", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    protected Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response, as on a timeout or a lost connection, the generic text
                // stays. Otherwise the HTTP status code, for example 500, is formatted into the
                // sever_error string.
                String message = "Something went wrong";
                if (error != null && error.networkResponse != null) {
                    message = String.format(getString(R.string.sever_error), error.networkResponse.statusCode);
                }
                showScanningError(message);
            }
        };
    }
}
