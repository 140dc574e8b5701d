package app.client.core.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The app's message dialogs.
 */
public class DialogUtils
{

    public static void showConnectionError(Activity activity)
    {
        showMessage(activity, "Unable to connect to the server. Please check your connection and try again.");
    }

    public static void showError(Activity activity)
    {
        showMessage(activity, "Something went wrong, please try again.");
    }

    /**
     * Shows the message with an OK button; nothing when the screen is already gone (null).
     */
    public static void showMessage(Activity activity, String message)
    {
        if (activity == null)
            return;
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Asks the user to turn location on; the answer comes back to the activity's
     * onActivityResult as request 1000.
     */
    public static void requestLocationSettings(GoogleApiClient client, Activity activity)
    {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1000);
    }
}
