package com.lanrinex.longshot.captureScreenshots;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanrinex.longshot.R;
import com.lanrinex.longshot.adjustSeam.SeamView;

/**
 * Moves the cut between two neighbouring crops: the upper image's bottom and the lower image's
 * top. Done returns the upper crop's new height and the lower crop's new top, as
 * CropAdapter.onStitchUpdated applies them. Position -1 has only a lower image, the first crop,
 * whose top is moved; the last crop has only an upper image.
 */
public class AdjustCutActivity extends AppCompatActivity {

    SeamView upperView;
    SeamView lowerView;
    int lowerHeightRestriction;
    private AlertDialog discardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_cut);
        upperView = findViewById(R.id.view_upper_seam);
        upperView.setKeepAbove(true);
        lowerView = findViewById(R.id.view_lower_seam);

        CutOffsetClickListener offsetClickListener = new CutOffsetClickListener(this);
        int[] buttonIds = {R.id.btn_top_ten_px_up, R.id.btn_top_one_px_up, R.id.btn_top_one_px_down,
                R.id.btn_top_ten_px_down, R.id.btn_bottom_ten_px_up, R.id.btn_bottom_one_px_up,
                R.id.btn_bottom_one_px_down, R.id.btn_bottom_ten_px_down};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(offsetClickListener);
        }

        // Decoding two screenshots takes a while, so it runs off the main thread.
        new Thread(new ScreenshotLoader(this, getIntent().getStringExtra("upper_image_path"),
                getIntent().getStringExtra("lower_image_path"))).start();
    }

    /**
     * The done button (android:onClick in the layout).
     */
    public void onDone(View view) {
        // Until the images are in place there are no cuts to return.
        if (getIntent().hasExtra("upper_image_path") && upperView.getCut() == -1
                || getIntent().hasExtra("lower_image_path") && lowerView.getCut() == -1) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("upper_image_position", getIntent().getIntExtra("upper_image_position", -1));
        // The upper crop keeps its top, so its new height is the cut less that top.
        int upperCut = upperView.getCut();
        data.putExtra("upper_image_bottom_offset",
                upperCut == -1 ? -1 : upperCut - getIntent().getIntExtra("upper_image_top_restriction", 0));
        // -1 when there is no lower image.
        data.putExtra("lower_image_top_offset", lowerView.getCut());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (discardDialog == null) {
            discardDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.discard_adjust)
                    .setPositiveButton(R.string.discard, new FinishDialogListener(this))
                    .setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this))
                    .create();
        }
        discardDialog.show();
    }
}
