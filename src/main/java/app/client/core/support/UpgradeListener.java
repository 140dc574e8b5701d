/*
 * A dialog button handler that opens the app's Google Play details page in a viewing app. The page
 * address is built from the running package name, and the task argument is unused.
 */
package app.client.core.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalbenia.meridian.activity.LoginActivity;

/**
 * Opens this app's store page.
 */
public class UpgradeListener implements DialogInterface.OnClickListener
{

    public UpgradeListener(LoginActivity.LoginTask task)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Context context = LoginActivity.getAppContext();
        // The running package name is appended as the id parameter, so the page always matches the
        // installed build.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // The context is not the dialog's activity, so the new-task flag is needed for
        // startActivity to succeed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
