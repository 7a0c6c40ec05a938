/*
 * Closes the stitch preview from a dialog button and drops unsaved edits; unlike the saving
 * variant, it sends nothing to SaveService.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.DialogInterface;

/**
 * Leaves the preview without saving.
 */
class DiscardEditClickListener implements DialogInterface.OnClickListener {
    final StitchPreviewActivity activity;

    DiscardEditClickListener(StitchPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
