/*
 * A dialog button handler that only dismisses the dialog it was pressed on, and it keeps no
 * reference to the LoginActivity passed in.
 */
package app.client.core.support;

import android.content.DialogInterface;

import com.dalbenia.meridian.activity.LoginActivity;

/**
 * Closes the "Account already exists" alert.
 */
public class AlertOkListener implements DialogInterface.OnClickListener
{

    public AlertOkListener(LoginActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
