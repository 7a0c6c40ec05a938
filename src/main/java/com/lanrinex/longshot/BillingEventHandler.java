/*
 * Reacts to in-app billing events for the main activity, checking only whether the "remove_ads"
 * product is owned. When it is owned, after initialization or a purchase, ads are hidden and the
 * app's ad state is set to 1. When it is not owned at initialization, ads are loaded and the state
 * is set to 2. The remove-ads button is hidden exactly when the product is owned. Billing errors
 * are logged and reported to the user in a toast.
 */
package com.lanrinex.longshot;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

class BillingEventHandler implements BillingProcessor.IBillingHandler {
    final MainActivity activity;

    BillingEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Checks ownership rather than the productId passed in, so any purchase re-evaluates the
        // ad state.
        if (activity.billingProcessor.isPurchased("remove_ads")) {
            activity.setAdVisible(false);
            ((App) activity.getApplication()).setAdState(1);
        }
        activity.removeAdsButton.setVisibility(activity.billingProcessor.isPurchased("remove_ads")
                ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The error can be null, so a placeholder text is logged in that case.
        Log.e("onBillingError", error != null ? error.toString() : "null error");
        Toast.makeText(activity.context, activity.getString(R.string.purchase_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        if (!activity.billingProcessor.isPurchased("remove_ads")) {
            activity.loadAds();
            ((App) activity.getApplication()).setAdState(2);
        } else {
            activity.setAdVisible(false);
            ((App) activity.getApplication()).setAdState(1);
        }
        activity.removeAdsButton.setVisibility(activity.billingProcessor.isPurchased("remove_ads")
                ? View.GONE : View.VISIBLE);
        Log.i("onBillingInitialized", "state:" + ((App) activity.getApplication()).getAdState());
    }
}
