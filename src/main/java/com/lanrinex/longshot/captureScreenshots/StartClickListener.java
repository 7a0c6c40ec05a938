/*
 * Click handler on the scroll capture overlay that reports done to the overlay's controller.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final ScrollCaptureOverlay owner;

    StartClickListener(ScrollCaptureOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.controller.onDone();
    }
}
