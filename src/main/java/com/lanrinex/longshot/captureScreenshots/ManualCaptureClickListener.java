/*
 * Forwards a click on ManualCaptureOverlay's capture button to its controller's onResume.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.View;

class ManualCaptureClickListener implements View.OnClickListener {
  final ManualCaptureOverlay owner;

  ManualCaptureClickListener(ManualCaptureOverlay owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.controller.onResume();
  }
}
