/*
 * Seam listener given to the lower view: each offset change there is mirrored into the upper view
 * through syncOffset.
 */
package com.lanrinex.longshot.captureScreenshots;

import com.lanrinex.longshot.adjustSeam.SeamOffsetListener;

class UpperOffsetListener implements SeamOffsetListener {
    final ScreenshotLoader owner;

    UpperOffsetListener(ScreenshotLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onOffsetChanged(int offset) {
        owner.activity.upperView.syncOffset(offset);
    }
}
