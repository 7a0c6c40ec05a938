/*
 * Keeps the main activity's three capture-option checkboxes consistent and stores each choice in
 * the stitch settings. Turning on auto scroll needs the accessibility service enabled and a scroll
 * service registered with the scroll controller. If either is missing, the box is unchecked again
 * and the user is told why; a disabled service brings a dialog whose OK button opens system
 * settings. While auto scroll is on, speed mode is forced on, manual capture is forced off, and
 * both are locked. Speed mode and manual capture exclude each other.
 */
package com.lanrinex.longshot;

import android.app.AlertDialog;
import android.support.transition.TransitionManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lanrinex.longshot.model.ScrollController;
import com.lanrinex.longshot.settings.StitchSettings;

class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    OptionCheckedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cb_auto_scroll:
                if (isChecked) { // if check auto scroll
                    // The two failures are handled apart: a disabled service prompts for settings,
                    // while an enabled one with no registered scroll service shows an error toast.
                    if (ImageUtils.isAccessibilityServiceEnabled(activity.context)) {
                        if (ScrollController.getInstance().getScrollService() != null) {
                            // Animates the options panel being hidden within the root view.
                            TransitionManager.beginDelayedTransition(activity.rootView);
                            activity.captureOptionsView.setVisibility(View.GONE);
                            // Auto scroll pins speed mode on and manual capture off, and disables
                            // both so the user cannot change them.
                            activity.speedModeCheckBox.setChecked(true);
                            activity.speedModeCheckBox.setEnabled(false);
                            activity.manualCaptureCheckBox.setChecked(false);
                            activity.manualCaptureCheckBox.setEnabled(false);
                            StitchSettings.setAutoScroll(activity.preferences, true);
                        } else {
                            // Unchecking turns an already checked box off, so when this listener
                            // is set on it the method runs again with isChecked false and the
                            // uncheck branch stores auto scroll as false.
                            activity.autoScrollCheckBox.setChecked(false);
                            Toast.makeText(activity.context, R.string.accessibility_broken,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        activity.autoScrollCheckBox.setChecked(false);
                        new AlertDialog.Builder(activity.context)
                                .setMessage(R.string.enable_auto_scroll_prompt)
                                .setPositiveButton(android.R.string.ok, new AccessibilitySettingsListener(this))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                } else { // uncheck
                    // After auto scroll is unchecked, speed mode ends checked and enabled, and
                    // manual capture ends unchecked and disabled, which matches the speed mode
                    // rule below.
                    TransitionManager.beginDelayedTransition(activity.rootView);
                    activity.captureOptionsView.setVisibility(View.VISIBLE);
                    activity.speedModeCheckBox.setChecked(true);
                    activity.speedModeCheckBox.setEnabled(true);
                    activity.manualCaptureCheckBox.setChecked(false);
                    activity.manualCaptureCheckBox.setEnabled(false);
                    StitchSettings.setAutoScroll(activity.preferences, false);
                }
                break;
            case R.id.cb_manual_capture:
                // Only the stored value changes; the other boxes are left as they are.
                StitchSettings.setManualCapture(activity.preferences, isChecked);
                break;
            case R.id.cb_speed_mode:
                if (isChecked) { // check
                    // Turning speed mode on clears manual capture. Turning it off only re-enables
                    // manual capture and does not check it.
                    activity.manualCaptureCheckBox.setChecked(false);
                }
                activity.manualCaptureCheckBox.setEnabled(!isChecked);
                StitchSettings.setSpeedMode(activity.preferences, isChecked);
                break;
            default:
                break;
        }
    }
}
