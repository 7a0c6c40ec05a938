package com.lanrinex.longshot.captureScreenshots;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Tells the screens how the save goes: 3 for each shot drawn, then 1 with the long image's path,
 * or 2 on an error. Either end stops the service.
 */
class CaptureSaveObserver extends io.reactivex.observers.DisposableObserver<Integer> {
    final SaveService service;

    CaptureSaveObserver(SaveService service) {
        this.service = service;
    }

    @Override
    public void onNext(Integer count) {
        send(new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 3));
    }

    @Override
    public void onError(Throwable e) {
        Log.e("save stitched", "failed", e);
        send(new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 2));
        service.stopSelf();
    }

    @Override
    public void onComplete() {
        send(new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 1)
                .putExtra("broadcast_extra_path", service.outputPath));
        service.stopSelf();
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
    }
}
