/*
 * Negative-button listener of the reset dialog built in StitchAdapter; a click changes nothing and
 * leaves the part as it was.
 */
package com.lanrinex.longshot.stitch;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener {
    final StitchAdapter.StitchViewHolder holder;

    ResetCancelListener(StitchAdapter.StitchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //nothing
    }
}
