/*
 * Restores the three capture options from the preferences and keeps them linked through
 * OptionCheckedListener. The start button walks a chain of permission requests (storage, then
 * overlay, then screen capture); each grant re-enters requestCapture, and the screen-capture
 * result starts CaptureService in the foreground. The activity swaps state with a save service
 * over local broadcasts: onResume asks, and the receiver registered in onCreate gets the answer. A
 * BillingProcessor runs the remove-ads purchase and sees each activity result first. The banner is
 * loaded and shown through loadAds and setAdVisible.
 */
package com.lanrinex.longshot;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanrinex.longshot.settings.StitchSettings;

/**
 * The start screen: the capture options, the start-capture button, the banner and the remove-ads
 * purchase.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that tell the callbacks apart. REQUEST_STORAGE comes back through
     * onRequestPermissionsResult; the other two come back through onActivityResult.
     */
    private static final int REQUEST_OVERLAY = 1;
    private static final int REQUEST_SCREEN_CAPTURE = 2;
    private static final int REQUEST_STORAGE = 3;

    Context context;
    SharedPreferences preferences;
    ViewGroup rootView;
    View captureOptionsView;
    CheckBox autoScrollCheckBox;
    CheckBox speedModeCheckBox;
    CheckBox manualCaptureCheckBox;
    BillingProcessor billingProcessor;
    Button removeAdsButton;
    private Button startCaptureButton;
    private TextView savingTextView;
    private AdView adView;
    private CaptureStateReceiver captureStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        rootView = findViewById(R.id.root_view);
        captureOptionsView = findViewById(R.id.layout_capture_options);
        autoScrollCheckBox = findViewById(R.id.cb_auto_scroll);
        speedModeCheckBox = findViewById(R.id.cb_speed_mode);
        manualCaptureCheckBox = findViewById(R.id.cb_manual_capture);
        startCaptureButton = findViewById(R.id.btn_start_capture);
        savingTextView = findViewById(R.id.tv_saving_in_progress);
        removeAdsButton = findViewById(R.id.btn_remove_ads);
        adView = findViewById(R.id.ad_view);

        // The saved options, shown the way OptionCheckedListener leaves them: auto-scroll hides
        // the options with speed mode on and manual off, and manual needs speed mode off.
        boolean autoScroll = StitchSettings.isAutoScroll(preferences);
        // Auto-scroll forces speed mode on. For example, with auto-scroll saved as true and speed
        // mode saved as false, the speed box is checked and disabled, and the manual box is
        // unchecked and disabled.
        boolean speedMode = autoScroll || StitchSettings.isSpeedMode(preferences);
        autoScrollCheckBox.setChecked(autoScroll);
        captureOptionsView.setVisibility(autoScroll ? View.GONE : View.VISIBLE);
        speedModeCheckBox.setChecked(speedMode);
        speedModeCheckBox.setEnabled(!autoScroll);
        manualCaptureCheckBox.setChecked(!speedMode && StitchSettings.isManualCapture(preferences));
        manualCaptureCheckBox.setEnabled(!speedMode);
        // The listeners are attached only after the boxes are restored. setChecked calls a
        // listener that is already attached, so attaching them first would run the listener during
        // the restore.
        OptionCheckedListener optionCheckedListener = new OptionCheckedListener(this);
        autoScrollCheckBox.setOnCheckedChangeListener(optionCheckedListener);
        speedModeCheckBox.setOnCheckedChangeListener(optionCheckedListener);
        manualCaptureCheckBox.setOnCheckedChangeListener(optionCheckedListener);

        startCaptureButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        captureStateReceiver = new CaptureStateReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(captureStateReceiver,
                new IntentFilter("broadcast_action_service_to_activity"));
        // No licence key: the purchase is checked by the store alone.
        billingProcessor = new BillingProcessor(this, null, new BillingEventHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the save service whether it is saving; it answers with state 3 while it is.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("broadcast_action_activity_to_service").putExtra("broadcast_extra_state", 4));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(captureStateReceiver);
        // Releases the billing connection made in onCreate before the activity goes away.
        billingProcessor.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_start_capture:
                requestCapture();
                break;
            case R.id.btn_remove_ads:
                billingProcessor.purchase(this, "remove_ads");
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the storage permission first (the long image goes to StoragePaths), then for the
     * overlay permission when it is missing, then for screen capture.
     */
    private void requestCapture() {
        // Each missing permission starts its request and returns at once, and the chain goes on
        // from the matching callback. If the user denies storage, nothing retries until the next
        // tap.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
            return;
        }
        MediaProjectionManager manager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before index 0 is read.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCapture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the first look at every result. When it claims one, the capture
        // request codes below are not checked.
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen gives no usable result code, so the permission itself is
        // checked again. If it is still missing, the chain stops quietly.
        if (requestCode == REQUEST_OVERLAY && Settings.canDrawOverlays(this)) {
            requestCapture();
        } else if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            // CaptureService reads these extras to start the media projection.
            Intent intent = new Intent(this, CaptureService.class)
                    .putExtra("extra_result_code", resultCode)
                    .putExtra("extra_result_data", data);
            // A service started this way must call startForeground soon after it starts;
            // CaptureService does so at the top of onStartCommand.
            ContextCompat.startForegroundService(this, intent);
            // Sends this screen to the back so the page to be captured is what the projection
            // sees.
            moveTaskToBack(true);
        }
    }

    void loadAds() {
        // AdStatusListener receives the load events for the banner.
        adView.setAdListener(new AdStatusListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * While a save runs the start button is held, so a new capture waits for it.
     */
    void handleCaptureState(boolean saving) {
        // While a save is running, the saving text is shown and a new capture can't start.
        savingTextView.setVisibility(saving ? View.VISIBLE : View.GONE);
        startCaptureButton.setEnabled(!saving);
    }
}
