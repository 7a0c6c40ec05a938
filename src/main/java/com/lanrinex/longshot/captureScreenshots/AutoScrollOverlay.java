/*
 * Shows auto-scroll guidance as two system overlay windows. The first is a full-screen layer that
 * ignores touches and draws a red line at 30% of the real screen height, with a prompt just below
 * it. The second is a transparent window covering the strip above the line, and a tap on it
 * reports done through the callback. The constructor adds both windows, so overlay permission must
 * already be granted, and removeViews takes them down. hideIntro and showIntro change only alpha,
 * so the layout and the tap strip stay in place.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.R;

public class AutoScrollOverlay {
    /**
     * Package-private so AutoScrollClickListener can call onDone on it.
     */
    AutoScrollCallback callback;
    private WindowManager windowManager;
    private FrameLayout overlayLayout;
    private TextView introText;
    private View redLine;
    private View touchBlocker;
    private Context context;

    public AutoScrollOverlay(Context context, AutoScrollCallback callback) {
        this.context = context;
        this.callback = callback;
        createViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createViews() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These flags let every touch pass through this layer and keep it from taking focus, so
        // the app underneath still gets the scroll gestures. TYPE_PHONE serves below Android O,
        // where TYPE_APPLICATION_OVERLAY is not available.
        WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_PHONE :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Inflated with no parent. The casts here and below expect a FrameLayout root whose direct
        // children are the red line and the prompt.
        overlayLayout = (FrameLayout) LayoutInflater.from(context).inflate(
                R.layout.view_capture, null);
        introText = overlayLayout.findViewById(R.id.tv_scroll_intro);
        redLine = overlayLayout.findViewById(R.id.red_line);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // Real metrics include the system bars, which matches a layer laid out over the whole
        // screen.
        display.getRealMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redLine
                .getLayoutParams();
        int redLineMarginTop = (int) (screenHeight * 0.3f);
        layoutParams.setMargins(0, redLineMarginTop, 0, 0);
        redLine.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams introTextLayoutParams = (FrameLayout.LayoutParams)
                introText.getLayoutParams();
        introTextLayoutParams.gravity = Gravity.TOP;
        // The prompt hangs from the top, 12 dp below the line, with 16 dp side margins.
        introTextLayoutParams.setMargins(
                ImageUtils.dpToPx(16, context),
                redLineMarginTop + ImageUtils.dpToPx(12, context),
                ImageUtils.dpToPx(16, context),
                0);
        introText.setLayoutParams(introTextLayoutParams);
        introText.setText(R.string.auto_scroll_prompt);
        // Transparent view covering the area above the red line
        WindowManager.LayoutParams blockerLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, redLineMarginTop,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_PHONE :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchored to the top with a height equal to the line offset, the blocker covers exactly
        // the area above the line. It lacks FLAG_NOT_TOUCHABLE, so unlike the main layer it
        // receives taps.
        blockerLayoutParams.gravity = Gravity.TOP;
        touchBlocker = new View(context);
        touchBlocker.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        touchBlocker.setOnClickListener(new AutoScrollClickListener(this));
        windowManager.addView(overlayLayout, overlayLayoutParams);
        windowManager.addView(touchBlocker, blockerLayoutParams);
    }

    public void hideIntro() {
        introText.setAlpha(0f);
        redLine.setAlpha(0f);
    }

    /**
     * The parent checks skip views that are not attached, since removeView throws for those; a
     * second call therefore does nothing.
     */
    public void removeViews() {
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            windowManager.removeView(overlayLayout);
        }
        if (touchBlocker != null && touchBlocker.getParent() != null) {
            windowManager.removeView(touchBlocker);
        }
    }

    public void showIntro() {
        introText.setAlpha(1f);
        redLine.setAlpha(1f);
    }

}
