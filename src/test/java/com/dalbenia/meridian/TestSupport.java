package com.dalbenia.meridian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalbenia.meridian.activity.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolservice.SchoolService;

/** Waiting for the app's background tasks, and the screens started as the app starts them. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the web service stand-in, its sample data freshly read, around each test. */
    public static class WebServiceRule extends ExternalResource {
        private SchoolService service;

        @Override
        protected void before() throws Exception {
            service = SchoolService.start(SchoolService.PORT, SchoolService.SAMPLE_DATA);
        }

        @Override
        protected void after() {
            service.stop();
        }
    }

    /**
     * Runs the main looper, its clock too, until the condition holds (background tasks and
     * Picasso post their results there).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static LoginActivity startLogin(String from) {
        Intent intent = new Intent().putExtra("From", from);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> !activity.loadingDialog.isShowing());
        return activity;
    }

    /** Starts the login screen and signs in there. */
    public static LoginActivity signIn(String from, int branchPosition, String user, String password) {
        LoginActivity activity = startLogin(from);
        submitLogin(activity, branchPosition, user, password);
        return activity;
    }

    /** Fills in the login form and clicks Login; returns once the login call has answered. */
    public static void submitLogin(LoginActivity activity, int branchPosition, String user, String password) {
        activity.branchSpinner.setSelection(branchPosition);
        activity.usernameEdit.setText(user);
        activity.passwordEdit.setText(password);
        waitFor(() -> activity.selectedBranchId == activity.branchList.get(branchPosition).getId());
        activity.loginButton.performClick();
        waitFor(() -> !activity.loadingDialog.isShowing());
    }

    /** The alert shown last, once it is showing. */
    public static AlertDialog shownAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the alert's positive button (its handler runs on the main looper). */
    public static void pressOk(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
