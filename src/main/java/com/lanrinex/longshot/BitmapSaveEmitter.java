/*
 * Saves one captured bitmap when subscribed and emits the saved path.
 */
package com.lanrinex.longshot;

import android.graphics.Bitmap;

class BitmapSaveEmitter implements io.reactivex.SingleOnSubscribe<String> {
    final BitmapSaveMapper mapper;
    final Bitmap bitmap;

    BitmapSaveEmitter(BitmapSaveMapper mapper, Bitmap bitmap) {
        this.mapper = mapper;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(io.reactivex.SingleEmitter<String> emitter) {
        try {
            emitter.onSuccess(ImageUtils.saveBitmap(mapper.service.context, bitmap));
            // The bitmap is recycled only after a successful save and emit; on an exception it is
            // left unrecycled and the error is passed on.
            bitmap.recycle();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
