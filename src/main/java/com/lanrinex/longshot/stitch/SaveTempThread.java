/*
 * Background pass that first checks that every part has the same original height. It then decodes
 * each part rotated by 90 degrees, saves it as a temp image and stores that file as the part's
 * path. Progress and outcome reach the handler as Bundle messages: an index for each part and then
 * finish, or a lone heightError if the heights differ.
 */
package com.lanrinex.longshot.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.model.ScreenshotPart;

import java.util.List;

public class SaveTempThread extends Thread {

    private List<ScreenshotPart> images;
    private Bitmap bitmap;
    private Handler handler;
    private Context context;

    public SaveTempThread(List<ScreenshotPart> images, Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        this.images = images;
    }

    /**
     * Decodes the part's source and rotates it only when its rotation is non-zero.
     */
    Bitmap loadRotatedBitmap(ScreenshotPart image) {
        Bitmap src = BitmapFactory.decodeFile(image.getSource());
        if (image.getRotation() == 0)
            return src;
        return ImageUtils.rotateBitmap(image.getRotation(), src);
    }

    void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    void sendIntMessage(String key, int value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }

    void sendBooleanMessage(String key, boolean value) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putBoolean(key, value);
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void run() {
        String tempPath;
        //check height
        for (int i = 0; i + 1 < images.size(); i++) {
            // Comparing neighbours is enough, since equal pairs mean all heights are equal; on the
            // first mismatch nothing has been written yet.
            if (images.get(i).getOriginalHeight() != images.get(i+1).getOriginalHeight()) {
                sendBooleanMessage("heightError", true);
                return;
            }
        }

        for (int i = 0; i < images.size(); i++) {
            // Rotation is set before loading so loadRotatedBitmap rotates each part; the rotated
            // temp file then becomes the part's path.
            images.get(i).setRotation(90);
            bitmap = loadRotatedBitmap(images.get(i));
            tempPath = ImageUtils.saveBitmap(context, bitmap, "longshot_temp");
            images.get(i).setPath(tempPath);
            recycleBitmap(bitmap);
            sendIntMessage("index", i);
        }

        sendBooleanMessage("finish", true);
    }
}
