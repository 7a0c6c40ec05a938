/*
 * Dialog button handler that ignores the click, so the dialog's default dismissal is the only
 * effect of pressing that button.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final AdjustCutActivity activity;

    NoOpDialogListener(AdjustCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No Op
    }
}
