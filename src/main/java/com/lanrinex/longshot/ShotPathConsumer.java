/*
 * Receives the path of each saved screenshot and moves the capture on. It clears the saving flag
 * and resumes the screen observer if there is one. A null path ends the capture as failed.
 * Otherwise auto scroll starts the next scroll unless a stop is requested. Manual capture stores
 * the path, while other modes send it to stitching, and a pending stop request finishes the
 * capture.
 */
package com.lanrinex.longshot;

import android.util.Log;

class ShotPathConsumer implements io.reactivex.functions.Consumer<String> {
    final CaptureService service;

    ShotPathConsumer(CaptureService service) {
        this.service = service;
    }

    @Override
    public void accept(String result) {
        service.isSaving = false;
        if (service.screenObserver != null) {
            service.screenObserver.resumeScreenshot();
        }
        if (service.screenObserver != null) {
            service.screenObserver.resumeAnimation();
        }
        if (result == null) {
            service.finishCapture(false);
        } else {
            if (service.isAutoScroll) {
                if (!service.stopRequested) {
                    service.autoScroll();
                }
            } else {
                // This applies only without auto scroll: with exactly one path stored, the next
                // shot is dropped once and counted as done, without being stored or stitched.
                if (!service.secondShotSkipped && service.shotPaths.size() == 1) {
                    Log.i("capture", "2nd shot skip");
                    service.secondShotSkipped = true;
                    service.pendingCount--;
                    if (service.stopRequested) {
                        service.finishCapture(true);
                    }
                    return;
                }
            }
            // Manual capture keeps the raw path and counts it as done here. In other modes the
            // stitch consumers lower pendingCount when the stitch returns.
            if (service.isManualCapture) {
                service.shotPaths.add(result);
                service.pendingCount--;
            } else {
                service.stitchShot(result);
            }
            if (service.stopRequested) {
                service.finishCapture(true);
            }
        }
    }
}
