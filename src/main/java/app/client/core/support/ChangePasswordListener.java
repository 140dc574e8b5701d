/*
 * A dialog button handler that opens ForgotPasswordActivity, and it ignores the task given to its
 * constructor.
 */
package app.client.core.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalbenia.meridian.activity.ForgotPasswordActivity;
import com.dalbenia.meridian.activity.LoginActivity;

/**
 * Leads to the password screen.
 */
public class ChangePasswordListener implements DialogInterface.OnClickListener
{

    public ChangePasswordListener(LoginActivity.LoginTask task)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The context comes from LoginActivity rather than from the dialog's activity.
        Context context = LoginActivity.getAppContext();
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
