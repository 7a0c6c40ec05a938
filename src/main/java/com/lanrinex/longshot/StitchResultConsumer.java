/*
 * Records the result of stitching one shot, based on the returned cut. It keeps the path and cut,
 * counts identical shots, may request a stop, and finishes successfully once the last pending
 * stitch returns after a stop request.
 */
package com.lanrinex.longshot;

import android.util.Log;
import android.widget.Toast;

class StitchResultConsumer implements io.reactivex.functions.Consumer<Integer> {
    final CaptureService service;
    final String path;

    StitchResultConsumer(CaptureService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public void accept(Integer cut) {
        Log.i("stitch complete: " + service.shotPaths.size() +
                ",cut:" + cut, "t: " + System.currentTimeMillis());
        // A positive cut or the -999999 marker keeps the shot, and the marker also flags the whole
        // stitch as failed. Example with auto scroll: cuts 120, 0, 0 store one path, and the
        // second zero in a row requests a stop.
        if (cut > 0 || cut == -999999) {
            service.shotPaths.add(path);
            service.cutOffsets.add(cut);
            service.identicalShotCount = 0;
            if (cut == -999999) {
                Log.i("stitch failed", "failed");
                service.stitchFailed = true;
            }
        } else if (cut == 0) {
            service.identicalShotCount++;
            Log.i("stitch identity shot", "count: " + service.identicalShotCount);
            if (service.isAutoScroll && service.identicalShotCount > 1) {
                Log.i("3 identity shots", "finish");
                Toast.makeText(service.context, R.string.auto_scroll_reach_bottom, Toast.LENGTH_LONG).show();
                service.stopRequested = true;
            }
        } else {
            // Any other negative cut is only logged; the shot is dropped and the identical count
            // is left unchanged.
            Log.i("stitch opposite", "v: " + cut);
        }
        // Every outcome counts as done, so finishing waits until the last pending stitch returns.
        service.pendingCount--;
        if (service.stopRequested && service.pendingCount == 0) {
            service.finishCapture(true);
        }
    }
}
