/*
 * Dialog button listener whose click does nothing, so the button's only effect is whatever the
 * dialog itself does.
 */
package com.lanrinex.longshot.stitch;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final StitchActivity activity;

    NoOpClickListener(StitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //nothing
    }
}
