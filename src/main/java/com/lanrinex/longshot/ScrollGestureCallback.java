/*
 * Follows each auto-scroll gesture sent through the accessibility service. A cancelled gesture
 * only sets the stop request. A completed one asks the bottom detector whether the page is at its
 * bottom. On the first bottom hit, scrolling is tried once more; on the second, the user is told
 * and the capture is finished successfully. Otherwise the reset-and-capture chain starts after 500
 * ms.
 */
package com.lanrinex.longshot;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

class ScrollGestureCallback extends AccessibilityService.GestureResultCallback {
    final CaptureService service;

    ScrollGestureCallback(CaptureService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCancelled(GestureDescription gestureDescription) {
        super.onCancelled(gestureDescription);
        Log.i("autoScroll", "onCancelled");
        service.stopRequested = true;
    }

    @Override
    public void onCompleted(GestureDescription gestureDescription) {
        Log.i("autoScroll", "onCompleted");
        if (service.bottomDetector.isAtBottom()) {
            service.reachBottomCount++;
            Log.i("CapSrv - autoScroll", "reach bottom: " + service.reachBottomCount);
            // Example: a count of 1 retries and a count of 2 stops. The count returns to 0 only in
            // ScrollResetTask, which runs after a non-bottom completion, so the two hits must be
            // consecutive.
            if (service.reachBottomCount < 2) {
                service.autoScroll();
            } else {
                Toast.makeText(service.context, R.string.auto_scroll_reach_bottom, Toast.LENGTH_LONG).show();
                service.stopRequested = true;
                service.finishCapture(true);
            }
        } else {
            new Handler().postDelayed(new ScrollResetTask(this), 500);
        }
        // The update runs after the check on every completion, including the path that finishes
        // the capture.
        service.bottomDetector.update();
    }
}
