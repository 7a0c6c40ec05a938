/*
 * Builds the final long image on subscription. It sizes one RGB_565 bitmap from every adapter
 * part, copies each decoded part into it from top to bottom, and emits each part's index as
 * progress. It then saves the bitmap into StitchActivity.resultImagePath and ends with onComplete,
 * or with onError when saving returns null.
 */
package com.lanrinex.longshot.stitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.R;
import com.lanrinex.longshot.model.ScreenshotPart;

/**
 * Rx observable for saving progress
 */
class SaveEmitter implements io.reactivex.ObservableOnSubscribe<Integer> {

    final StitchActivity activity;

    SaveEmitter(StitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Integer> e) {
        BitmapFactory.Options options;
        int width = 0;
        int height = 0;
        // The first pass reads only bounds: width ends as the last part's width and height is the
        // sum, e.g. 1080x1920 and 1080x800 give 1080x2720.
        for (ScreenshotPart screenshotPart : activity.stitchAdapter.getImages()) {
            options = ImageUtils.readImageBounds(screenshotPart.getSource());
            width = options.outWidth;
            height += options.outHeight;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int offset = 0;
        for (int i = 0; i < activity.stitchAdapter.getImages().size(); i++) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap source = BitmapFactory.decodeFile(
                    activity.stitchAdapter.getImages().get(i).getSource(), options);

            int w = options.outWidth;
            int h = options.outHeight;
            // Each part goes through an int array of w*h pixels, and it must be no wider than
            // width or setPixels throws.
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            // Copies the rows into column 0 at the current offset, a row of the part at a time.
            bitmap.setPixels(pixels, 0, w, 0, offset, options.outWidth, options.outHeight);
            offset += options.outHeight;
            e.onNext(i);
        }
        activity.resultImagePath = ImageUtils.saveBitmap(activity, bitmap, null);
        if (activity.resultImagePath != null) {
        }

        if (activity.resultImagePath == null) {
            e.onError(new Throwable(activity.getString(R.string.save_failed)));
        } else {
            // Temp files are cleared only after a successful save.
            ImageUtils.clearTempFiles(activity);
            e.onComplete();
        }
    }
}
