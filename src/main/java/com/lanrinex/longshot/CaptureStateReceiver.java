/*
 * Forwards capture-state broadcasts to the main activity by reading the integer extra named
 * broadcast_extra_state.
 */
package com.lanrinex.longshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CaptureStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    CaptureStateReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which falls to the default case and is ignored. States 1 and 2
        // both pass false, state 3 passes true, and any other value changes nothing.
        int state = intent.getIntExtra("broadcast_extra_state", -1);
        switch (state) {
            case 1:
                activity.handleCaptureState(false);
                break;
            case 2:
                activity.handleCaptureState(false);
                break;
            case 3:
                activity.handleCaptureState(true);
                break;
            default:
                break;
        }
    }
}
