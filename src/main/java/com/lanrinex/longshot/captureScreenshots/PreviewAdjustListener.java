package com.lanrinex.longshot.captureScreenshots;

import android.content.Intent;

/**
 * Opens the adjust screen for a crop; its result comes back to onActivityResult as 8964.
 */
class PreviewAdjustListener implements CropAdapter.AdjustListener {
    final StitchPreviewActivity activity;

    PreviewAdjustListener(StitchPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdjustRequested(Intent intent) {
        activity.startActivityForResult(intent, 8964);
    }
}
