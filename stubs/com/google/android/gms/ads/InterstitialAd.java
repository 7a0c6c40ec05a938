// Stands in for the ad network's library (play-services-ads), which is not served here.
package com.google.android.gms.ads;

/**
 * An interstitial that is never loaded: there is no ad network to load it from.
 */
public final class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
