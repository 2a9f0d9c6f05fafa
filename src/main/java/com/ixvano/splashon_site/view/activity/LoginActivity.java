/*
 * Signs a user in with email and password, or goes straight to the events list when auth params
 * are already stored. The Done key and the login button both call sendLoginRequest, which posts
 * the credentials through the shared Volley queue. mIsSendingRequest blocks a second request while
 * one is in flight, and both listeners clear it. A successful reply that holds a user saves the
 * user, logs an analytics event and opens the events list with the login data as a JSON extra.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.ServerResponse.Login;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.data.model.User;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    protected static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set in sendLoginRequest and cleared in both response listeners; while true, both the Done
     * key and the button do nothing.
     */
    protected boolean mIsSendingRequest = false;
    private EditText mETEmail;
    private EditText mETPassword;
    private RelativeLayout mLoadingForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // In this branch no views are looked up or given listeners; the activity only forwards and
        // finishes.
        if(Authentication.getUserAuthParams(getApplicationContext()) != null){
            Intent intent = new Intent(getApplicationContext(), EventsListActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            mETPassword = (EditText) findViewById(R.id.et_password);
            mETEmail = (EditText) findViewById(R.id.et_email);
            mLoadingForm = (RelativeLayout) findViewById(R.id.loading_form);

            mETPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mETPassword.setOnEditorActionListener(mOnEditorActionListener);
            findViewById(R.id.btn_login).setOnClickListener(mLoginOnClickListener);
            findViewById(R.id.btn_forgotten_password).setOnClickListener(mForgotPasswordClickListener);

            mLoadingForm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Returns true for every action, so the Done key is never passed on to default handling. The
     * network check is made only here; the button path skips it.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE && !mIsSendingRequest) {
                if(NetworkChecker.isOnline(LoginActivity.this)){
                    sendLoginRequest();
                }
                else{
                    Toast.makeText(LoginActivity.this, "Please connect to network", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    /**
     * Returns without any message when either field is empty or a request is already in flight.
     */
    private void sendLoginRequest() {
        String password = mETPassword.getText().toString();
        String email = mETEmail.getText().toString();
        if(TextUtils.isEmpty(email) || TextUtils.isEmpty(password) ||
                mIsSendingRequest) return;
        mIsSendingRequest = true;
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        Type responseType = new TypeToken<ServerResponse<Login>>(){}.getType();

        Log.v(TAG, "url: " + Urls.Url.LOGIN.url);
        GsonRequest<ServerResponse<Login>> loginRequest = new GsonRequest<>(
                getApplicationContext(), Urls.Url.LOGIN, responseType, params,
                createMyReqSuccessListener(), createMyReqErrorListener());
        queue.add(loginRequest);
        // Shown after the request is queued, and hidden again by both listeners.
        mLoadingForm.setVisibility(View.VISIBLE);
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mETPassword.getWindowToken(), 0);
    }

    /**
     * Every Volley error, network failures included, is reported to the user as invalid
     * credentials.
     */
    protected Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsSendingRequest = false;
                Log.v(TAG, "error: " + error.getLocalizedMessage());
                Toast.makeText(LoginActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                mLoadingForm.setVisibility(View.GONE);
            }
        };
    }

    protected Response.Listener<ServerResponse<Login>> createMyReqSuccessListener() {
        return new Response.Listener<ServerResponse<Login>>() {
            @Override
            public void onResponse(ServerResponse<Login> response) {
                // Cleared first, and the form shown again, so the user can try again whatever the
                // response holds.
                mIsSendingRequest = false;
                mLoadingForm.setVisibility(View.GONE);
                Log.v(TAG, "response status: " + response.responseStatus);
                // A non-success status returns here with no message shown.
                if(!response.responseStatus.equalsIgnoreCase("success")) return;

                User user = response.data.user;
                if(user != null) {
                    try {
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        JSONObject props = new JSONObject();
                        props.put("user_id", user.id);
                        props.put("user_email", user.email);
                        props.put("android_app_version", version);
                        mMixpanel.track("Login", props);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    Authentication.saveUser(LoginActivity.this, user);
                    // The login screen closes before the events list starts, so back from that
                    // list does not come back here.
                    finish();
                    Intent intent = new Intent(LoginActivity.this, EventsListActivity.class);

                    Gson gson = new Gson();
                    // The whole Login payload goes along as JSON under Login.TAG.
                    intent.putExtra(Login.TAG, gson.toJson(response.data));
                    startActivity(intent);
                }
                else {
                    // A success status without a user shows the status text as a toast.
                    Toast.makeText(LoginActivity.this, response.responseStatus, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    private View.OnClickListener mForgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
        }
    };

    private View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendLoginRequest();
        }
    };
}
