/*
 * A click handler for the scan dialog's OK that dismisses LoginActivity's scanDialog, which it
 * reads when clicked rather than when built.
 */
package app.client.core.support;

import android.view.View;

import com.dalbenia.meridian.activity.LoginActivity;

/**
 * Closes the scan dialog.
 */
public class ScanOkListener implements View.OnClickListener
{

    public final LoginActivity activity;

    public ScanOkListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.scanDialog.dismiss();
    }
}
