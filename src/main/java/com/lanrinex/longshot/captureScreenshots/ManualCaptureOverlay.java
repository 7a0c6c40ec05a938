/*
 * Puts a floating panel with capture and finish buttons, plus a text prompt, over other apps for
 * manual capture. Both windows are added once when the overlay is constructed and stay until
 * removeViews. Button clicks go to the AutoScrollCallback through ManualCaptureClickListener and
 * FinishClickListener. showCapturing and showCaptured switch the prompt text, and showCaptured
 * hides it again after 200 ms, while fadeIn and fadeOut only change the panel's alpha.
 */
package com.lanrinex.longshot.captureScreenshots;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.R;

public class ManualCaptureOverlay {

  private Context context;
  AutoScrollCallback controller;
  private View captureView;
  private WindowManager windowManager;
  /**
   * Package-private so HidePromptRunnable can hide it.
   */
  TextView promptView;

  public ManualCaptureOverlay(Context context, AutoScrollCallback controller) {
    this.context = context;
    this.controller = controller;
    createViews();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void createViews() {
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // The window type is TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O on, where
    // apps may no longer use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app below
    // while the panel still takes touches.
    WindowManager.LayoutParams finishParams =
        new WindowManager.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? TYPE_PHONE : TYPE_APPLICATION_OVERLAY,
            FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    finishParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    // x and y are raw pixels measured from the left edge and from the vertical centre, so the
    // panel sits 192 pixels below centre; unlike promptParams.y they are not converted from dp.
    finishParams.x = 16;
    finishParams.y = 12 * 16;
    captureView = LayoutInflater.from(context).inflate(R.layout.view_manual_capture, null);
    Button captureButton = captureView.findViewById(R.id.btn_manual_capture);
    captureButton.setVisibility(View.VISIBLE);
    captureButton.setOnClickListener(new ManualCaptureClickListener(this));
    Button finishButton = captureView.findViewById(R.id.btn_capture_finish);
    finishButton.setOnClickListener(new FinishClickListener(this));

    promptView = new TextView(context);
    promptView.setText(R.string.scroll_capturing_prompt);
    promptView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
    promptView.setLineSpacing(1.0f, 1.1f);
    promptView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_text_scroll_intro));
    promptView.setPadding(
        ImageUtils.dpToPx(8, context),
        ImageUtils.dpToPx(4, context),
        ImageUtils.dpToPx(8, context),
        ImageUtils.dpToPx(4, context));
    promptView.setVisibility(View.GONE);
    // FLAG_NOT_TOUCHABLE lets touches on the prompt reach the app beneath it.
    WindowManager.LayoutParams promptParams =
        new WindowManager.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? TYPE_PHONE : TYPE_APPLICATION_OVERLAY,
            FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    promptParams.gravity = Gravity.TOP;
    promptParams.y = ImageUtils.dpToPx(128, context);

    // Adding the windows throws if the app is not allowed to draw overlays.
    windowManager.addView(captureView, finishParams);
    windowManager.addView(promptView, promptParams);
  }

  public void fadeIn() {
    captureView.setAlpha(1f);
  }

  /**
   * Only alpha changes: the window stays added and the prompt is left as it is.
   */
  public void fadeOut() {
    captureView.setAlpha(0f);
  }

  public void hidePrompt() {
    if (promptView != null) {
      promptView.setVisibility(View.GONE);
    }
  }

  public void removeViews() {
    if (captureView != null && captureView.getParent() != null) {
      windowManager.removeView(captureView);
    }
    if (promptView != null && promptView.getParent() != null) {
      windowManager.removeView(promptView);
    }
  }

  public void showCapturing() {
    if (promptView != null) {
      promptView.setVisibility(View.VISIBLE);
      promptView.setText(R.string.scroll_capturing_prompt);
    }
  }

  public void showCaptured() {
    if (promptView != null) {
      promptView.setVisibility(View.VISIBLE);
      promptView.setText(R.string.scroll_captured_prompt);
      // new Handler() binds to the calling thread's Looper, so this must run on a looper thread.
      // Earlier hides are not cancelled, so a showCapturing call within 200 ms is hidden too.
      new Handler().postDelayed(new HidePromptRunnable(this), 200);
    }
  }
}
