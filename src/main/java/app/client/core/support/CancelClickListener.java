/*
 * A click handler that dismisses the ProfileActivity's closeAppDialog, read when clicked, and
 * leaves the activity itself open.
 */
package app.client.core.support;

import android.view.View;

import com.dalbenia.meridian.activity.ProfileActivity;

/**
 * "No" of the close-app dialog: closes the dialog.
 */
public class CancelClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public CancelClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeAppDialog.dismiss();
    }
}
