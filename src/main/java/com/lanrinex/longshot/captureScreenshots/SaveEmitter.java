/*
 * Saves each entry of service.screenshotPaths in order through ImageUtils.saveCapture and emits
 * one status per path, then completes. An IOException thrown here reaches the observer's onError.
 */
package com.lanrinex.longshot.captureScreenshots;

import com.lanrinex.longshot.ImageUtils;

import java.io.IOException;

class SaveEmitter implements io.reactivex.ObservableOnSubscribe<Integer> {
  final SaveService service;
  SaveEmitter(SaveService service) {
    this.service = service;
  }

  @Override
  public void subscribe(io.reactivex.ObservableEmitter<Integer> e) throws IOException {
    for (String path : service.screenshotPaths) {
      int status = ImageUtils.saveCapture(service.context, path);
      e.onNext(status);
    }
    e.onComplete();
  }
}
