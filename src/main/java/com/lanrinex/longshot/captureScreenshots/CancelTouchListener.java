/*
 * Touch listener that pauses the overlay's controller when a touch lands outside its window. It
 * returns false, so it never consumes an event.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.MotionEvent;
import android.view.View;

class CancelTouchListener implements View.OnTouchListener {
    final ScrollCaptureOverlay owner;

    CancelTouchListener(ScrollCaptureOverlay owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_OUTSIDE)
            owner.controller.onPause();
        return false;
    }
}
