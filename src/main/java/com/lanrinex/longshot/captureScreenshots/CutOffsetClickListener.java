/*
 * One click handler serves the eight nudge buttons of the adjust-cut screen. The top group moves
 * the upper view and the bottom group moves the lower view, by 1 or 10 px, negative for up and
 * positive for down. Any other view id reaches default and does nothing.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.view.View;

import com.lanrinex.longshot.R;

class CutOffsetClickListener implements View.OnClickListener {
    final AdjustCutActivity activity;

    CutOffsetClickListener(AdjustCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by the clicked view's id.
        switch (v.getId()) {
            case R.id.btn_top_ten_px_up:
                activity.upperView.moveBy(-10);
                break;
            case R.id.btn_top_one_px_up:
                activity.upperView.moveBy(-1);
                break;
            case R.id.btn_top_one_px_down:
                activity.upperView.moveBy(1);
                break;
            case R.id.btn_top_ten_px_down:
                activity.upperView.moveBy(10);
                break;
            case R.id.btn_bottom_ten_px_up:
                activity.lowerView.moveBy(-10);
                break;
            case R.id.btn_bottom_one_px_up:
                activity.lowerView.moveBy(-1);
                break;
            case R.id.btn_bottom_one_px_down:
                activity.lowerView.moveBy(1);
                break;
            case R.id.btn_bottom_ten_px_down:
                activity.lowerView.moveBy(10);
                break;
            default:
                break;
        }
    }
}
