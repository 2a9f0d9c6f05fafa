/*
 * Lets the user request a password reset email. Pressing Done in the email field checks the
 * network state and that the field is not empty, then sends the address to FORGOT_PASSWORD and
 * shows a progress spinner. A "success" status shows a toast and closes the screen. Any other
 * status, or a network error, shows an alert panel, which its OK button hides again.
 * mIsSendingRequest blocks a second submission while one is pending.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.view.custom.CircularProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity  extends BaseActivity implements View.OnKeyListener{
	/**
	 * mIsSendingRequest is true from sendRequest until either listener runs.
	 */
	protected EditText mEmailEditText;
	protected boolean mIsSendingRequest = false;
	protected CircularProgressBar mCircularProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		setToolbar();
		initializeViews();
	}

	/**
	 * Gives the view a white background with 5 px rounded corners and a 2 px border in the given
	 * colour.
	 */
	private void setBorderColor(View v, int colorResId) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(getResources().getColor(R.color.white));
		gd.setCornerRadius(5);
		gd.setStroke(2, getResources().getColor(colorResId));
		v.setBackgroundDrawable(gd);
	}

	private void initializeViews() {
		mEmailEditText = (EditText) findViewById(R.id.et_email);
		mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progress_circular);
		mCircularProgressBar.setVisibility(View.INVISIBLE);

		// The keyboard is shown 300 ms later rather than at once, after the field has taken focus.
		mEmailEditText.requestFocus();
		mEmailEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) ForgotPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mEmailEditText, 0);
			}
		},300);

		mEmailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEmailEditText.setOnEditorActionListener(mOnEditorActionListener);
		setBorderColor(mEmailEditText, R.color.punch);

		findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.rlForgotPasswordAlert).setVisibility(View.GONE);
			}
		});
		// The alert panel starts hidden, and the OK button hides it again after an error.
		findViewById(R.id.rlForgotPasswordAlert).setVisibility(View.GONE);
	}

	private void sendRequest(String email){
		// Sets the flag and shows the spinner before queuing, so further Done presses are ignored
		// until a listener clears the flag.
		mIsSendingRequest = true;
		mCircularProgressBar.setVisibility(View.VISIBLE);

		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		Type responseType = new TypeToken<ServerResponse<Object>>() {}.getType();
		GsonRequest<ServerResponse<Object>> forgotPasswordRequest = new GsonRequest<ServerResponse<Object>>(getApplicationContext(), Urls.Url.FORGOT_PASSWORD, responseType, params, forgotPasswordReqSuccessListener(), networkErrorListener());
		queue.add(forgotPasswordRequest);
	}

	private Response.ErrorListener networkErrorListener() {
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error ends the request the same way as a failed status: the spinner is
				// hidden and the alert panel is shown.
				mIsSendingRequest = false;
				mCircularProgressBar.setVisibility(View.INVISIBLE);
				findViewById(R.id.rlForgotPasswordAlert).setVisibility(View.VISIBLE);
			}
		};
	}

	private Response.Listener<ServerResponse<Object>> forgotPasswordReqSuccessListener() {
		return new Response.Listener<ServerResponse<Object>>() {
			@Override
			public void onResponse(ServerResponse<Object> response) {
				mIsSendingRequest = false;
                mCircularProgressBar.setVisibility(View.INVISIBLE);
                // The status is compared without regard to case. A null or any other status shows
                // the alert panel instead of closing the screen.
                if(response.responseStatus != null && response.responseStatus.equalsIgnoreCase("success")){
                    Toast.makeText(getApplicationContext(),"Please check your email to reset the password",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    findViewById(R.id.rlForgotPasswordAlert).setVisibility(View.VISIBLE);
                    mEmailEditText.setError(null);
                }

			}
		};
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
			}

			handled = true;
		}

		return handled;
	}

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done presses are ignored while a request is pending. An empty email sends nothing
            // and only clears the field's error. Returning true consumes every editor action,
            // whichever branch runs.
            if (actionId == EditorInfo.IME_ACTION_DONE && !mIsSendingRequest) {
                if (NetworkChecker.isOnline(getApplicationContext())) {
                    String email = mEmailEditText.getText().toString();
                    if (!TextUtils.isEmpty(email)) {
                        sendRequest(email);
                    } else {
                        mEmailEditText.setError(null);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please connect to network",
                            Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }
    };
}
