package com.lanrinex.longshot;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {

    /**
     * Shows the ad only when it has loaded. A null ad is passed when none was ever made.
     */
    public static void show(InterstitialAd interstitialAd) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
