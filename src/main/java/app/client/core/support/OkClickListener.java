package app.client.core.support;

import android.content.DialogInterface;

import com.dalbenia.meridian.activity.ProfileActivity;

/**
 * OK of the dialog after a sibling's removal: reloads the sibling list.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

    public OkClickListener(ProfileActivity.RemoveSiblingTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((ProfileActivity) ProfileActivity.currentActivity).loadSiblings();
    }
}
