/*
 * Runnable that replaces the lower view's bitmap, reusing the activity's current lower height
 * restriction and passing no offset listener.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.graphics.Bitmap;

class BitmapUpdater implements Runnable {
    final AdjustCutActivity activity;
    final Bitmap bitmap;

    BitmapUpdater(AdjustCutActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.lowerView.setBitmap(bitmap, activity.lowerHeightRestriction, null);
    }
}
