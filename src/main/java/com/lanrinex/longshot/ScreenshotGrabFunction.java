/*
 * Maps each tick of a Long stream to a bitmap newly captured by the service's screen grabber; the
 * tick value itself is not used.
 */
package com.lanrinex.longshot;

import android.graphics.Bitmap;

class ScreenshotGrabFunction implements io.reactivex.functions.Function<Long, Bitmap> {
    final CaptureService service;

    ScreenshotGrabFunction(CaptureService service) {
        this.service = service;
    }

    @Override
    public Bitmap apply(Long time) {
        return service.screenGrabber.captureBitmap();
    }
}
