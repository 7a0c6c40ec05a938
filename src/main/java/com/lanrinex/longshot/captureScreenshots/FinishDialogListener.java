/*
 * Dialog button handler that closes the adjust-cut activity, whichever dialog or button index it
 * is attached to.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final AdjustCutActivity activity;

    FinishDialogListener(AdjustCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
