/*
 * A click handler that dismisses the ProfileActivity's closeAppDialog and then finishes that
 * activity.
 */
package app.client.core.support;

import android.view.View;

import com.dalbenia.meridian.activity.ProfileActivity;

/**
 * "Yes" of the close-app dialog: closes the app.
 */
public class ConfirmClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public ConfirmClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish so its window is not left attached to an activity
        // being destroyed.
        activity.closeAppDialog.dismiss();
        activity.finish();
    }
}
