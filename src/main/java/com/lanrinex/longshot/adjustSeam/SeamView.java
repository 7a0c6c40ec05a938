package com.lanrinex.longshot.adjustSeam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one screenshot, scaled to the view width, with its cut line on the seam edge: the bottom
 * edge for the upper image (keepAbove), the top edge for the lower one. The upper and lower views
 * together show the join as it will be saved. The cut is a row of the image; rows cut away by the
 * crop's fixed edge (the restriction) are shaded.
 */
public class SeamView extends View {
    private final Paint linePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private boolean keepAbove;
    private Bitmap bitmap;
    private int restriction;
    private int cut = -1;
    private SeamOffsetListener listener;
    private float lastY;

    public SeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4);
        shadePaint.setColor(0x99000000);
    }

    /**
     * true for the upper image: it keeps the rows above its cut, and its cut can't go above the
     * restriction (its crop top). The lower image keeps the rows below, above the restriction (its
     * crop bottom).
     */
    public void setKeepAbove(boolean keepAbove) {
        this.keepAbove = keepAbove;
    }

    /**
     * May be called off the main thread: the view takes the bitmap on its own thread. The cut
     * starts where nothing is cut away: the upper image's bottom, the lower image's top.
     */
    public void setBitmap(final Bitmap bitmap, final int restriction, final SeamOffsetListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                SeamView.this.bitmap = bitmap;
                SeamView.this.restriction = restriction;
                SeamView.this.listener = listener;
                cut = keepAbove ? bitmap.getHeight() : 0;
                invalidate();
            }
        });
    }

    /**
     * The cut row, or -1 while there is no image.
     */
    public int getCut() {
        return cut;
    }

    /**
     * Moves the cut by the given rows (negative is up), within the image and the restriction.
     */
    public void moveBy(int offset) {
        move(offset);
    }

    /**
     * Moves the cut as the other view's did, without telling the listener.
     */
    public void syncOffset(int offset) {
        move(offset);
    }

    private int move(int offset) {
        if (bitmap == null) {
            return 0;
        }
        int min = keepAbove ? restriction + 1 : 0;
        int max = keepAbove ? bitmap.getHeight() : restriction - 1;
        int moved = Math.max(min, Math.min(max, cut + offset)) - cut;
        cut += moved;
        invalidate();
        return moved;
    }

    /**
     * Dragging moves the image with the finger and the other view with it, so the seam moves along
     * the page while the two images stay matched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = getWidth() / (float) bitmap.getWidth();
                // Dragging down shows rows above, so the cut moves up.
                int rows = Math.round((lastY - event.getY()) / scale);
                if (rows != 0) {
                    lastY -= rows * scale;
                    int moved = move(rows);
                    if (moved != 0 && listener != null) {
                        listener.onOffsetChanged(moved);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = getWidth() / (float) bitmap.getWidth();
        float seamY = keepAbove ? getHeight() : 0;
        float top = seamY - cut * scale;
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, top);
        canvas.drawBitmap(bitmap, matrix, null);
        if (keepAbove) {
            canvas.drawRect(0, 0, getWidth(), top + restriction * scale, shadePaint);
        } else {
            canvas.drawRect(0, top + restriction * scale, getWidth(), getHeight(), shadePaint);
        }
        canvas.drawLine(0, seamY, getWidth(), seamY, linePaint);
    }
}
