/*
 * Robolectric tests of LoginActivity and the dialogs and screens it leads to, with a
 * TestSupport.WebServiceRule around every test. Tests drive the activity through its public views
 * and fields, or call onActivityResult and onRequestPermissionsResult directly. They check toasts,
 * alerts, preferences and the intents started. The paths covered are the input checks, upgrade,
 * password change, remember-me, a duplicate account, the forgot links, camera permission and the
 * scanner, each kind of scan result, and no network.
 */
package com.dalbenia.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;

import com.dalbenia.meridian.activity.ForgotPasswordActivity;
import com.dalbenia.meridian.activity.ForgotUsernameActivity;
import com.dalbenia.meridian.activity.LoginActivity;
import com.dalbenia.meridian.activity.MCBScannerActivity;
import com.dalbenia.meridian.activity.ParentDetailsSelectionForLoginActivity;
import com.dalbenia.meridian.activity.WebViewActivity;
import com.dalbenia.meridian.utils.SmartTextView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set up around every test in this class, whereas LauncherTest has no such rule and gets the
     * connection error.
     */
    @Rule
    public final TestSupport.WebServiceRule service = new TestSupport.WebServiceRule();

    /**
     * Pops the next intent the login started and returns its class name, so it throws
     * NullPointerException when nothing was started and thereby also checks that something was.
     */
    private static String started(LoginActivity login) {
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void checksBeforeLogin() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        login.usernameEdit.setText("anita");
        login.passwordEdit.setText("anita123");
        login.loginButton.performClick();
        assertEquals("Select Branch", ShadowToast.getTextOfLatestToast());

        // The branch id is taken up after the selection callback runs, so the test waits for
        // selectedBranchId to be 1 before going on.
        login.branchSpinner.setSelection(1);
        TestSupport.waitFor(() -> login.selectedBranchId == 1);
        // A user name of spaces only counts as empty, so the input is trimmed before the check.
        login.usernameEdit.setText("  ");
        login.loginButton.performClick();
        assertEquals("Enter Username", ShadowToast.getTextOfLatestToast());

        login.usernameEdit.setText("anita");
        // A single space fails the same way for the password.
        login.passwordEdit.setText(" ");
        login.loginButton.performClick();
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.loadingDialog.isShowing());
    }

    @Test
    public void olderVersionLeadsToTheStorePage() {
        // Lowering the installed versionName to "0.9" makes the same sign-in show the upgrade
        // alert.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dalbenia.meridian").versionName = "0.9";
        LoginActivity login = TestSupport.signIn("FromSplash", 1, "anita", "anita123");
        AlertDialog upgrade = TestSupport.shownAlert();
        assertEquals("There is newer version of this application available, click OK to upgrade now?",
                TestSupport.message(upgrade));
        // OK goes through UpgradeListener, which starts the store page from the application
        // context.
        TestSupport.pressOk(upgrade);
        // Because the start comes from the application context, the intent is read from the
        // application's shadow and not from the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address ends with the running package name as id.
        assertEquals("https://play.google.com/store/apps/details?id=com.dalbenia.meridian", store.getDataString());
    }

    @Test
    public void otpAccountOpensTheParentDetails() {
        LoginActivity login = TestSupport.signIn("FromSplash", 1, "ravi", "ravi123");
        Intent details = shadowOf(login).getNextStartedActivity();
        assertEquals(ParentDetailsSelectionForLoginActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Ravi Kumar", details.getStringExtra("FatherName"));
        assertEquals("latha@mail.example", details.getStringExtra("MotherEmail"));
        // UserId travels as a String while StudentEnrollmentId travels as an int, so each must be
        // read with the matching getter.
        assertEquals("502", details.getStringExtra("UserId"));
        assertEquals(104, details.getIntExtra("StudentEnrollmentId", 0));
        assertTrue(details.getBooleanExtra("MaskEmail", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordChangeLeadsToThePasswordScreen() {
        LoginActivity login = TestSupport.signIn("FromSplash", 2, "meena", "meena123");
        AlertDialog change = TestSupport.shownAlert();
        assertEquals("Dear Parent / Student, As you are a first time user we request you to set a new password for more security.",
                TestSupport.message(change));
        TestSupport.pressOk(change);
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The session is not marked signed in while the password still has to be changed.
        assertFalse(login.prefs.getBoolean("isloggedin", false));
    }

    @Test
    public void rememberMeFillsInTheNextStart() {
        LoginActivity first = TestSupport.startLogin("FromSplash");
        first.rememberMeCheckBox.setChecked(true);
        first.usernameEdit.setText("anita");
        first.passwordEdit.setText("anita123");
        // This press has no branch chosen, yet the second start still finds the fields filled in.
        first.loginButton.performClick();

        LoginActivity second = TestSupport.startLogin("FromSplash");
        assertTrue(second.rememberMeCheckBox.isChecked());
        assertEquals("anita", second.usernameEdit.getText().toString());
        assertEquals("anita123", second.passwordEdit.getText().toString());
        // Unchecking alone is enough, since the third start finds the box clear and both fields
        // empty.
        second.rememberMeCheckBox.setChecked(false);

        LoginActivity third = TestSupport.startLogin("FromSplash");
        assertFalse(third.rememberMeCheckBox.isChecked());
        assertEquals("", third.usernameEdit.getText().toString());
        assertEquals("", third.passwordEdit.getText().toString());
        third.usernameEdit.setText("anita");
        third.passwordEdit.setText("anita123");
        third.loginButton.performClick();
        assertNull(third.prefs.getString("passwordkey", null)); // kept only with remember-me
    }

    @Test
    public void signedInAccountAlreadyExists() {
        started(TestSupport.signIn("FromSplash", 1, "anita", "anita123")); // the session signed in
        LoginActivity again = TestSupport.signIn("AddAccount", 1, "anita", "anita123");
        AlertDialog exists = TestSupport.shownAlert();
        assertEquals("Account already exists!!", TestSupport.message(exists));
        // OK goes through AlertOkListener, which only dismisses the alert.
        TestSupport.pressOk(exists);
        assertFalse(exists.isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirScreens() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        login.forgotPasswordText.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), started(login));
        login.forgotUsernameText.performClick();
        assertEquals(ForgotUsernameActivity.class.getName(), started(login));
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheScanner() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        login.scanTextView.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // A denial only toasts, and the same request object is still the last one, which shows
        // that no new request followed.
        login.onRequestPermissionsResult(124, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera Permission is Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(request == shadowOf(login).getLastRequestedPermission()); // not asked again at once

        // The permission is granted in the shadow as well as in the result, and then the scanner
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(124, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MCBScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(100, scanner.requestCode);
    }

    @Test
    public void scannerHandsTheFirstCodeToTheLogin() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.scanTextView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        MCBScannerActivity scanner = Robolectric.buildActivity(MCBScannerActivity.class, opened.intent).setup().get();
        SparseArray<Barcode> codes = new SparseArray<>();
        scanner.receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
        assertFalse(scanner.isFinishing());

        // The Barcode objects are taken back out of intents made by scan, so each one holds only
        // its displayValue.
        codes.put(1, scan("https://campusportal.example/parents").getParcelableExtra("ScanValue"));
        codes.put(2, scan("https://other.example").getParcelableExtra("ScanValue"));
        scanner.receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are fed back to the login, as Android would
        // deliver them.
        login.onActivityResult(opened.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("https://campusportal.example/parents", shadowOf(login).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * Wraps a Barcode that has only displayValue set in an intent under ScanValue, the same shape
     * that MCBScannerActivity returns.
     */
    private static Intent scan(String text) {
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        return new Intent().putExtra("ScanValue", barcode);
    }

    @Test
    public void gpsScanOpensTheSchoolsPageWhenLocationIsOn() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        LocationManager location = login.getSystemService(LocationManager.class);
        String gpsScan = "https://find.example/GetSchoolsByGPS?org=@ORGID&web=@WEBURL";

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login.onActivityResult(100, CommonStatusCodes.SUCCESS, scan(gpsScan));
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://find.example/GetSchoolsByGPS?org=51&web=http://localhost:8089", web.getStringExtra("URL"));

        // With GPS off nothing is started, and the user gets a dialog and the location toast
        // instead.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login.onActivityResult(100, CommonStatusCodes.SUCCESS, scan(gpsScan));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // Play services' own error dialog
        assertEquals("Location not supported in this device", ShadowToast.getTextOfLatestToast());

        // Request 1000 is the return from the location settings screen that
        // DialogUtils.requestLocationSettings opens. The result code is ignored here: GPS off
        // gives the alert, and GPS on opens the page.
        login.onActivityResult(1000, 0, null);
        assertEquals("You should enable location to use this service.", TestSupport.message(TestSupport.shownAlert()));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login.onActivityResult(1000, 0, null);
        assertEquals(WebViewActivity.class.getName(), started(login));
    }

    @Test
    public void otherScansOpenThePortalOrShowTheText() {
        LoginActivity login = TestSupport.startLogin("FromSplash");
        login.onActivityResult(100, CommonStatusCodes.SUCCESS, scan("https://campusportal.example/parents"));
        assertEquals("https://campusportal.example/parents", shadowOf(login).getNextStartedActivity().getStringExtra("URL"));

        login.onActivityResult(100, CommonStatusCodes.SUCCESS, scan("Bus 7: call 9800000009 or see https://bus.example"));
        Dialog scanDialog = login.scanDialog;
        assertTrue(scanDialog.isShowing());
        SmartTextView text = scanDialog.findViewById(R.id.scan_data_tv);
        assertEquals("Bus 7: call 9800000009 or see https://bus.example", text.getText().toString());
        // Both links are URLSpans, the phone number as a tel: link, so counting URLSpan finds two.
        URLSpan[] links = new SpannableString(text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        scanDialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(scanDialog.isShowing());
    }

    @Test
    public void noNetworkIsTold() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.startLogin("FromSplash");
        assertEquals("Check your Network Connection", ShadowToast.getTextOfLatestToast());
    }
}
