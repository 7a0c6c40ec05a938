/*
 * Background thread that joins all parts into one image with gray dividers between them, saves it
 * and reports through the handler. Vertical stacking needs equal widths, and side-by-side
 * placement needs equal heights. A mismatch sends widthError or heightError and stops before
 * anything is drawn. Drawing sends one index message, then a proc percentage before each part, and
 * the saved file path goes out with finish set.
 */
package com.lanrinex.longshot.stitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.model.ScreenshotPart;
import com.lanrinex.longshot.settings.StitchSettings;

import java.util.List;

public class StitchThread extends Thread {
    private final int defaultDividerWidth = 30;
    private final String threadName = "NoCalcThread";

    private List<ScreenshotPart> images;
    private Bitmap stitchedBitmap;
    private Bitmap currentBitmap;
    private boolean checkWidth;
    private Handler handler;
    private int dividerWidth;
    private Context context;

    /**
     * Settings are read once here, so changes made while the thread runs are not seen.
     */
    public StitchThread(List<ScreenshotPart> images, Handler handler, Context context) {
        this.images = images;
        this.handler = handler;
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // check mode 0: images are stacked vertically and must share the same width
        checkWidth = StitchSettings.getCheckMode(sp) == 0;
        dividerWidth = StitchSettings.getDividerWidth(sp);
    }

    private Bitmap loadRotatedBitmap(ScreenshotPart image) {
        Bitmap src = BitmapFactory.decodeFile(image.getSource());
        if (image.getRotation() == 0)
            return src;
        return ImageUtils.rotateBitmap(image.getRotation(), src);
    }

    /**
     * Width adds each later part's width plus one divider, e.g. three 1080-wide parts with a 30
     * divider give 3300; height is the first part's, which run has checked that all parts share.
     */
    private void stitchHorizontally() {
        int height = images.get(0).getOriginalHeight();
        int width = images.get(0).getOriginalWidth();
        for (int x = 1; x < images.size(); ++x) {
            width += dividerWidth;
            width += images.get(x).getOriginalWidth();
        }

        recycleBitmap(stitchedBitmap);
        stitchedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // size-2 is the index of the last seam, e.g. 0 for two parts; with a single part it is -1,
        // which the handler treats as absent.
        sendIntMessage("index", images.size() - 2);

        Canvas canvas = new Canvas(stitchedBitmap);
        int offset = 0;
        for (int i = 0; i < images.size(); ++ i) {
            sendIntMessage("proc", (offset*100)/width);

            // The previous part's bitmap is recycled before the next decode, so only one part is
            // held beside the stitched bitmap.
            recycleBitmap(currentBitmap);
            // Horizontal drawing decodes each source with its rotation applied, while
            // stitchVertically reads each part's path.
            currentBitmap = loadRotatedBitmap(images.get(i));
            canvas.drawBitmap(currentBitmap, offset, 0, null);
            // The offset advances by the stored original width, not by the decoded bitmap's width.
            offset += images.get(i).getOriginalWidth();

            if (i < images.size() - 1) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                canvas.drawRect(offset, 0, offset + dividerWidth, height, paint);
                offset += dividerWidth;
            }
        }
        recycleBitmap(currentBitmap);
    }

    private void stitchVertically() {
        // Needs at least one part, since the size starts from part 0.
        int width = images.get(0).getOriginalWidth();
        int height = images.get(0).getOriginalHeight();
        for (int x = 1; x < images.size(); ++x) {
            // E.g. three 1920-high parts with a 30 divider give 1920*3+30*2 = 5820.
            height = height + dividerWidth + images.get(x).getOriginalHeight();
        }

        recycleBitmap(stitchedBitmap);
        stitchedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        sendIntMessage("index", images.size() - 2);
        Canvas canvas = new Canvas(stitchedBitmap);
        int offset = 0;
        for (int i = 0; i < images.size(); ++ i) {
            // Share of the output already drawn before this part, e.g. offset 1950 of 5820 gives
            // 33 by integer division.
            sendIntMessage("proc", (offset*100)/height);
            recycleBitmap(currentBitmap);
            // Reads getPath, which SaveTempThread sets to its rotated temp files, with no rotation
            // applied here.
            currentBitmap = BitmapFactory.decodeFile(images.get(i).getPath());
            canvas.drawBitmap(currentBitmap, 0, offset, null);
            offset += images.get(i).getOriginalHeight();

            if (i < images.size() - 1) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                canvas.drawRect(0, offset, width, offset + dividerWidth, paint);
                offset += dividerWidth;
            }
        }
        recycleBitmap(currentBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private void sendIntMessage(String key, int value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }

    private void sendResultMessage(String key, String value) {
        Message message = new Message();
        Bundle data = new Bundle();
        // finish is set with every result, so the handler's finish branch closes its dialog and
        // appends the parts.
        data.putBoolean("finish", true);
        data.putString(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }

    private void sendBooleanMessage(String key, boolean value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putBoolean(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void run() {
        String resultPath;

        //check same size
        if (checkWidth) {
            // Neighbour comparison is enough, since equal pairs mean all widths are equal.
            for (int i = 0; i + 1 < images.size(); i++) {
                if (images.get(i).getOriginalWidth() != images.get(i+1).getOriginalWidth()) {
                    sendBooleanMessage("widthError", true);
                    return;
                }
            }
            stitchVertically();
        } else {
            for (int i = 0; i + 1 < images.size(); i++) {
                if (images.get(i).getOriginalHeight() != images.get(i + 1).getOriginalHeight()) {
                    sendBooleanMessage("heightError", true);
                    return;
                }
            }
            stitchHorizontally();
        }

        // resultPath is passed on as saveBitmap returns it, and the temp files are removed before
        // the result message goes out.
        resultPath = ImageUtils.saveBitmap(context,stitchedBitmap, null);
        recycleBitmap(stitchedBitmap);
        ImageUtils.clearTempFiles(context);
        sendResultMessage("handler_result_path", resultPath);
    }
}
