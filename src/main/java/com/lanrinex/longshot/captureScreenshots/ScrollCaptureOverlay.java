/*
 * Puts three windows over other apps for scroll capture: a full-screen layer with a red line at
 * 30% of the screen height and intro text, a finish button at the left edge, and a full-screen
 * touch blocker that stays hidden until showBlocker. Each window is built and added once in the
 * constructor and removed only by removeViews. Clicks and touches go to listener classes that
 * receive this overlay. The 0.30 fraction matches the one CropAdapter uses for maxCropHeight.
 */
package com.lanrinex.longshot.captureScreenshots;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.R;

public class ScrollCaptureOverlay {

  Context context;
  AutoScrollCallback controller;

  private View captureView;
  private View finishView;
  private View redLine;
  View touchBlocker;

  private WindowManager windowManager;

  // scroll intro text
  private TextView introText;

  // deferred hiding of the touch blocker
  boolean hidePending;
  boolean hideDeferred;

  public ScrollCaptureOverlay(Context context, AutoScrollCallback controller) {
    this.context = context;
    this.controller = controller;
    createViews();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void createViews() {
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // The layer is not touchable, so every touch passes to the app below and that app can be
    // scrolled through it. FLAG_LAYOUT_IN_SCREEN lays it out in full-screen coordinates, matching
    // the real metrics used below.
    WindowManager.LayoutParams captureParams =
        new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? TYPE_PHONE : TYPE_APPLICATION_OVERLAY,
            FLAG_NOT_FOCUSABLE
                | FLAG_NOT_TOUCHABLE
                | FLAG_NOT_TOUCH_MODAL
                | FLAG_LAYOUT_IN_SCREEN
                | FLAG_WATCH_OUTSIDE_TOUCH
                | FLAG_LAYOUT_ATTACHED_IN_DECOR,
            PixelFormat.TRANSLUCENT);

    captureView = LayoutInflater.from(context).inflate(R.layout.view_capture, null);
    introText = captureView.findViewById(R.id.tv_scroll_intro);
    redLine = captureView.findViewById(R.id.red_line);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    int screenHeight = displayMetrics.heightPixels;

    FrameLayout.LayoutParams redLineParams = (FrameLayout.LayoutParams) redLine.getLayoutParams();
    // The line's top margin is 30% of the real screen height, for example 720 pixels on a
    // 2400-pixel screen.
    redLineParams.setMargins(0, (int) (0.30f * screenHeight), 0, 0);
    redLine.setLayoutParams(redLineParams);

    FrameLayout.LayoutParams introTextParams =
        (FrameLayout.LayoutParams) introText.getLayoutParams();
    introTextParams.gravity = Gravity.BOTTOM;
    // With the text anchored to the bottom, its bottom margin is 70% of the height, minus the
    // navigation bar, plus 12dp. At density 3 on a 2400-pixel screen with a 120-pixel bar, that is
    // 1680 - 120 + 36 = 1596, which puts the text's bottom 12dp above the line if the window ends
    // at the navigation bar.
    introTextParams.setMargins(
        ImageUtils.dpToPx(16, context),
        0,
        ImageUtils.dpToPx(16, context),
        (int) (0.70f * screenHeight)
            - ImageUtils.getNavigationBarHeight(context)
            + ImageUtils.dpToPx(12, context));
    introText.setLayoutParams(introTextParams);

    captureView.setOnTouchListener(new CancelTouchListener(this));

    WindowManager.LayoutParams finishParams =
        new WindowManager.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? TYPE_PHONE : TYPE_APPLICATION_OVERLAY,
            FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    finishParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    // x is a raw 16-pixel offset from the left edge; with no y set, the button sits at the
    // vertical centre.
    finishParams.x = 16;
    finishView = LayoutInflater.from(context).inflate(R.layout.view_capture_finish, null);
    Button finish = finishView.findViewById(R.id.btn_scroll_finish);
    finish.setOnClickListener(new StartClickListener(this));

    // Only FLAG_NOT_FOCUSABLE is set, so while it is visible this full-screen window takes every
    // touch and passes it to HighlightTouchListener.
    WindowManager.LayoutParams blockerParams =
        new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? TYPE_PHONE : TYPE_APPLICATION_OVERLAY,
            FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    touchBlocker = new FrameLayout(context);
    touchBlocker.setVisibility(View.GONE);
    touchBlocker.setOnTouchListener(new HighlightTouchListener(this));

    // Windows of the same type that are added later stack above earlier ones, so the visible
    // blocker also covers the finish button.
    windowManager.addView(finishView, finishParams);
    windowManager.addView(captureView, captureParams);
    windowManager.addView(touchBlocker, blockerParams);
  }

  public void fadeIn() {
    finishView.setAlpha(1f);
    redLine.setAlpha(1f);
    introText.setAlpha(1f);
  }

  /**
   * Only alpha changes; the layers stay added and the blocker keeps its visibility.
   */
  public void fadeOut() {
    finishView.setAlpha(0f);
    redLine.setAlpha(0f);
    introText.setAlpha(0f);
  }

  public void showBlocker() {
    touchBlocker.setVisibility(View.VISIBLE);
  }

  public void removeViews() {
    // Each window is removed only while it still has a parent, in the reverse of the order the
    // windows were added.
    if (touchBlocker != null && touchBlocker.getParent() != null) {
      windowManager.removeView(touchBlocker);
    }
    if (captureView != null && captureView.getParent() != null) {
      windowManager.removeView(captureView);
    }
    if (finishView != null && finishView.getParent() != null) {
      windowManager.removeView(finishView);
    }
  }

  // hides the blocker now, or marks it to be hidden later while hiding is deferred
  public void hideBlocker() {
    if (hideDeferred) {
      hidePending = true;
    } else {
      touchBlocker.setVisibility(View.GONE);
    }
  }

  public void showIntro() {
    if (introText != null) {
      introText.setText(R.string.scroll_intro);
    }
  }

  public void showWaitPrompt() {
    if (introText != null) {
      introText.setText(R.string.scroll_wait_prompt);
    }
  }
}
