/*
 * A dialog button that cancels a save in progress and then closes the stitch preview.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stops the running save (state 5 to SaveService) and leaves the preview.
 */
class DiscardSavingClickListener implements DialogInterface.OnClickListener {
    final StitchPreviewActivity activity;

    DiscardSavingClickListener(StitchPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // State 5 asks SaveService to stop the save.
        LocalBroadcastManager.getInstance(activity.context).sendBroadcast(
                new Intent("broadcast_action_activity_to_service").putExtra("broadcast_extra_state", 5));
        // Saving is cleared before finishing, so a state 2 that SaveStateReceiver still gets from
        // the stopped save shows no failure toast.
        activity.saving = false;
        activity.finish();
    }
}
