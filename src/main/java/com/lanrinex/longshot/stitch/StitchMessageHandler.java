/*
 * Main-thread callback that turns Bundle messages, such as those StitchThread and SaveTempThread
 * send, into progress dialog updates. A message may carry index, proc, error flags,
 * handler_generate, finish or saveProgress. Absent keys fall back to defaults, so a single message
 * can update several things. The stitch and save dialogs are each created the first time they are
 * needed.
 */
package com.lanrinex.longshot.stitch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanrinex.longshot.R;

/**
 * Handle stitch progress message
 */
class StitchMessageHandler implements Handler.Callback {
    final StitchActivity activity;

    StitchMessageHandler(StitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data;
        data = msg.getData();
        Boolean finish = data.getBoolean("finish", false);
        Boolean widthError = data.getBoolean("widthError", false);
        Boolean heightError = data.getBoolean("heightError", false);
        Boolean samePicError = data.getBoolean("samePicError", false);
        Boolean handlerGenerate = data.getBoolean("handler_generate", false);

        int index = data.getInt("index", -1);
        int proc = data.getInt("proc", -1);
        // -1 marks an absent key; a new index starts proc again at 0 for that step.
        if (index != -1) {
            activity.stitchIndex = index;
            activity.stitchProgress = 0;
        }
        if (proc != -1) {
            activity.stitchProgress = proc;
        }

        if (activity.stitchProgressDialog == null) {
            activity.initStitchProgressDialog();
        }
        // Each index counts as 10 on the dialog, with proc added, e.g. index 1 with proc 40 shows
        // 50.
        activity.stitchProgressDialog.setProgress(activity.stitchIndex * 10 + activity.stitchProgress);

        // Each error shows its toast, then resets the dialog's progress to 0 and closes it.
        if (widthError) {
            Toast.makeText(activity, activity.getString(R.string.prompt_width_error),
                    Toast.LENGTH_SHORT).show();
            activity.stitchProgressDialog.setProgress(0);
            activity.stitchProgressDialog.dismiss();
        }
        if (heightError) {
            Toast.makeText(activity, activity.getString(R.string.prompt_height_error),
                    Toast.LENGTH_SHORT).show();
            activity.stitchProgressDialog.setProgress(0);
            activity.stitchProgressDialog.dismiss();
        }
        if (samePicError) {
            Toast.makeText(activity, activity.getString(R.string.prompt_same_pic_error),
                    Toast.LENGTH_SHORT).show();
            activity.stitchProgressDialog.setProgress(0);
            activity.stitchProgressDialog.dismiss();
        }

        if (handlerGenerate) {
            activity.stitchProgressDialog.setProgress(0);
            activity.stitchProgressDialog.setTitle(activity.getString(R.string.progress_generate_title));
            activity.stitchProgressDialog.setMessage(activity.getString(R.string.progress_generate_message));
        }

        // On finish the activity's screenshotParts are appended to the adapter, after the parts
        // already shown.
        if (finish) {
            activity.stitchProgressDialog.setProgress(0);
            activity.stitchProgressDialog.dismiss();
            activity.stitchAdapter.appendImages(activity.screenshotParts);
        }

        // With 0 as the default, every message lacking saveProgress sets the save dialog to 0,
        // creating that dialog if needed.
        int saveProgress = data.getInt("saveProgress", 0);
        if (activity.saveProgressDialog == null) {
            activity.initSaveProgressDialog();
        }
        activity.saveProgressDialog.setProgress(saveProgress);

        if (saveProgress == 100) {
            activity.saveProgressDialog.setProgress(0);
            activity.saveProgressDialog.dismiss();
        }

        // Returning true marks the message as handled, so the Handler does not pass it on to its
        // own handleMessage.
        return true;
    }
}
