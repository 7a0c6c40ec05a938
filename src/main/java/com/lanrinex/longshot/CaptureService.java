package com.lanrinex.longshot;

import android.accessibilityservice.GestureDescription;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lanrinex.longshot.captureScreenshots.AutoScrollCallback;
import com.lanrinex.longshot.captureScreenshots.AutoScrollOverlay;
import com.lanrinex.longshot.captureScreenshots.CaptureStepNotifier;
import com.lanrinex.longshot.captureScreenshots.ManualCaptureOverlay;
import com.lanrinex.longshot.captureScreenshots.ScreenCapturer;
import com.lanrinex.longshot.captureScreenshots.ScrollCaptureOverlay;
import com.lanrinex.longshot.captureScreenshots.StitchPreviewActivity;
import com.lanrinex.longshot.model.ScrollController;
import com.lanrinex.longshot.model.ScrollNode;
import com.lanrinex.longshot.settings.StitchSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that runs a capture: it shows the overlay of the chosen mode, takes shots of
 * the screen through the media projection, stitches each one to the shot kept before it, and opens
 * the crop preview at the end.
 */
public class CaptureService extends Service implements AutoScrollCallback, ScreenCapturer.FrameListener {

    Context context = this;

    // The mode, read from the options when the capture starts.
    boolean isAutoScroll;
    boolean isManualCapture;
    boolean isAltCaptureMode;

    boolean isFinished;
    boolean stopRequested;
    boolean isSaving;
    boolean secondShotSkipped;
    boolean stitchFailed;
    // Shots taken and not yet kept, skipped or dropped.
    int pendingCount;
    int identicalShotCount;
    int reachBottomCount;

    /**
     * The kept shots, and for each one the distance the page moved from the shot kept before it;
     * the first one, with nothing before it, gets -999999.
     */
    ArrayList<String> shotPaths = new ArrayList<>();
    ArrayList<Integer> cutOffsets = new ArrayList<>();

    ScreenCapturer screenGrabber;
    ScreenObserver screenObserver;
    AltCapture altCapture;
    AutoScroller autoScroller;
    BottomDetector bottomDetector;

    private MediaProjection projection;
    private CaptureStepNotifier stepNotifier;
    private ScrollCaptureOverlay scrollOverlay;
    private ManualCaptureOverlay manualOverlay;
    private AutoScrollOverlay autoScrollOverlay;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.lanrinex.longshot.channel.capture",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, "com.lanrinex.longshot.channel.capture")
                .setSmallIcon(R.drawable.ic_save)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_content_capturing))
                .setOngoing(true)
                .build();
        // The projection may only be made once the service is in the foreground with its type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1989, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1989, notification);
        }

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(intent.getIntExtra("extra_result_code", 0),
                (Intent) intent.getParcelableExtra("extra_result_data"));
        // From Android 14 on, a projection makes no virtual display without a callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        screenGrabber = new ScreenCapturer(this, projection, this);
        screenGrabber.start();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAutoScroll = StitchSettings.isAutoScroll(preferences)
                && ScrollController.getInstance().getScrollService() != null;
        isManualCapture = !isAutoScroll && StitchSettings.isManualCapture(preferences);
        isAltCaptureMode = !isAutoScroll && !isManualCapture && !StitchSettings.isSpeedMode(preferences);
        if (isAutoScroll) {
            autoScrollOverlay = new AutoScrollOverlay(this, this);
            autoScroller = new AutoScroller();
            bottomDetector = new BottomDetector();
            // The first shot is the page as it is; each saved shot then asks for the next scroll.
            autoScroller.prepareCapture();
            captureScreen();
        } else if (isManualCapture) {
            manualOverlay = new ManualCaptureOverlay(this, this);
            screenObserver = new ScreenObserver();
        } else {
            scrollOverlay = new ScrollCaptureOverlay(this, this);
            screenObserver = new ScreenObserver();
            if (isAltCaptureMode) {
                altCapture = new AltCapture();
            }
        }
        stepNotifier = new CaptureStepNotifier(new AutoScrollStepCallback(this));
        stepNotifier.start();
        return START_NOT_STICKY;
    }

    /**
     * Takes one shot: the overlays are hidden, the screen is grabbed and saved off the main thread,
     * and the path goes to ShotPathConsumer on the main thread.
     */
    void captureScreen() {
        // No shot after the end. After a stop, none while another is on its way: that one is the
        // last.
        if (isFinished || (stopRequested && pendingCount > 0)) {
            return;
        }
        isSaving = true;
        pendingCount++;
        if (scrollOverlay != null) {
            // With speed mode off the page takes no touch while a shot is taken.
            if (isAltCaptureMode) {
                scrollOverlay.showBlocker();
            }
            scrollOverlay.fadeOut();
        }
        if (manualOverlay != null) {
            manualOverlay.hidePrompt();
            manualOverlay.fadeOut();
        }
        // The grab waits a little, so that the hidden overlays are off the screen.
        io.reactivex.Single.timer(100, TimeUnit.MILLISECONDS)
                .map(new ScreenshotGrabFunction(this))
                .flatMap(new BitmapSaveMapper(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ShotPathConsumer(this), new SaveErrorConsumer(this));
    }

    /**
     * Keeps the first shot as it is. Each later one is compared with the last kept shot off the main
     * thread, and the distance goes to StitchResultConsumer.
     */
    void stitchShot(final String path) {
        if (shotPaths.isEmpty()) {
            shotPaths.add(path);
            cutOffsets.add(-999999);
            pendingCount--;
            return;
        }
        final String lastPath = shotPaths.get(shotPaths.size() - 1);
        final int navigationBarHeight = ImageUtils.getNavigationBarHeight(context);
        io.reactivex.Single.fromCallable(() -> findScrollDistance(BitmapFactory.decodeFile(lastPath),
                BitmapFactory.decodeFile(path), navigationBarHeight))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new StitchResultConsumer(this, path), new StitchErrorConsumer(this, path));
    }

    /**
     * How far the page moved from last to shot, compared on the rows below the red line (30 % of the
     * height) and above the navigation bar: d when row y of shot is row y + d of last, 0 for the
     * same picture, negative when it moved back, -999999 when no distance matches. The smallest
     * distance that matches wins; the rows both pictures share must be over a quarter of the
     * compared rows, so that a few plain rows alone make no match.
     */
    static int findScrollDistance(Bitmap last, Bitmap shot, int navigationBarHeight) {
        int top = (int) (shot.getHeight() * 0.3f);
        int bottom = shot.getHeight() - navigationBarHeight;
        int[] lastRows = rowHashes(last, top, bottom);
        int[] shotRows = rowHashes(shot, top, bottom);
        int rows = bottom - top;
        for (int distance = 0; distance < rows - rows / 4; distance++) {
            if (isShifted(lastRows, shotRows, distance)) {
                return distance;
            }
            if (distance > 0 && isShifted(shotRows, lastRows, distance)) {
                return -distance;
            }
        }
        return -999999;
    }

    private static int[] rowHashes(Bitmap bitmap, int top, int bottom) {
        int[] row = new int[bitmap.getWidth()];
        int[] hashes = new int[bottom - top];
        for (int y = top; y < bottom; y++) {
            bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
            hashes[y - top] = Arrays.hashCode(row);
        }
        return hashes;
    }

    // true when row y of moved is row y + distance of rows, for each row both have
    private static boolean isShifted(int[] rows, int[] moved, int distance) {
        for (int y = 0; y + distance < rows.length; y++) {
            if (moved[y] != rows[y + distance]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the next swipe; a step makes it once the last shot is stitched.
     */
    void autoScroll() {
        autoScroller.scrollRequested = true;
    }

    /**
     * Runs once: removes the overlays, releases the screen and opens the crop preview with the kept
     * shots. A successful end waits for the shots still being saved or stitched; the consumer of
     * the last one calls it again.
     */
    void finishCapture(boolean success) {
        if (isFinished || (success && pendingCount > 0)) {
            return;
        }
        isFinished = true;
        stepNotifier.stop();
        if (scrollOverlay != null) {
            scrollOverlay.removeViews();
        }
        if (manualOverlay != null) {
            manualOverlay.removeViews();
        }
        if (autoScrollOverlay != null) {
            autoScrollOverlay.removeViews();
        }
        screenGrabber.release();
        projection.stop();
        if (shotPaths.isEmpty()) {
            Toast.makeText(context, R.string.capture_failed, Toast.LENGTH_LONG).show();
        } else {
            // Entry i of the preview's cuts is the distance from shot i to shot i + 1: that is
            // cutOffsets at i + 1. The last entry is not used. Manual shots are not stitched, so
            // each of their cuts is unknown.
            ArrayList<Integer> cuts = new ArrayList<>();
            if (isManualCapture) {
                for (int i = 0; i < shotPaths.size(); i++) {
                    cuts.add(-999999);
                }
            } else {
                cuts.addAll(cutOffsets.subList(1, cutOffsets.size()));
                cuts.add(0);
            }
            Intent intent = new Intent(context, StitchPreviewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putStringArrayListExtra("extra_screenshots_path", shotPaths)
                    .putIntegerArrayListExtra("extra_cut_bottom", cuts);
            startActivity(intent);
        }
        stopSelf();
    }

    @Override
    public void onFrameAcquired() {
        // Called on the grab's thread, image or not: the overlays come back on the main thread.
        handler.post(() -> {
            if (scrollOverlay != null) {
                scrollOverlay.fadeIn();
            }
            if (manualOverlay != null) {
                manualOverlay.fadeIn();
            }
        });
    }

    /**
     * The finish button or the tap above the red line. The other modes take one last shot on the
     * next step; manual capture ends once its shots are saved.
     */
    @Override
    public void onDone() {
        stopRequested = true;
        if (scrollOverlay != null) {
            scrollOverlay.showWaitPrompt();
        }
        if (isManualCapture) {
            finishCapture(true);
        }
    }

    /**
     * The manual capture button: the next step takes a shot.
     */
    @Override
    public void onResume() {
        screenObserver.shotRequested = true;
    }

    /**
     * A touch outside the scroll overlay is the user scrolling the page: the capture goes on.
     */
    @Override
    public void onPause() {
    }

    // No overlay calls onCancel or onStart.
    @Override
    public void onCancel() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Speed and manual capture: a shot on a step once the one before is stitched (in manual capture
     * only after a tap), and the overlay's prompts after it is saved.
     */
    class ScreenObserver {
        boolean shotRequested;

        void observe() {
            if (pendingCount == 0 && (shotRequested || !isManualCapture)) {
                shotRequested = false;
                captureScreen();
            }
        }

        // The shot is saved: touches reach the page again.
        void resumeScreenshot() {
            if (scrollOverlay != null) {
                scrollOverlay.hideBlocker();
            }
        }

        // The shot is saved: manual capture says so for a moment.
        void resumeAnimation() {
            if (manualOverlay != null) {
                manualOverlay.showCaptured();
            }
        }
    }

    /**
     * Speed mode off: a shot on a step once the one before is stitched, also the last one after a
     * stop.
     */
    class AltCapture {
        void capture() {
            if (pendingCount == 0) {
                captureScreen();
            }
        }
    }

    /**
     * Auto-scroll: swipes the scrollable node up through the accessibility service.
     */
    class AutoScroller {
        boolean scrollRequested;

        void scroll() {
            if (!scrollRequested || pendingCount > 0) {
                return;
            }
            scrollRequested = false;
            ScrollAccessService scrollService = ScrollController.getInstance().getScrollService();
            ScrollNode node = scrollService == null ? null : scrollService.getScrollNode();
            // Without a page to swipe the capture ends, with a last shot on the next step.
            if (node == null) {
                stopRequested = true;
                return;
            }
            autoScrollOverlay.showIntro();
            // A slow swipe over a third of the node, so that each shot overlaps the one before.
            Rect bounds = node.getBounds();
            Path path = new Path();
            path.moveTo(bounds.centerX(), bounds.centerY() + bounds.height() / 6f);
            path.lineTo(bounds.centerX(), bounds.centerY() - bounds.height() / 6f);
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path, 0, 500))
                    .build();
            if (!scrollService.dispatchGesture(gesture, new ScrollGestureCallback(CaptureService.this), null)) {
                stopRequested = true;
            }
        }

        void prepareCapture() {
            autoScrollOverlay.hideIntro();
        }
    }

    /**
     * Auto-scroll: the page is at its bottom when a swipe left the scroll node as it was.
     */
    class BottomDetector {
        private ScrollNode lastNode;

        boolean isAtBottom() {
            ScrollNode node = currentNode();
            return node != null && node.isAtSamePosition(lastNode);
        }

        void update() {
            lastNode = currentNode();
        }

        private ScrollNode currentNode() {
            ScrollAccessService scrollService = ScrollController.getInstance().getScrollService();
            return scrollService == null ? null : scrollService.getScrollNode();
        }
    }
}
