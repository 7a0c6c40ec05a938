/*
 * Turns each captured bitmap into a deferred save: the returned Single does nothing until
 * subscribed, then saves through the emitter using the service's context.
 */
package com.lanrinex.longshot;

import android.graphics.Bitmap;

class BitmapSaveMapper implements io.reactivex.functions.Function<Bitmap, io.reactivex.SingleSource<String>> {
    final CaptureService service;

    BitmapSaveMapper(CaptureService service) {
        this.service = service;
    }

    @Override
    public io.reactivex.SingleSource<String> apply(Bitmap bitmap) {
        return io.reactivex.Single.create(new BitmapSaveEmitter(this, bitmap));
    }
}
