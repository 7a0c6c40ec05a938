/*
 * Last step of the scroll-reset chain: it takes the next screen capture through the service,
 * reached via the reset task and its gesture callback.
 */
package com.lanrinex.longshot;

class DelayedCaptureTask implements Runnable {
    final ScrollResetTask parent;

    DelayedCaptureTask(ScrollResetTask task) {
        parent = task;
    }

    @Override
    public void run() {
        parent.callback.service.captureScreen();
    }
}
