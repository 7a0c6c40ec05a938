/*
 * Runs saving as a foreground service. onCreate posts an ongoing notification on a silent channel,
 * enters the foreground and listens for local broadcasts from the activity. onStartCommand reads
 * the screenshot paths, cut tops and remaining heights from the intent. It then starts one of two
 * RxJava pipelines, each emitting on a background thread and observed on the main thread, with its
 * observer held in a CompositeDisposable. onDestroy clears saving, stops listening, disposes any
 * running pipeline and drops the notification.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrinex.longshot.R;

import java.util.ArrayList;

public class SaveService extends Service {

    Context context = this;
    private BroadcastReceiver activityReceiver;
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Set true when a save starts and cleared only in onDestroy.
     */
    boolean saving;
    String outputPath;
    /**
     * These three lists come straight from the start intent; the two integer lists are null if the
     * sender left them out.
     */
    ArrayList<String> screenshotPaths;
    ArrayList<Integer> cutTops;
    ArrayList<Integer> remainHeights;

    @Override
    public void onCreate() {
        super.onCreate();
        // for O and above :(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // we don't want notification to occur sound
            String channelId = "com.lanrinex.longshot.channel.default.mute";
            CharSequence channelName = getString(R.string.notify_channel_name_default);
            int important = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, important);
            // A null sound keeps default importance while staying silent. Channel settings are
            // fixed once the channel exists on a device, so changes here don't reach installs that
            // already created it.
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription(getString(R.string.notify_channel_description_default));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The id must match the channel created above; before Android O, NotificationCompat
        // ignores it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.lanrinex.longshot.channel.default.mute");
        notificationBuilder.setSmallIcon(R.drawable.ic_save);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.notification_content_saving));
        notificationBuilder.setOngoing(true);
        Notification saveNotification = notificationBuilder.build();
        // Called in onCreate so the service enters the foreground promptly after
        // startForegroundService; the id must be nonzero.
        startForeground(8964, saveNotification);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        activityReceiver = new StateReceiver(this);
        // Unregistered in onDestroy; the action string must match the one the activity sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(activityReceiver, new IntentFilter("broadcast_action_activity_to_service"));
    }

    /**
     * Builds the long image from the captures and saves it. saving stays true until onDestroy.
     */
    final void saveCaptures() {
        saving = true;
        // Runs the shared source on the io pool, while the stitch-and-captures path gets a fresh
        // thread.
        io.reactivex.Observable<Integer> observable = source
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        CaptureSaveObserver observer = new CaptureSaveObserver(this);
        observable.subscribe(observer);
        // Held so onDestroy can dispose a save that is still running.
        disposables.add(observer);
    }

    private void saveStitchAndCaptures() {
        saving = true;
        io.reactivex.Observable<Integer> observable = io.reactivex.Observable.create(new SaveEmitter(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        SaveObserver observer = new SaveObserver(this);
        observable.subscribe(observer);
        disposables.add(observer);
    }



    /**
     * Created once per service; each subscribe runs CaptureSaveEmitter again for that subscriber.
     */
    io.reactivex.Observable<Integer> source =
            io.reactivex.Observable.create(new CaptureSaveEmitter(this));

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        screenshotPaths = intent.getStringArrayListExtra("extra_screenshots_path");
        if (screenshotPaths == null) {
            // Without paths nothing can be saved, so the service stops itself at once; onDestroy
            // then removes the foreground notification posted in onCreate.
            stopSelf();
            return START_NOT_STICKY;
        }
        cutTops = intent.getIntegerArrayListExtra("extra_cut_top");
        remainHeights = intent.getIntegerArrayListExtra("extra_remain_height");
        // A missing flag counts as false, so the save goes through saveCaptures.
        if (intent.getBooleanExtra("extra_save_both_stitch_and_capture", false)) {
            saveStitchAndCaptures();
        } else {
            saveCaptures();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        saving = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(activityReceiver);
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        stopForeground(true);
        super.onDestroy();
    }
}
