package com.lanrinex.longshot;

/**
 * Takes the last shot after a stop. Each step after the stop posts one; captureScreen lets only
 * the first through.
 */
class FinalShotTask implements Runnable {
    final AutoScrollStepCallback callback;

    FinalShotTask(AutoScrollStepCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.captureScreen();
    }
}
