package com.lanrinex.longshot.captureScreenshots;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a capture step on the main thread every 100 ms, from start until stop. What a step does
 * is up to the callback.
 */
public class CaptureStepNotifier implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;

    public interface Callback {
        void onStep();
    }

    public CaptureStepNotifier(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.onStep();
        handler.postDelayed(this, 100);
    }
}
