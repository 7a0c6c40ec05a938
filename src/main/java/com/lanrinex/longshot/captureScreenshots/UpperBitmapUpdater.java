/*
 * Runnable that sets a bitmap on the upper view at the given offset and passes no offset listener,
 * unlike the initial load in ScreenshotLoader.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.graphics.Bitmap;

class UpperBitmapUpdater implements Runnable {
    final AdjustCutActivity activity;
    final Bitmap bitmap;
    final int offset;

    UpperBitmapUpdater(AdjustCutActivity activity, Bitmap bitmap, int offset) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.offset = offset;
    }

    @Override
    public void run() {
        activity.upperView.setBitmap(bitmap, offset, null);
    }
}
