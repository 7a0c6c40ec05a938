package com.lanrinex.longshot.captureScreenshots;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Logs each save status and calls saveCaptures once the stream completes. An error ends
 * the save as failed (state 2) and stops the service.
 */
class SaveObserver extends io.reactivex.observers.DisposableObserver<Integer> {
  final SaveService service;
  SaveObserver(SaveService service) {
    this.service = service;
  }

  @Override
  public void onNext(Integer code) {
    // Only status 1 counts as success.
    if (code == 1) {
      Log.i("save captured", "success");
    } else {
      Log.e("save captured", "failed");
    }
  }

  @Override
  public void onError(Throwable e) {
    Log.e("save captured", "meg: " + e.getMessage());
    LocalBroadcastManager.getInstance(service.context).sendBroadcast(
        new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 2));
    service.stopSelf();
  }

  @Override
  public void onComplete() {
    service.saveCaptures();
  }
}
