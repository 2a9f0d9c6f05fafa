/*
 * Robolectric tests of the login screen, the forgot-password screen and the login dialog, each run
 * against the API server that StandIn starts or resets before the test. Most tests act by typing
 * into the form and clicking, then call StandIn.waitFor, which runs the main looper until the
 * reply has been handled and the screen has changed. Some tests call StandIn.refuseCalls partway
 * through, so the same form then meets a server that turns every call down. Saved credentials,
 * read through Authentication, show whether a login took effect.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.ixvano.splashon_site.data.model.ServerResponse.Login;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.activity.ForgotPasswordActivity;
import com.ixvano.splashon_site.view.activity.LoginActivity;
import com.ixvano.splashon_site.view.dialog.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built fresh by setUp for each test; tests that must destroy or relaunch a screen build their
     * own instance and leave this one alone.
     */
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so a refusing server left by an earlier test is shut
        // down and the API server answers from reset data when the screen makes its first call.
        StandIn.start();
        mActivity = Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Fills both fields and clicks without waiting; the reply comes later on the main looper, so
     * callers wait for its effect themselves.
     */
    private void typeAndLogIn(String email, String password) {
        ((EditText) mActivity.findViewById(R.id.et_email)).setText(email);
        ((EditText) mActivity.findViewById(R.id.et_password)).setText(password);
        mActivity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherIsTheLoginForm() {
        // The manifest's launcher entry for the app package must resolve to LoginActivity.
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("E-mail", ((EditText) mActivity.findViewById(R.id.et_email)).getHint().toString());
        assertEquals("Password", ((EditText) mActivity.findViewById(R.id.et_password)).getHint().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void logInOpensEventsListWithLoginPayload() throws Exception {
        // The loading form starts hidden, so any later change to it comes from the click.
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
        typeAndLogIn("planner@example.com", "secret");
        // The screen finishing marks that the successful reply has been handled and the next
        // screen started.
        StandIn.waitFor(() -> mActivity.isFinishing());

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), next.getComponent().getClassName());
        // The extra under Login.TAG carries the login reply as text, so the seeded event title
        // appears in it.
        assertTrue(next.getStringExtra(Login.TAG).contains("Spring Gala"));
        // User id "7" is the id StandIn.logIn also stores, so the saved credentials came from this
        // reply.
        assertEquals("7", Authentication.getUserAuthParams(RuntimeEnvironment.getApplication()).get("user_id"));
    }

    @Test
    public void wrongPasswordOrARefusedLoginBringsTheFormBack() throws Exception {
        typeAndLogIn("planner@example.com", "wrong");
        // A rejected login leaves the screen open, so the test waits for the toast instead of for
        // finishing.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
        // No credentials are kept after a failed login.
        assertNull(Authentication.getUserAuthParams(RuntimeEnvironment.getApplication()));

        // From here every call gets a status "error" reply from a server on the same port.
        StandIn.refuseCalls();
        typeAndLogIn("planner@example.com", "secret");
        // The loading form appears as soon as the button is clicked, before any reply arrives.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.loading_form).getVisibility());
        // After the refusal the loading form is hidden again and the screen stays open.
        StandIn.waitFor(() -> mActivity.findViewById(R.id.loading_form).getVisibility() == View.GONE);
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        typeAndLogIn("planner@example.com", "");
        // Checked right after the click: an empty password never brings up the loading form.
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
    }

    @Test
    public void storedLoginGoesStraightToEventsList() {
        // Credentials are stored before launch, so the new instance finishes at once and starts
        // the events list without showing the form.
        StandIn.logIn();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(EventsListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordLinkSendsKnownAddressAndCloses() throws Exception {
        mActivity.findViewById(R.id.btn_forgotten_password).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        // The intent the link started is used to build the screen, so whatever the link put into
        // it reaches ForgotPasswordActivity.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

        EditText email = (EditText) forgot.findViewById(R.id.et_email);
        email.setText("planner@example.com");
        // The Done action on the keyboard sends the address; no button is clicked.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.waitFor(() -> forgot.isFinishing());
        assertEquals("Please check your email to reset the password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordForUnknownAddressShowsAlertUntilOk() throws Exception {
        // Opened on its own, without an intent from the login screen.
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        View alert = forgot.findViewById(R.id.rlForgotPasswordAlert);
        EditText email = (EditText) forgot.findViewById(R.id.et_email);
        email.setText("nobody@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server's answer for an unknown address makes the alert visible.
        StandIn.waitFor(() -> alert.getVisibility() == View.VISIBLE);

        forgot.findViewById(R.id.btnok).performClick();
        assertEquals(View.GONE, alert.getVisibility());
        // Pressing OK only hides the alert; the screen stays open for another try.
        assertTrue(!forgot.isFinishing());
    }

    /**
     * Shows the dialog on the activity's framework FragmentManager, fills it in and clicks login,
     * returning the dialog so callers can read its views.
     */
    private static LoginDialog logInThroughTheDialog(Activity activity, String password) {
        LoginDialog.newInstance().show(activity.getFragmentManager(), "login");
        // show() commits the fragment later, so without running the looper findFragmentByTag
        // returns null and the dialog has no view yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LoginDialog login = (LoginDialog) activity.getFragmentManager().findFragmentByTag("login");
        ((EditText) login.getView().findViewById(R.id.et_email)).setText("planner@example.com");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText(password);
        login.getView().findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginDialogLogsInLikeTheLoginScreen() throws Exception {
        View dialog = logInThroughTheDialog(mActivity, "secret").getView();
        // Right after the click the login form is hidden while the request runs.
        assertEquals(View.GONE, dialog.findViewById(R.id.login_form).getVisibility());
        StandIn.waitFor(() -> mActivity.isFinishing());

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra(Login.TAG));
        assertNotNull(Authentication.getUserAuthParams(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginDialogComesBackAfterARefusalAndIgnoresAReplyAfterBack() throws Exception {
        // A separate host, so it can be destroyed without touching mActivity.
        ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginDialog login = logInThroughTheDialog(host.get(), "wrong");
        // An array, so the listener lambda can set it.
        boolean[] finished = {false};
        // Volley reports REQUEST_FINISHED once the request is done, which lets the test wait for a
        // reply even though no screen remains to show it.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished[0] = true;
        });
        // Back on the dialog finishes the host activity while the request is still running.
        login.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.get().isFinishing());
        // The host is destroyed before the reply arrives; no toast afterwards shows that the late
        // reply was ignored.
        host.pause().stop().destroy();
        StandIn.waitFor(() -> finished[0]);
        assertNull(ShadowToast.getLatestToast());

        StandIn.refuseCalls();
        View dialog = logInThroughTheDialog(mActivity, "secret").getView();
        // After the refusal the login form comes back and the loading form is hidden again.
        StandIn.waitFor(() -> dialog.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_form).getVisibility());
        assertFalse(mActivity.isFinishing());
    }
}
