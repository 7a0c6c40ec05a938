/*
 * Previews the captured screenshots in a list and saves them as one long image. onCreate fills a
 * CropAdapter from the launch intent's paths and cut bottoms and starts listening for broadcasts
 * from SaveService. Saving asks the adapter for a CropResult and passes its paths, cut tops and
 * remaining heights, plus the keep-originals checkbox, to SaveService. It also shows the saving
 * views and an interstitial ad. Results from the seam adjust screen update the adapter, and back
 * or home opens a discard dialog that depends on whether a save has started.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrinex.longshot.InterstitialAds;
import com.lanrinex.longshot.R;
import com.lanrinex.longshot.model.CropResult;

import java.util.ArrayList;

public class StitchPreviewActivity extends AppCompatActivity {

    Group savingGroup;
    private CheckBox saveOriginalCheckBox;
    private TextView savingTextView;
    private ProgressBar progressBar;
    private Button cancelSaveButton;
    /**
     * Chooses which discard dialog back and home open; startSave sets it and nothing in this class
     * clears it.
     */
    boolean saving;
    Context context = this;
    private CropAdapter adapter;
    private RecyclerView picRecyclerView;
    private BillingProcessor billingProcessor;
    private InterstitialAd interstitialAd;
    private AlertDialog discardEditDialog;
    private AlertDialog discardSavingDialog;
    private BroadcastReceiver serviceReceiver;

    private void startSave() {
        saving = true;
        savingGroup.setVisibility(View.VISIBLE);
        CropResult result = adapter.buildResult();
        ArrayList<String> paths = result.getPaths();
        ArrayList<Integer> cutTops = result.getCutTops();
        ArrayList<Integer> remainHeights = result.getRemainHeights();
        Intent intent = new Intent(this, SaveService.class);
        // These extra keys must match the ones SaveService reads in onStartCommand.
        intent.putStringArrayListExtra("extra_screenshots_path", paths);
        intent.putIntegerArrayListExtra("extra_cut_top", cutTops);
        intent.putIntegerArrayListExtra("extra_remain_height", remainHeights);
        intent.putExtra("extra_save_both_stitch_and_capture", saveOriginalCheckBox.isChecked());
        // From Android O this start needs startForegroundService, which SaveService answers by
        // calling startForeground in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(intent);
        } else {
            startForegroundService(intent);
        }
        InterstitialAds.show(interstitialAd);
    }

    @Override
    public void onBackPressed() {
        if (saving)
            showDiscardSavingDialog();
        else
            showDiscardEditDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                startSave();
                break;
            case android.R.id.home:
                if (saving)
                    showDiscardSavingDialog();
                else
                    showDiscardEditDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stitch, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stitch_preview);
        // A fixed grey fills the window behind the list.
        int backgroundColor = Color.parseColor("#7B7D78");
        getWindow().getDecorView().setBackgroundColor(backgroundColor);

        saveOriginalCheckBox = findViewById(R.id.cb_also_save_original_screenshots);
        picRecyclerView = findViewById(R.id.rv_pic_list);
        savingTextView = findViewById(R.id.tv_saving);
        progressBar = findViewById(R.id.progress_saving);
        cancelSaveButton = findViewById(R.id.btn_cancel_save);
        savingGroup = findViewById(R.id.group_saving_views);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        picRecyclerView.setLayoutManager(layoutManager);
        adapter = new CropAdapter(this, createAdapterListener());
        picRecyclerView.setAdapter(adapter);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("extra_screenshots_path");
        // Without paths the list stays empty; a missing cut bottom extra is passed on as null.
        if (paths != null)
            adapter.addImages(paths, getIntent().getIntegerArrayListExtra("extra_cut_bottom"));
        cancelSaveButton.setOnClickListener(new CancelSaveClickListener(this));
        if (saving)
            savingGroup.setVisibility(View.VISIBLE);
        serviceReceiver = new SaveStateReceiver(this);
        // Registered for the whole activity lifetime and unregistered in onDestroy; the action
        // must match what SaveService broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(serviceReceiver, new IntentFilter("broadcast_action_service_to_activity"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Must match the request code the adjust screen was started with.
            case 8964:
                if (resultCode == RESULT_OK) {
                    // Drops the result if the adapter does not exist yet.
                    if (adapter == null)
                        break;
                    // Missing extras read as -1 and reach the adapter unchanged; a -1 position
                    // also skips the scroll.
                    int upperPosition = data.getIntExtra("upper_image_position", -1);
                    int topOffset = data.getIntExtra("upper_image_bottom_offset", -1);
                    int bottomOffset = data.getIntExtra("lower_image_top_offset", -1);
                    adapter.onStitchUpdated(upperPosition, topOffset, bottomOffset);
                    if (upperPosition != -1)
                        picRecyclerView.scrollToPosition(upperPosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(serviceReceiver);
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();
    }

    private CropAdapter.AdjustListener createAdapterListener() {
        return new PreviewAdjustListener(this);
    }

    private void showDiscardEditDialog() {
        // The dialog is built once and reused: shown again if hidden and left alone if already
        // showing, so repeated presses never stack dialogs.
        if (discardEditDialog != null) {
            if (discardEditDialog.isShowing())
                return;
            discardEditDialog.show();
            return;
        }
        discardEditDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.discard)
                .setMessage(R.string.discard_edit)
                .setPositiveButton(R.string.discard, new DiscardEditClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showDiscardSavingDialog() {
        // Same reuse rule as the edit dialog; the positive button hands the discard to
        // DiscardSavingClickListener.
        if (discardSavingDialog != null) {
            if (discardSavingDialog.isShowing())
                return;
            discardSavingDialog.show();
            return;
        }
        discardSavingDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_discard_saving)
                .setMessage(R.string.dialog_message_discard_saving)
                .setPositiveButton(R.string.discard, new DiscardSavingClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
