/*
 * Robolectric tests of LoginActivity's calls to the SchoolService that the rule runs for each
 * test. They cover the branch spinner filled from the service, a sign-in that stores login state
 * and starts ProfileActivity with the user and main student, and a refused sign-in that shows the
 * server's message in the activity's own alert.
 */
package com.dalbenia.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dalbenia.meridian.activity.LoginActivity;
import com.dalbenia.meridian.activity.ProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's calls to the school web service (its stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Rule
    public final TestSupport.WebServiceRule service = new TestSupport.WebServiceRule();

    @Test
    public void branchesReachTheSpinner() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        // Three entries: a "Select Branch?" prompt at position 0 followed by the two branches.
        assertEquals(3, login.branchSpinner.getCount());
        assertEquals("Select Branch?", login.branchSpinner.getItemAtPosition(0).toString());
        assertEquals("South Campus", login.branchSpinner.getItemAtPosition(2).toString());
        login.branchSpinner.setSelection(2);
        // Selecting position 2 sets selectedBranchId to 2 once the main looper has run.
        TestSupport.waitFor(() -> login.selectedBranchId == 2);
    }

    @Test
    public void loginOpensTheProfiles() {
        // Branch 1, with the username given as "an ita". The login still succeeds as user 501.
        LoginActivity login = TestSupport.signIn("FromSplash", 1, "an ita", "anita123");
        Intent profile = shadowOf(login).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(501, profile.getIntExtra("UserId", 0));
        assertEquals(101, profile.getIntExtra("StudentEnrollmentId", 0));
        SharedPreferences prefs = login.prefs;
        assertTrue(prefs.getBoolean("isloggedin", false));
        // The main student's enrollment id is stored for ProfileActivity, which reads it when it
        // is started.
        assertEquals(101, prefs.getInt("MainStudentEnrollmentId", 0));
        assertEquals("Meridian Schools", prefs.getString("OrganisationNameKey", null));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginActivity login = TestSupport.signIn("FromSplash", 1, "anita", "wrong");
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.alertDialog.isShowing());
        assertEquals("Invalid Username or Password for this branch.", login.alertText.getText().toString());
        // The OK button closes the alert dialog.
        login.okAlertButton.performClick();
        assertFalse(login.alertDialog.isShowing());
    }
}
