package com.lanrinex.longshot.captureScreenshots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lanrinex.longshot.R;

/**
 * Follows SaveService: 1 saved (says where, then closes the preview), 2 failed or stopped (the
 * list stays editable), 3 saving.
 */
class SaveStateReceiver extends BroadcastReceiver {
    final StitchPreviewActivity activity;

    SaveStateReceiver(StitchPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("broadcast_extra_state", -1)) {
            case 1:
                Toast.makeText(context, context.getString(R.string.saved_to,
                        intent.getStringExtra("broadcast_extra_path")), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 2:
                // A save stopped here has already left saving: it ends without a message.
                if (activity.saving)
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show();
                activity.saving = false;
                activity.savingGroup.setVisibility(View.GONE);
                break;
            case 3:
                activity.saving = true;
                activity.savingGroup.setVisibility(View.VISIBLE);
                break;
        }
    }
}
