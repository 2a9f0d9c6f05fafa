/*
 * Shows a frameless login form that sends the typed email and password through the application's
 * shared Volley queue. On a reply whose status is success and which carries a user, it saves that
 * user, finishes the host activity and opens the events list with the login data as JSON.
 * mIsSendingRequest blocks duplicate submissions: sendLoginRequest sets it and both response
 * listeners clear it. While a request is in flight the form is hidden behind a loading view, and
 * the Back key closes the whole host activity rather than just the dialog.
 */
package com.ixvano.splashon_site.view.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.activity.ForgotPasswordActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends DialogFragment {

    protected static final String TAG = LoginDialog.class.getSimpleName();
    /**
     * Set once a request is queued and cleared at the start of either listener. While it is true,
     * neither the Done key nor the login button can send a second request.
     */
    protected boolean mIsSendingRequest = false;

    private EditText mETEmail;
    private EditText mETPassword;

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the password field's Done action sends. Unlike the login button, this path
            // checks connectivity first and shows a toast when offline.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!mIsSendingRequest) {
                    if (NetworkChecker.isOnline(getActivity())) {
                        sendLoginRequest();
                    } else {
                        Toast.makeText(getActivity(), "Please connect to network", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Returning true consumes every editor action, not only Done, so the keyboard's
            // default handling never runs for this field.
            return true;
        }
    };

    private RelativeLayout mLoadingForm;
    private View.OnClickListener mForgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
        }
    };
    private View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendLoginRequest();
        }
    };
    private LinearLayout mLoginForm;

    public static LoginDialog newInstance() {
        LoginDialog dialog = new LoginDialog();
        // Style and theme are set here, before the dialog is created, because they only affect
        // dialogs built after the call.
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FloatingDialog);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);

        return initializeViews(view);
    }

    private View initializeViews(View view) {
        mETPassword = (EditText) view.findViewById(R.id.et_password);
        mETEmail = (EditText) view.findViewById(R.id.et_email);
        mLoginForm = (LinearLayout) view.findViewById(R.id.login_form);
        mLoadingForm = (RelativeLayout) view.findViewById(R.id.loading_form);

        // Gives the keyboard a Done key, which the editor listener above turns into a login
        // attempt.
        mETPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mETPassword.setOnEditorActionListener(mOnEditorActionListener);
        view.findViewById(R.id.btn_login).setOnClickListener(mLoginOnClickListener);
        view.findViewById(R.id.btn_forgotten_password).setOnClickListener(mForgotPasswordClickListener);

        // The dialog always starts on the form, with the loading view hidden.
        mLoadingForm.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // FLAG_DIM_BEHIND is set but with a dim amount of 0, so the activity behind is not
        // darkened. This runs in onStart because the dialog's window exists by then.
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back closes the host activity instead of only dismissing the dialog. Only ACTION_DOWN
        // acts, but both down and up are consumed, so the dialog's own cancel on Back never
        // happens.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Does nothing, with no message, when either field is empty or a request is already pending.
     * For example, email "a@b" with an empty password sends nothing.
     */
    private void sendLoginRequest() {
        String password = mETPassword.getText().toString();
        String email = mETEmail.getText().toString();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) &&
                !mIsSendingRequest) {
            mIsSendingRequest = true;
            RequestQueue reqQueue = BaseApplication.getInstance().getRequestQueue();
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("password", password);

            // An anonymous TypeToken subclass keeps the full generic type ServerResponse<Login>,
            // so Gson can build the nested Login data that a plain class literal would lose to
            // erasure.
            Type type = new TypeToken<ServerResponse<Login>>() {}.getType();
            Log.v(TAG, "url: " + Urls.Url.LOGIN.url);
            GsonRequest<ServerResponse<Login>> myReq = new GsonRequest<>(getActivity().getApplicationContext(), Urls.Url.LOGIN, type, params,
                    createMyReqSuccessListener(),
                    createMyReqErrorListener());

            reqQueue.add(myReq);

            // The form is swapped for the loading view only after the request is queued. Both
            // listeners swap it back.
            mLoginForm.setVisibility(View.GONE);
            mLoadingForm.setVisibility(View.VISIBLE);

            // Hides the keyboard using the password field's window token, so the loading view is
            // not covered.
            InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mETPassword.getWindowToken(), 0);
        }
    }

    /**
     * Every Volley failure, including timeouts and lost connections, is shown to the user as
     * invalid credentials.
     */
    protected Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared before the attachment check, so the flag is reset even when the reply
                // has nowhere to show.
                mIsSendingRequest = false;
                // A reply that comes after the dialog left its activity has nowhere to show.
                if (!isAdded()) return;
                Log.v(TAG, "error: " + error.getLocalizedMessage());
                Toast.makeText(LoginDialog.this.getActivity(), "Invalid credentials", Toast.LENGTH_SHORT).show();
                mLoadingForm.setVisibility(View.GONE);
                mLoginForm.setVisibility(View.VISIBLE);
            }
        };
    }

    protected Response.Listener<ServerResponse<Login>> createMyReqSuccessListener() {
        return new Response.Listener<ServerResponse<Login>>() {
            @Override
            public void onResponse(ServerResponse<Login> response) {
                mIsSendingRequest = false;
                // As in the error listener; otherwise the login form comes back, whatever the status.
                if (!isAdded()) return;
                mLoadingForm.setVisibility(View.GONE);
                mLoginForm.setVisibility(View.VISIBLE);
                Log.v(TAG, "response status: " + response.responseStatus);
                // The status is compared ignoring case. Any status other than success leaves the
                // form visible with no message.
                if (response.responseStatus.equalsIgnoreCase("success")) {
                    User user = response.data.user;
                    if (user != null) {
                        // finish() only asks for the host activity to close, so getActivity() is
                        // still usable below for building the intent and starting the events list.
                        Authentication.saveUser(getActivity(), user);
                        getActivity().finish();
                        Intent eventListIntent = new Intent(getActivity(), EventsListActivity.class);
                        Gson gson = new Gson();
                        // All of the login data travels as a JSON string under Login.TAG, for
                        // EventsListActivity to read back.
                        eventListIntent.putExtra(Login.TAG, gson.toJson(response.data));
                        startActivity(eventListIntent);
                    } else {
                        // When the status is success but no user came back, the toast shows the
                        // status text itself.
                        Toast.makeText(getActivity(), response.responseStatus, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }
}
