/*
 * Loads the two screenshots for the adjust-cut screen, decoding the files on the thread that runs
 * it and handing each bitmap to its view. Each view gets a listener that mirrors its offset
 * changes to the other view. The lower image's height restriction is stored on the activity so
 * later updates can reuse it.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class ScreenshotLoader implements Runnable {
    final AdjustCutActivity activity;
    final String upperPath;
    final String lowerPath;

    ScreenshotLoader(AdjustCutActivity activity, String upperPath, String lowerPath) {
        this.activity = activity;
        this.upperPath = upperPath;
        this.lowerPath = lowerPath;
    }

    @Override
    public void run() {
        // With no upper path, only the lower view is filled.
        if (upperPath != null) {
            Log.i("adjust offset", "upper: " + activity.getIntent().getIntExtra("upper_image_top_restriction", 0)
                    + ", lower: " + activity.getIntent().getIntExtra("lower_image_height_restriction", 0));
            Bitmap upperBitmap = BitmapFactory.decodeFile(upperPath);
            if (upperBitmap != null) {
                int topRestriction = activity.getIntent().getIntExtra("upper_image_top_restriction", 0);
                activity.upperView.setBitmap(upperBitmap, topRestriction, new LowerOffsetListener(this));
            }
        }

        Bitmap lowerBitmap = BitmapFactory.decodeFile(lowerPath);
        if (lowerBitmap == null)
            return;
        // The restriction defaults to the image's own height and is capped at it: an extra of 3000
        // on a 2400 px image becomes 2400.
        activity.lowerHeightRestriction = activity.getIntent().getIntExtra("lower_image_height_restriction", lowerBitmap.getHeight());
        // The restriction can't exceed the lower image itself
        if (activity.lowerHeightRestriction > lowerBitmap.getHeight()) {
            activity.lowerHeightRestriction = lowerBitmap.getHeight();
        }
        activity.lowerView.setBitmap(lowerBitmap, activity.lowerHeightRestriction, new UpperOffsetListener(this));
    }
}
