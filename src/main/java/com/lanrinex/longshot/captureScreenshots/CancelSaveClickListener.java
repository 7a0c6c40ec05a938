package com.lanrinex.longshot.captureScreenshots;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Stops the running save (state 5 to SaveService) and gives the list back to the user.
 */
class CancelSaveClickListener implements View.OnClickListener {
    final StitchPreviewActivity activity;

    CancelSaveClickListener(StitchPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LocalBroadcastManager.getInstance(activity.context).sendBroadcast(
                new Intent("broadcast_action_activity_to_service").putExtra("broadcast_extra_state", 5));
        activity.savingGroup.setVisibility(View.GONE);
        activity.saving = false;
    }
}
