/*
 * When stitching a shot fails, it still keeps the shot's path and records -999999 as its cut, the
 * marker StitchResultConsumer treats as a failed stitch. Once a stop is requested and no shots are
 * pending, it finishes with a false result.
 */
package com.lanrinex.longshot;

import android.util.Log;

class StitchErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    final CaptureService service;
    final String path;

    StitchErrorConsumer(CaptureService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.e("stitch err: " + service.shotPaths.size(), throwable.toString());
        service.pendingCount--;
        service.shotPaths.add(path);
        service.cutOffsets.add(-999999);
        if (service.stopRequested && service.pendingCount == 0) {
            service.finishCapture(false);
        }
    }
}
