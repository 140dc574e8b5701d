/*
 * A Robolectric test of the launch path. It runs SplashActivity and checks that the intent it
 * started targets LoginActivity with From set to "FromSplash". It then opens the login screen with
 * that extra through TestSupport and checks that the screen has no action bar and that its main
 * views are bound. With no service rule in place, the login screen shows the connection error
 * alert.
 */
package com.dalbenia.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalbenia.meridian.activity.LoginActivity;
import com.dalbenia.meridian.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** No web service is up: the login screen opens bound and shows the connection error. */
    @Test
    public void launcherOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the login in onCreate, so the started intent is already queued when
        // setup returns.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("FromSplash", started.getStringExtra("From"));

        // The login is started with the extra read back from the splash's intent, which ties the
        // two screens together.
        LoginActivity login = TestSupport.startLogin(started.getStringExtra("From"));
        assertNull(login.getSupportActionBar());
        assertNotNull(login.loginButton);
        assertNotNull(login.passwordEdit);
        assertNotNull(login.branchSpinner);
        assertNotNull(login.scanTextView);
        // This is DialogUtils.showConnectionError's text, so the failed request has to reach that
        // call.
        assertEquals("Unable to connect to the server. Please check your connection and try again.",
                TestSupport.message(TestSupport.shownAlert()));
    }
}
