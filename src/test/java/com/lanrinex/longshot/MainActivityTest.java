/*
 * Robolectric tests for MainActivity. They cover launching, the permission chain that runs before
 * CaptureService starts, the three capture options and how they are remembered, the accessibility
 * checks behind auto scroll, billing and ads, and the saving state exchanged over local
 * broadcasts. The start helper sets up the activity and idles the main looper so work posted
 * during setup has run. setUp clears the ScrollController singleton so a service connected in one
 * test is not seen by the next.
 */
package com.lanrinex.longshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lanrinex.longshot.model.ScrollController;
import com.lanrinex.longshot.settings.StitchSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScrollController.getInstance().setScrollService(null);
    }

    private MainActivity start() {
        // setup runs create, start, resume and visible; the idle afterwards lets anything posted
        // during those steps finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enabling the service in secure settings and connecting it are separate steps, so a test can
     * have the service enabled but not connected.
     */
    private void enableService(boolean connected) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ScrollAccessService.class).flattenToString());
        if (connected) {
            Robolectric.setupService(ScrollAccessService.class).onServiceConnected();
        }
    }

    /**
     * The qualifiers fix a phone-sized screen, so drawing the decor view and the isShown checks
     * work on a laid-out window.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void launcherStartsMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the launcher intent checks that the manifest sends the launcher to
        // MainActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screen is saved as a PNG at the screen.png system property, or at
        // target/main-screen.png if it is unset; the folder must already exist.
        File png = new File(System.getProperty("screen.png", "target/main-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(activity.findViewById(R.id.btn_start_capture).isShown() && activity.findViewById(R.id.btn_start_capture).isEnabled());
        assertTrue(activity.autoScrollCheckBox.isShown());
        assertTrue(activity.removeAdsButton.isShown());
    }

    @Test
    public void startCaptureAsksStorageThenOverlayThenScreenCaptureThenStartsService() {
        // Overlay permission starts out denied, so the start click has to pass through the overlay
        // settings.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Clearing the started services drops the billing bind made during setup, so the later
        // getNextStartedService returns the capture service.
        shadowOf(activity.getApplication()).clearStartedServices(); // the billing bind
        activity.findViewById(R.id.btn_start_capture).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 3 and a grant, as if the
        // system had answered.
        activity.onRequestPermissionsResult(3, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The overlay screen returns RESULT_CANCELED, but the chain still moves on to the screen
        // capture request because drawing overlays is now allowed.
        shadow.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Intent capture = shadow.getNextStartedActivity();
        Intent data = new Intent("projection");
        // The projection result must reach CaptureService unchanged, as extra_result_code and
        // extra_result_data.
        shadow.receiveResult(capture, Activity.RESULT_OK, data);

        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CaptureService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("extra_result_code", 0));
        assertEquals("projection", ((Intent) service.getParcelableExtra("extra_result_data")).getAction());
    }

    @Test
    public void autoScrollRulesWithServiceConnected() {
        // With the service connected, checking auto scroll hides the other options, forces speed
        // mode on and disables both checkboxes.
        enableService(true);
        MainActivity activity = start();
        activity.autoScrollCheckBox.performClick();
        assertTrue(activity.autoScrollCheckBox.isChecked());
        assertEquals(View.GONE, activity.captureOptionsView.getVisibility());
        assertTrue(activity.speedModeCheckBox.isChecked());
        assertFalse(activity.speedModeCheckBox.isEnabled());
        assertFalse(activity.manualCaptureCheckBox.isEnabled());
        assertTrue(StitchSettings.isAutoScroll(activity.preferences));

        // Unchecking auto scroll shows the options again and enables speed mode.
        activity.autoScrollCheckBox.performClick();
        assertEquals(View.VISIBLE, activity.captureOptionsView.getVisibility());
        assertTrue(activity.speedModeCheckBox.isEnabled());
        assertFalse(StitchSettings.isAutoScroll(activity.preferences));

        // Speed mode off enables manual; speed mode on again clears it.
        activity.speedModeCheckBox.performClick();
        // Manual capture can only be clicked here because speed mode was turned off just before.
        activity.manualCaptureCheckBox.performClick();
        assertTrue(StitchSettings.isManualCapture(activity.preferences));
        activity.speedModeCheckBox.performClick();
        assertFalse(activity.manualCaptureCheckBox.isChecked());
        assertFalse(activity.manualCaptureCheckBox.isEnabled());
        assertFalse(StitchSettings.isManualCapture(activity.preferences));
    }

    @Test
    public void savedOptionsRestoredInNewScreen() {
        // Options clicked on one screen are stored in preferences and read back by the next
        // MainActivity.
        MainActivity first = start();
        first.speedModeCheckBox.performClick();
        first.manualCaptureCheckBox.performClick();
        MainActivity second = start();
        assertFalse(second.speedModeCheckBox.isChecked());
        assertTrue(second.manualCaptureCheckBox.isChecked());
        assertTrue(second.manualCaptureCheckBox.isEnabled());

        // Auto scroll stored as on overrides the stored speed mode off and manual on: the new
        // screen shows speed mode checked and manual unchecked.
        StitchSettings.setAutoScroll(PreferenceManager.getDefaultSharedPreferences(app), true);
        MainActivity third = start();
        assertTrue(third.autoScrollCheckBox.isChecked());
        assertEquals(View.GONE, third.captureOptionsView.getVisibility());
        assertTrue(third.speedModeCheckBox.isChecked());
        assertFalse(third.speedModeCheckBox.isEnabled());
        assertFalse(third.manualCaptureCheckBox.isChecked());
    }

    @Test
    public void autoScrollNotEnabledOpensAccessibilitySettings() {
        // Without the service enabled, the box stays unchecked and a dialog offers to open the
        // accessibility settings.
        MainActivity activity = start();
        activity.autoScrollCheckBox.performClick();
        assertFalse(activity.autoScrollCheckBox.isChecked());
        assertEquals(View.VISIBLE, activity.captureOptionsView.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void autoScrollEnabledButNotConnectedIsBroken() {
        // When the service is enabled but never connected, the box stays unchecked and a toast
        // reports that accessibility is broken.
        enableService(false);
        MainActivity activity = start();
        activity.autoScrollCheckBox.performClick();
        assertFalse(activity.autoScrollCheckBox.isChecked());
        assertEquals(app.getString(R.string.accessibility_broken), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidBillingLoadsAdsAndShowsRemoveAds() {
        MainActivity activity = start();
        // With nothing bought, the app's ad state is expected to be 2 and the remove ads button is
        // shown.
        assertEquals(2, ((App) activity.getApplication()).getAdState());
        assertEquals(View.VISIBLE, activity.removeAdsButton.getVisibility());
        // The stand-in banner fails to load, so it stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        // No purchase completes in this environment, so remove_ads stays unbought after the click.
        activity.removeAdsButton.performClick();
        assertFalse(activity.billingProcessor.isPurchased("remove_ads"));
    }

    @Test
    public void savingStateAskedOnResumeAndShown() {
        // Records every state the activity sends to the service.
        final List<Integer> asked = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getIntExtra("broadcast_extra_state", -1));
            }
        }, new IntentFilter("broadcast_action_activity_to_service"));
        MainActivity activity = start();
        // Resuming the activity must send state 4 to the service.
        assertTrue(asked.contains(4));

        View start = activity.findViewById(R.id.btn_start_capture);
        View saving = activity.findViewById(R.id.tv_saving_in_progress);
        // State 3 from the service shows the saving label and disables start; state 1 then hides
        // the label and enables start again.
        broadcasts.sendBroadcast(new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 3));
        idle();
        assertEquals(View.VISIBLE, saving.getVisibility());
        assertFalse(start.isEnabled());
        broadcasts.sendBroadcast(new Intent("broadcast_action_service_to_activity").putExtra("broadcast_extra_state", 1));
        idle();
        assertEquals(View.GONE, saving.getVisibility());
        assertTrue(start.isEnabled());
    }
}
