package com.lanrinex.longshot.captureScreenshots;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lanrinex.longshot.ImageUtils;

import java.io.IOException;

/**
 * Builds the long image at the shots' full width: shot i's rows from cutTops[i] for
 * remainHeights[i], one under the other. Emits the number of shots drawn so far, then writes the
 * image, sets outputPath and completes. Stops without writing once disposed.
 */
class CaptureSaveEmitter implements io.reactivex.ObservableOnSubscribe<Integer> {
    final SaveService service;

    CaptureSaveEmitter(SaveService service) {
        this.service = service;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Integer> e) throws IOException {
        int height = 0;
        for (int remainHeight : service.remainHeights) {
            height += remainHeight;
        }
        Bitmap longImage = null;
        Canvas canvas = null;
        int top = 0;
        for (int i = 0; i < service.screenshotPaths.size(); i++) {
            if (e.isDisposed()) {
                return;
            }
            Bitmap shot = BitmapFactory.decodeFile(service.screenshotPaths.get(i));
            if (longImage == null) {
                longImage = Bitmap.createBitmap(shot.getWidth(), height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(longImage);
            }
            int cutTop = service.cutTops.get(i);
            int remainHeight = service.remainHeights.get(i);
            canvas.drawBitmap(shot, new Rect(0, cutTop, shot.getWidth(), cutTop + remainHeight),
                    new Rect(0, top, shot.getWidth(), top + remainHeight), null);
            top += remainHeight;
            shot.recycle();
            e.onNext(i + 1);
        }
        if (e.isDisposed()) {
            return;
        }
        service.outputPath = ImageUtils.saveLongImage(longImage);
        e.onComplete();
    }
}
