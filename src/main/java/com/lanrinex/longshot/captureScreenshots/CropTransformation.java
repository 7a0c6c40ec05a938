/*
 * Glide transformation that cuts a band given in screen pixels out of a decoded screenshot and
 * scales it to the requested output width. transform converts the band into bitmap pixels using
 * the decoded width, since Glide may downsample. equals, hashCode and updateDiskCacheKey all cover
 * the four crop values, so Glide's caches keep differently cropped results apart.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

public class CropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private static final String ID =
            "com.bumptech.glide.transformations.CropTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(com.bumptech.glide.load.Key.CHARSET);

    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    /**
     * Crops the given area; y, width and height are scaled by the bitmap's width over width.
     */
    public CropTransformation(int x, int y, int width, int height) {
        // Negative offsets or a zero size throw IllegalArgumentException here, when
        // onBindViewHolder builds the transformation.
        com.bumptech.glide.util.Preconditions.checkArgument(x >= 0, "x must be greater than 0.");
        com.bumptech.glide.util.Preconditions.checkArgument(y >= 0, "y must be greater than 0.");
        com.bumptech.glide.util.Preconditions.checkArgument(width > 0, "width must be greater than 0.");
        com.bumptech.glide.util.Preconditions.checkArgument(height > 0, "height must be greater than 0.");

        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform,
                       int outWidth, int outHeight) {
        // With cropWidth 1080 and a 540-wide bitmap, scale is 0.5, so y 520 and height 700 become
        // y 260 and height 350 in the bitmap. A region that runs past the bitmap's bottom makes
        // createBitmap throw IllegalArgumentException.
        float scale = toTransform.getWidth() / (float) cropWidth;
        Matrix scaleMatrix = new Matrix();
        // The same factor is used on both axes to keep the aspect ratio: an outWidth of 1080 over
        // 540 gives 2.0.
        float scaleX = outWidth / (float) toTransform.getWidth();
        scaleMatrix.setScale(scaleX, scaleX);
        return Bitmap.createBitmap(toTransform,
                cropX, (int) Math.floor(cropY * scale),
                (int) Math.floor(cropWidth * scale), (int) Math.floor(cropHeight * scale),
                scaleMatrix,
                true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String key = ID + cropX + cropY + cropWidth + cropHeight;
        messageDigest.update(key.getBytes(com.bumptech.glide.load.Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CropTransformation) {
            CropTransformation other = (CropTransformation) o;
            return cropX == other.cropX && cropY == other.cropY &&
                    cropWidth == other.cropWidth && cropHeight == other.cropHeight;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return com.bumptech.glide.util.Util.hashCode(
                com.bumptech.glide.util.Util.hashCode(
                        com.bumptech.glide.util.Util.hashCode(
                                com.bumptech.glide.util.Util.hashCode(ID.hashCode(), com.bumptech.glide.util.Util.hashCode(cropX)),
                                com.bumptech.glide.util.Util.hashCode(cropY)),
                        com.bumptech.glide.util.Util.hashCode(cropWidth)),
                com.bumptech.glide.util.Util.hashCode(cropHeight));
    }
}
