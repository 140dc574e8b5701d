/*
 * Robolectric tests of ProfileActivity running against the SchoolService that the rule starts on
 * SchoolService.PORT. Each test starts the activity the way LoginActivity does: it stores the main
 * student's enrollment id in shared preferences, passes the user and enrollment ids as extras,
 * then waits for the progress dialog to close. The tests then check the sibling list and the
 * preference keys that a click writes. They also check which screen a click, a notification Type,
 * the menu or the back dialog opens, and the prefix that getDeviceId puts before each id source.
 */
package com.dalbenia.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalbenia.meridian.activity.AddSiblingsActivity;
import com.dalbenia.meridian.activity.ChangeLanguageActivity;
import com.dalbenia.meridian.activity.FeeActivity;
import com.dalbenia.meridian.activity.LoginActivity;
import com.dalbenia.meridian.activity.NavigationActivity;
import com.dalbenia.meridian.activity.NotificationsActivity;
import com.dalbenia.meridian.activity.ProfileActivity;
import com.dalbenia.meridian.activity.TransportNotificationsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Starts SchoolService before each test and stops it after. A sibling removed in one test is
     * therefore gone only from that test's server.
     */
    @Rule
    public final TestSupport.WebServiceRule service = new TestSupport.WebServiceRule();

    /**
     * getSharedPreferences returns the same instance for the same name, so values committed here
     * reach the activity, and the activity's writes ("Name", "SiblingCount" and so on) can be read
     * back here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /** Started as LoginActivity starts it after a login of the parent whose main student is mainEnrollmentId. */
    private static ProfileActivity startProfile(int userId, int mainEnrollmentId, int enrollmentId, String type) {
        // This must be stored before the activity is built. WebServiceTest checks that
        // LoginActivity writes 101 for user 501. Later calls in the same test overwrite it.
        prefs().edit().putInt("MainStudentEnrollmentId", mainEnrollmentId).commit();
        Intent intent = new Intent().putExtra("UserId", userId).putExtra("StudentEnrollmentId", enrollmentId);
        // A null type leaves the extra out entirely, which is how a plain start without a
        // notification is built.
        if (type != null) {
            intent.putExtra("Type", type);
        }
        // setup() runs the activity through create, start, resume and visible, so the web service
        // load has begun on return.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The load runs in the background. waitFor drives the main looper until the dialog hides,
        // so the list is filled before the test reads it. It fails with "timed out" after 15
        // seconds.
        TestSupport.waitFor(() -> !profile.progressDialog.isShowing());
        return profile;
    }

    private static Intent started(ProfileActivity profile) {
        // getNextStartedActivity removes the intent it returns. Each call gives the next activity
        // started, or null when none is left, which the check in
        // notificationOpensItsScreenForItsStudent relies on.
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void siblingsLanguagesAndLogoLoad() {
        // Registers Picasso's provider under this package's authority so Picasso has a context in
        // Robolectric for loading the branch logo.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalbenia.meridian.com.squareup.picasso");
        // A file: URI of a drawable in the source tree, so the logo loads from local disk. The
        // test waits until appLogo has a drawable.
        prefs().edit().putString("BranchLogo",
                new File("src/main/res/drawable/spinner_loading_imag.png").toURI().toString()).commit();
        // User 501, whose main student is 101, viewing 101, with no notification type.
        ProfileActivity profile = startProfile(501, 101, 101, null);
        assertEquals(3, profile.profileList.getAdapter().getCount());
        assertEquals("Kabir Sharma", profile.students.get(2).getName());
        // Position 0 is student 101, as the path built from that id shows.
        assertEquals("//Uploads//101.jpg", profile.students.get(0).getProfilePicPath());
        // The activity stores the sibling count it loaded.
        assertEquals(3, prefs().getInt("SiblingCount", 0));
        assertTrue(profile.languageMenuItem.isVisible());
        TestSupport.waitFor(() -> profile.appLogo.getDrawable() != null);

        // Same test and same preferences: user 503 has only student 201, so the list has one row
        // and the language item is hidden.
        ProfileActivity single = startProfile(503, 201, 201, null);
        assertEquals(1, single.profileList.getAdapter().getCount());
        assertFalse(single.languageMenuItem.isVisible());
    }

    @Test
    public void choosingAProfileStoresItAndOpensItsScreen() {
        ProfileActivity profile = startProfile(501, 101, 101, null);
        // Position 1 is Diya Sharma, enrollment 102. Her row opens NavigationActivity with every
        // menu enabled.
        shadowOf(profile.profileList).performItemClick(1);
        assertEquals(NavigationActivity.class.getName(), started(profile).getComponent().getClassName());
        assertEquals("Diya Sharma", prefs().getString("Name", null));
        // The enrollment id is stored as a String under this key, not as an int.
        assertEquals("102", prefs().getString("studentEnrollmentIdKey", null));
        assertTrue(prefs().getBoolean("IsAllMenusKey", false));

        // Position 2 (Kabir Sharma) opens FeeActivity instead. The false read with default true
        // proves that false was written, not merely left unset.
        shadowOf(profile.profileList).performItemClick(2);
        assertEquals(FeeActivity.class.getName(), started(profile).getComponent().getClassName());
        assertFalse(prefs().getBoolean("IsAllMenusKey", true));
    }

    @Test
    public void notificationOpensItsScreenForItsStudent() {
        // Columns are the Type extra, the simple name of the activity expected, and the expected
        // ToActivity extra, where null means the extra is absent. An unknown type still opens
        // NavigationActivity without ToActivity.
        String[][] routes = {
                {"Announcements", "NavigationActivity", "announcements"},
                {"Class Diary", "NavigationActivity", "classdiary"},
                {"Event", "NavigationActivity", "gallery"},
                {"Messages", "NavigationActivity", "messages"},
                {"Assignment", "NavigationActivity", "assignments"},
                {"health", "NavigationActivity", "health"},
                {"StudentConversationAlert", "NavigationActivity", "conversations"},
                {"Transport", "TransportNotificationsActivity", null},
                {"General", "NotificationsActivity", null},
                {"Student Attendance", "NotificationsActivity", null},
                {"Something else", "NavigationActivity", null},
        };
        for (String[] route : routes) {
            // The notification is for enrollment 102, not the main student 101. The stored name
            // shows that the notified student, not the main one, becomes current.
            ProfileActivity profile = startProfile(501, 101, 102, route[0]);
            Intent opened = started(profile);
            assertEquals(route[0], "com.dalbenia.meridian.activity." + route[1], opened.getComponent().getClassName());
            assertEquals(route[0], route[2], opened.getStringExtra("ToActivity"));
            assertEquals(route[0], "Diya Sharma", prefs().getString("Name", null));
            // Only "Student Attendance" carries attendance 1, and every other type reads as the
            // default 0.
            assertEquals(route[0], route[0].endsWith("Attendance") ? 1 : 0, opened.getIntExtra("attendance", 0));
            // The type is cleared once used, so a later resume does not route the same
            // notification again.
            assertNull(profile.notificationType);
        }
        // Enrollment 103 is the student whose row opens FeeActivity, so even a Messages
        // notification for them goes to the fee screen.
        ProfileActivity fee = startProfile(501, 101, 103, "Messages");
        assertEquals(FeeActivity.class.getName(), started(fee).getComponent().getClassName());
        fee.onResume(); // back from the fee screen: the list reloads without reopening it
        TestSupport.waitFor(() -> !fee.progressDialog.isShowing());
        assertNull(started(fee));
    }

    @Test
    public void removingASiblingReloadsAShorterList() {
        ProfileActivity profile = startProfile(501, 101, 101, null);
        // getView builds a fresh row for position 1 (Diya Sharma), and its remove button is
        // clicked directly, as no layout pass has attached the row.
        profile.profileList.getAdapter().getView(1, null, profile.profileList)
                .findViewById(R.id.sibling_remove).performClick();
        androidx.appcompat.app.AlertDialog removed = TestSupport.shownAlert();
        assertEquals("Sibling account removed successfully.", TestSupport.message(removed));
        // Pressing OK starts the reload, so the test waits for the progress dialog again.
        TestSupport.pressOk(removed);
        TestSupport.waitFor(() -> !profile.progressDialog.isShowing());
        assertEquals(2, profile.profileList.getAdapter().getCount());
        // Kabir Sharma moves from index 2 to index 1 once Diya Sharma is gone.
        assertEquals("Kabir Sharma", profile.students.get(1).getName());
    }

    @Test
    public void menuOpensAddAccountAndChangeLanguage() {
        ProfileActivity profile = startProfile(501, 101, 101, null);
        shadowOf(profile).clickMenuItem(R.id.action_addaccount);
        assertEquals(AddSiblingsActivity.class.getName(), started(profile).getComponent().getClassName());
        shadowOf(profile).clickMenuItem(R.id.change_language);
        assertEquals(ChangeLanguageActivity.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        ProfileActivity profile = startProfile(501, 101, 101, null);
        profile.onBackPressed();
        // Back does not finish at once; it only shows closeAppDialog.
        assertTrue(profile.closeAppDialog.isShowing());
        profile.closeAppDialog.findViewById(R.id.btn_no).performClick();
        assertFalse(profile.closeAppDialog.isShowing());
        // "No" dismisses the dialog and leaves the activity running.
        assertFalse(profile.isFinishing());

        profile.onBackPressed();
        profile.closeAppDialog.findViewById(R.id.btn_yes).performClick();
        // "Yes" on a freshly shown dialog finishes the activity.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void deviceIdTellsItsSource() {
        Application app = RuntimeEnvironment.getApplication();
        // With no phone-state access, ANDROID_ID is the source, giving prefix "02": "02" +
        // "abc123".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // TelephonyManager.getDeviceId throws without phone-state access
        assertEquals("02abc123", ProfileActivity.getDeviceId(app));
        assertEquals("02abc123", LoginActivity.getDeviceId(app));

        // Both the TelephonyManager shadow's own check and the app-level permission are set, so
        // getDeviceId returns the set value.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // The telephony device id wins over ANDROID_ID when readable, with prefix "01".
        assertEquals("01356938035643809", ProfileActivity.getDeviceId(app));
        assertEquals("01356938035643809", LoginActivity.getDeviceId(app));

        // A null telephony id falls back to ANDROID_ID again.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        assertEquals("02abc123", ProfileActivity.getDeviceId(app));
        assertEquals("02abc123", LoginActivity.getDeviceId(app));

        // With neither source available, Build.SERIAL is used with prefix "03". Both activities
        // give the same answer in every case.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("03" + Build.SERIAL, ProfileActivity.getDeviceId(app));
        assertEquals("03" + Build.SERIAL, LoginActivity.getDeviceId(app));
    }
}
