/*
 * Shows SaveEmitter's progress in the activity's save dialog; on success it opens MainActivity
 * with the saved path, and on failure it logs and toasts the error.
 */
package com.lanrinex.longshot.stitch;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanrinex.longshot.MainActivity;

/**
 * Rx observer for saving progress
 */
class SaveObserver extends io.reactivex.observers.DisposableObserver<Integer> {
    final StitchActivity activity;

    SaveObserver(StitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Integer value) {
        // value is the zero-based index of the part just copied, used as is for the progress.
        activity.saveProgressDialog.setProgress(value);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("StitchActivity - save", e.toString());
        activity.saveProgressDialog.dismiss();
        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
        activity.saveProgressDialog.dismiss();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below this one instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_result_image_path", activity.resultImagePath);
        activity.startActivity(intent);
    }
}
