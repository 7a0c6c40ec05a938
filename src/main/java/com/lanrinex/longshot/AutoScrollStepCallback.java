/*
 * Decides what follows each capture step, using the capture service's flags. Alternate mode
 * captures again. A running capture either scrolls or keeps observing the screen. A stop request
 * outside manual capture schedules one final shot after 200 ms.
 */
package com.lanrinex.longshot;

import android.os.Handler;

import com.lanrinex.longshot.captureScreenshots.CaptureStepNotifier;

class AutoScrollStepCallback implements CaptureStepNotifier.Callback {
    final CaptureService service;

    AutoScrollStepCallback(CaptureService service) {
        this.service = service;
    }

    @Override
    public void onStep() {
        // Once the capture is finished, any later step notification is ignored.
        if (service.isFinished) {
            return;
        }
        // Alternate mode returns before the stop check, so it keeps capturing until the service is
        // finished.
        if (service.isAltCaptureMode) {
            service.altCapture.capture();
            return;
        }

        if (!service.stopRequested) {
            if (service.isAutoScroll) {
                service.autoScroller.scroll();
            } else {
                service.screenObserver.observe();
            }
        } else if (!service.isManualCapture) {
            // wait a little before the last shot
            new Handler().postDelayed(new FinalShotTask(this), 200);
        }
    }
}
