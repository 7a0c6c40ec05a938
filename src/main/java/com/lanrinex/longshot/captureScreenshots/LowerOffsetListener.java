/*
 * Seam listener given to the upper view: each offset change there is mirrored into the lower view
 * through syncOffset.
 */
package com.lanrinex.longshot.captureScreenshots;

import com.lanrinex.longshot.adjustSeam.SeamOffsetListener;

class LowerOffsetListener implements SeamOffsetListener {
    final ScreenshotLoader owner;

    LowerOffsetListener(ScreenshotLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onOffsetChanged(int offset) {
        owner.activity.lowerView.syncOffset(offset);
    }
}
