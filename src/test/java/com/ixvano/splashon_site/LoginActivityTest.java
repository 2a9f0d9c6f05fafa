package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvano.splashon_site.data.model.ServerResponse.Login;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mActivity = Robolectric.setupActivity(LoginActivity.class);
    }

    private void typeAndLogIn(String email, String password) {
        ((EditText) mActivity.findViewById(R.id.et_email)).setText(email);
        ((EditText) mActivity.findViewById(R.id.et_password)).setText(password);
        mActivity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInOpensEventsListWithLoginPayload() throws Exception {
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
        typeAndLogIn("planner@example.com", "secret");
        StandIn.waitFor(() -> mActivity.isFinishing());

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(Login.TAG).contains("Spring Gala"));
        assertEquals("7", Authentication.getUserAuthParams(RuntimeEnvironment.getApplication()).get("user_id"));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        typeAndLogIn("planner@example.com", "wrong");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
        assertNull(Authentication.getUserAuthParams(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyPasswordSendsNothing() {
        typeAndLogIn("planner@example.com", "");
        assertEquals(View.GONE, mActivity.findViewById(R.id.loading_form).getVisibility());
    }

    @Test
    public void storedLoginGoesStraightToEventsList() {
        StandIn.logIn();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(EventsListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
