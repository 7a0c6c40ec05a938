/*
 * Shows the activity's ad area when an ad loads and hides it when loading fails, whatever the
 * error code.
 */
package com.lanrinex.longshot;

import com.google.android.gms.ads.AdListener;

class AdStatusListener extends AdListener {
    final MainActivity activity;

    AdStatusListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        activity.setAdVisible(false);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        activity.setAdVisible(true);
    }
}
