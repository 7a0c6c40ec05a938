/*
 * Runs 500 ms after a scroll that did not reach the bottom: it clears the bottom-hit count, lets
 * the auto scroller prepare, then captures 300 ms later.
 */
package com.lanrinex.longshot;

import android.os.Handler;

class ScrollResetTask implements Runnable {
    final ScrollGestureCallback callback;

    ScrollResetTask(ScrollGestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.reachBottomCount = 0;
        callback.service.autoScroller.prepareCapture();
        new Handler().postDelayed(new DelayedCaptureTask(this), 300);
    }
}
