/*
 * Hides the manual overlay's prompt; ManualCaptureOverlay.showCaptured posts it 200 ms after
 * showing the captured text.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.View;

class HidePromptRunnable implements Runnable {
  final ManualCaptureOverlay owner;

  HidePromptRunnable(ManualCaptureOverlay owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.promptView.setVisibility(View.GONE);
  }
}
