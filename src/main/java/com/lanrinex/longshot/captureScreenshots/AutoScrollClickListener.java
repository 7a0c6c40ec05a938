/*
 * Click handler for the strip above the red line: it logs the tap and reports the session as done
 * through the overlay's callback.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.util.Log;
import android.view.View;

class AutoScrollClickListener implements View.OnClickListener {
    final AutoScrollOverlay overlay;

    AutoScrollClickListener(AutoScrollOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        Log.i("auto scroll", "done");
        overlay.callback.onDone();
    }
}
