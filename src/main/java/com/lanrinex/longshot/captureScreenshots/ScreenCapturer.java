/*
 * Grabs screen frames through a MediaProjection. start mirrors the screen into a virtual display
 * sized to the real display metrics and backed by an RGBA_8888 ImageReader. captureBitmap turns
 * the newest frame into a Bitmap, so it needs start to have run with no release since. release
 * frees the display and the reader but leaves the projection itself alone.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.nio.Buffer;

public class ScreenCapturer {
    private Context context;
    private FrameListener frameListener;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;


    public interface FrameListener {
        void onFrameAcquired();
    }

    public ScreenCapturer(Context context, MediaProjection projection, FrameListener frameListener) {
        this.context = context;
        this.projection = projection;
        this.frameListener = frameListener;
    }

    private void setupVirtualDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealMetrics(metrics);
        // The reader survives repeated starts. Only release() clears it, so a later start builds a
        // new one. A repeated start releases the display it replaces. Two buffers let
        // acquireLatestImage drop an older frame.
        if (imageReader == null)
            imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        if (virtualDisplay != null)
            virtualDisplay.release();
        virtualDisplay = projection.createVirtualDisplay("screen_cap",
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null,
                null);
    }

    public Bitmap captureBitmap() {
        // Returns null when no new frame has arrived since the last one was acquired.
        Image image = imageReader.acquireLatestImage();
        Log.i("capture", "after acquire");
        // Fires before the null check, so the listener hears of every attempt, including ones that
        // yield no bitmap.
        frameListener.onFrameAcquired();
        if (image == null)
            return null;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // Calling rewind through Buffer binds to Buffer.rewind(), which every Android version has,
        // rather than to a ByteBuffer override.
        Buffer buffer = ((Buffer) planes[0].getBuffer()).rewind();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be padded past the pixels. With width 1080, pixel stride 4 and row stride 4352,
        // the padding is 32 bytes and the bitmap below is 1088 px wide.
        int rowPadding = rowStride - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride,
                height,
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Closing returns the buffer to the reader, which holds at most two images; the pixels
        // have already been copied.
        image.close();
        // Crops away the padding columns, leaving the true width and height.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        return bitmap;
    }

    public void start() {
        setupVirtualDisplay();
    }

    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
