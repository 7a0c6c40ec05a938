/*
 * Forwards a click on ManualCaptureOverlay's finish button to its controller's onDone.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final ManualCaptureOverlay owner;

  FinishClickListener(ManualCaptureOverlay owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.controller.onDone();
  }
}
