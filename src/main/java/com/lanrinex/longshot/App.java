package com.lanrinex.longshot;

import android.app.Application;

/**
 * Holds the ad state that BillingEventHandler sets: 1 when ads are hidden, 2 when they are loaded.
 */
public class App extends Application {
    private int adState;

    public void setAdState(int adState) {
        this.adState = adState;
    }

    public int getAdState() {
        return adState;
    }
}
