/*
 * Dialog button listener that closes the given StitchActivity by calling finish on it when the
 * button is clicked.
 */
package com.lanrinex.longshot.stitch;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final StitchActivity activity;

    FinishClickListener(StitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
