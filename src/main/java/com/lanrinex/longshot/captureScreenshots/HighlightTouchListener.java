/*
 * Touch listener for the scroll capture overlay's blocker. A press tints it translucent red and
 * defers any hide; lifting or cancelling clears the tint and, if a hide was requested during the
 * press, performs it then.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.lanrinex.longshot.R;

class HighlightTouchListener implements View.OnTouchListener {
    final ScrollCaptureOverlay owner;

    HighlightTouchListener(ScrollCaptureOverlay owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the later UP or CANCEL arrives here.
                owner.hideDeferred = true;
                owner.touchBlocker.setBackgroundColor(ContextCompat.getColor(owner.context, R.color.red_trans));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                owner.hideDeferred = false;
                owner.touchBlocker.setBackgroundColor(ContextCompat.getColor(owner.context, android.R.color.transparent));
                if (owner.hidePending) {
                    // Cleared before hideBlocker so the deferred hide runs only once.
                    owner.hidePending = false;
                    owner.hideBlocker();
                }
                return true;
            default:
                return false;
        }
    }
}
