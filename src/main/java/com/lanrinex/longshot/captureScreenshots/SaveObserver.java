package com.lanrinex.longshot.captureScreenshots;

import android.util.Log;

/**
 * Logs each save status and calls saveCaptures again once the stream completes.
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
  }

  @Override
  public void onComplete() {
    service.saveCaptures();
  }
}
