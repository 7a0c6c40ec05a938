/*
 * Handles the OK button of the dialog asking the user to enable the accessibility service: it
 * opens the system accessibility settings through the activity held by the owning checkbox
 * listener.
 */
package com.lanrinex.longshot;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lanrinex.longshot.settings.StitchSettings;

class AccessibilitySettingsListener implements DialogInterface.OnClickListener {
    final OptionCheckedListener listener;

    AccessibilitySettingsListener(OptionCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        listener.activity.startActivity(intent);
        // Auto scroll is stored as true right away, before the service is known to be enabled,
        // even though the caller has already unchecked the box.
        StitchSettings.setAutoScroll(listener.activity.preferences, true);
    }
}
