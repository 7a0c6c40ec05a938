/*
 * Handles a failed screenshot save: it clears the service's saving flag, logs the error, and ends
 * the capture with a false result.
 */
package com.lanrinex.longshot;

import android.util.Log;

class SaveErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    final CaptureService service;

    SaveErrorConsumer(CaptureService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable throwable) {
        service.isSaving = false;
        Log.e("save", throwable.toString());
        service.finishCapture(false);
    }
}
