/*
 * Cuts three screen-sized shots from one tall random picture, passes them through the stitch
 * preview, the adjust screen and SaveService, and checks the saved image row by row against the
 * picture. The Rx io and new-thread schedulers are swapped for one TestScheduler, so background
 * work runs only when run() is called. Between steps, the main looper is idled by hand. save()
 * must come before run() and assertSavedIs(), since it sets the service field they read.
 */
package com.lanrinex.longshot.captureScreenshots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.MainActivity;
import com.lanrinex.longshot.R;
import com.lanrinex.longshot.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Three screens cut from a tall random picture, 150 px apart, go through the crop preview, the
 * adjust screen and SaveService; the saved long image is compared with the picture's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CropSaveTest {
    /**
     * Rows each shot lies below the one before it. It is also the bottom cut the first two shots
     * are sent with.
     */
    private static final int D = 150;
    /**
     * Shared by both Rx handlers, so all work moved to io or a new thread waits here until
     * triggerActions() runs it.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private Bitmap page;
    private ArrayList<String> shots = new ArrayList<>();
    private ActivityController<StitchPreviewActivity> previewController;
    private StitchPreviewActivity preview;
    /**
     * Set only by save(). It stays null in tests that never save, which is why tearDown checks it.
     */
    private ServiceController<SaveService> service;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> scheduler);
        // Clears earlier output so originalsCopiedWhenAsked sees only this test's files;
        // listFiles() returns null when the directory is missing, hence the null check.
        File[] old = new File(StoragePaths.longshotDirectory).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        android.util.DisplayMetrics screen = new android.util.DisplayMetrics();
        ((android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService("window")).getDefaultDisplay().getRealMetrics(screen);
        int w = screen.widthPixels, h = screen.heightPixels;
        // The page is h + 2D rows tall so that shots at offsets 0, D and 2D all fit: with h = 800
        // the page has 1100 rows and the last shot covers rows 300..1099.
        int[] pixels = new int[w * (2 * D + h)];
        Random random = new Random(7);
        // The fixed seed gives the same page each run, and random rows mean a row stitched in the
        // wrong place fails the comparison. The OR forces alpha to 0xFF so every pixel is opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xFF000000;
        page = Bitmap.createBitmap(pixels, w, 2 * D + h, Bitmap.Config.ARGB_8888);
        for (int k = 0; k < 3; k++) {
            // Shot k holds page rows k*D up to k*D + h - 1.
            shots.add(ImageUtils.saveBitmap(RuntimeEnvironment.getApplication(),
                    Bitmap.createBitmap(page, 0, k * D, w, h)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StitchPreviewActivity.class)
                .putStringArrayListExtra("extra_screenshots_path", shots)
                .putIntegerArrayListExtra("extra_cut_bottom", new ArrayList<>(Arrays.asList(D, D, 0)));
        // setup() takes the preview through create, start and resume before the main looper is
        // idled.
        previewController = Robolectric.buildActivity(StitchPreviewActivity.class, intent).setup();
        preview = previewController.get();
        idle();
    }

    @After
    public void tearDown() {
        // Restores the real schedulers so later tests do not share this TestScheduler.
        RxJavaPlugins.reset();
        // The local broadcast manager outlives the test: no service or preview may answer the next one.
        if (service != null) service.destroy();
        previewController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves from the menu and starts the service with the intent the preview sent. */
    private Intent save() {
        shadowOf(preview).clickMenuItem(R.id.action_save);
        // The menu click makes the preview start the service; Robolectric only records that start,
        // so the service is built here from the recorded intent and given startId 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(SaveService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    private void run() {
        // Runs the queued background work first, then idles so the results it posts to the main
        // thread are delivered.
        scheduler.triggerActions();
        idle();
    }

    private View item(int position, int id) {
        RecyclerView list = preview.findViewById(R.id.rv_pic_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Asserts that the saved image is the page's rows from..cut, then cutEnd..to. */
    private void assertSavedIs(int from, int cut, int cutEnd, int to) {
        Bitmap saved = BitmapFactory.decodeFile(service.get().outputPath);
        int w = page.getWidth();
        // The saved height is the rows kept before the cut plus those after its end: with from 24,
        // cut 200, cutEnd 210 and to 1052, that is 176 + 842 = 1018.
        assertEquals(cut - from + to - cutEnd, saved.getHeight());
        for (int y = 0; y < saved.getHeight(); y++) {
            // Rows above the cut map straight across, and later rows skip cutEnd - cut rows. With
            // from 24 and cut 200, saved row 176 is page row 210; when cut and cutEnd are 0, every
            // row maps to from + y.
            int pageY = from + y < cut ? from + y : cutEnd + from + y - cut;
            int[] expected = new int[w], actual = new int[w];
            page.getPixels(expected, 0, w, 0, pageY, w, 1);
            saved.getPixels(actual, 0, w, 0, y, w, 1);
            assertArrayEquals("row " + y, expected, actual);
        }
    }

    private int statusBar() {
        return ImageUtils.getStatusBarHeight(preview);
    }

    /** The last crop, as the capture service sends its cut (0, unused), ends above the navigation bar. */
    private int bottom() {
        return page.getHeight() - ImageUtils.getNavigationBarHeight(preview);
    }

    @Test
    public void savedImageIsThePage() {
        save();
        run();
        // With no cuts between the shots, the output is the page from the status bar down to
        // bottom().
        assertSavedIs(statusBar(), 0, 0, bottom());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(preview.isFinishing());
        assertEquals(preview.getString(R.string.saved_to, service.get().outputPath),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAndDeleteFromTheItemDialog() {
        // Option 0 on the second item, then option 1 on the first. The save intent afterwards
        // carries only shots 1 and 2, the first with top cut 0 and remain height page - 2D, which
        // is the full screen height h.
        item(1, R.id.iv_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        item(0, R.id.iv_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent intent = save();
        assertEquals(shots.subList(1, 3), intent.getStringArrayListExtra("extra_screenshots_path"));
        assertEquals(0, (int) intent.getIntegerArrayListExtra("extra_cut_top").get(0));
        assertEquals(page.getHeight() - 2 * D, (int) intent.getIntegerArrayListExtra("extra_remain_height").get(0));
        assertEquals(2, intent.getIntegerArrayListExtra("extra_cut_top").size());
    }

    /** Opens the adjust screen from an item's button and waits until its images are in place. */
    private AdjustCutActivity adjust(int position, int button) throws InterruptedException {
        item(position, button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        // The preview must open the adjust screen with this request code.
        assertEquals(8964, request.requestCode);
        AdjustCutActivity adjust = Robolectric.buildActivity(AdjustCutActivity.class, request.intent).setup().get();
        boolean upper = request.intent.hasExtra("upper_image_path");
        boolean lower = request.intent.hasExtra("lower_image_path");
        // Waits while any image the intent named still reports cut -1. Each try sleeps 10 ms of
        // real time and idles the main looper; after 300 tries (about 3 s) it returns anyway.
        for (int i = 0; i < 300 && (upper && adjust.upperView.getCut() == -1
                || lower && adjust.lowerView.getCut() == -1); i++) {
            Thread.sleep(10);
            idle();
        }
        return adjust;
    }

    private void done(AdjustCutActivity adjust) {
        adjust.findViewById(R.id.btn_done).performClick();
        // Hands the adjust screen's result code and intent to the preview, as if that screen had
        // returned.
        shadowOf(preview).receiveResult(new Intent(preview, AdjustCutActivity.class),
                shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
    }

    private void drag(View view, float rows) {
        // Turns page rows into view pixels, assuming the image is drawn at the view's width: on a
        // 540 px view of a 1080 px page, 270 rows is a drag of 135 px.
        float dy = rows * view.getWidth() / page.getWidth();
        long t = SystemClock.uptimeMillis();
        // A down at y 200 and a move by dy, with no up event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 200 + dy, 0));
    }

    @Test
    public void adjustedCutChangesTheSavedImage() throws Exception {
        AdjustCutActivity adjust = adjust(0, R.id.btn_adjust_bottom);
        // The cuts start at the upper shot's bottom (470) and the lower shot's top (0). Dragging
        // the upper image down 270 rows: upper 200, the lower one can't move above its top.
        drag(adjust.upperView, 270);
        // Dragging the lower image up 60 rows moves both: lower 60, upper 260.
        drag(adjust.lowerView, -60);
        // Six ten-pixel steps bring the upper cut from 260 back to 200, while the lower cut stays
        // at 60.
        for (int i = 0; i < 6; i++) adjust.findViewById(R.id.btn_top_ten_px_up).performClick();
        done(adjust);
        save();
        run();
        // Shot 0 to row 200 (page 200), shot 1 from row 60 (page 210): page rows 200..210 are gone.
        assertSavedIs(statusBar(), 200, 210, bottom());
    }

    @Test
    public void backOnTheAdjustScreenAsksFirst() throws Exception {
        AdjustCutActivity adjust = adjust(0, R.id.btn_adjust_bottom);
        adjust.onBackPressed();
        // The negative button dismisses the dialog and leaves the adjust screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(adjust.isFinishing());
        adjust.onBackPressed();
        // The positive button closes the screen and returns RESULT_CANCELED to the preview.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adjust.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
    }

    @Test
    public void adjustedTopOfTheFirstShot() throws Exception {
        AdjustCutActivity adjust = adjust(0, R.id.btn_adjust_top);
        // Only the first shot, its top cut at row 0: 10 + 10 - 1 px down.
        adjust.findViewById(R.id.btn_bottom_ten_px_down).performClick();
        adjust.findViewById(R.id.btn_bottom_ten_px_down).performClick();
        adjust.findViewById(R.id.btn_bottom_one_px_up).performClick();
        done(adjust);
        save();
        run();
        // The saved image starts at row 19, not at the status bar, because the top cut set above
        // takes its place.
        assertSavedIs(19, 0, 0, bottom());
    }

    @Test
    public void cancelDuringSaveStopsTheService() {
        save();
        // The main screen, brought to the front, holds its start button while the save runs.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View start = main.get().findViewById(R.id.btn_start_capture);
        assertFalse(start.isEnabled());
        // Cancelling stops the service before any background work has run.
        preview.findViewById(R.id.btn_cancel_save).performClick();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(preview.saving);
        assertEquals(View.GONE, preview.findViewById(R.id.tv_saving).getVisibility());
        // The service is destroyed before its queued work is triggered, so that work leaves no
        // output path, no toast, and a preview still open.
        service.destroy();
        run();
        assertEquals(null, service.get().outputPath);
        assertFalse(preview.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The main screen learns that the save is over.
        assertTrue(start.isEnabled());
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_saving_in_progress).getVisibility());
        main.destroy();
    }

    @Test
    public void backWhileSavingStopsTheSaveAndCloses() {
        save();
        preview.onBackPressed();
        // Confirming back while saving both stops the service and closes the preview, with no
        // toast shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(preview.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveLeavesTheListEditable() {
        save();
        // Removing a shot after the save started but before its work runs makes the save fail. The
        // preview then stays open with saving false.
        new File(shots.get(1)).delete();
        run();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(preview.isFinishing());
        assertFalse(preview.saving);
        assertEquals(preview.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void originalsCopiedWhenAsked() throws Exception {
        ((CheckBox) preview.findViewById(R.id.cb_also_save_original_screenshots)).setChecked(true);
        save();
        run();
        // A second pass, so work queued while the first pass idles the main looper also runs.
        run();
        assertSavedIs(statusBar(), 0, 0, bottom());
        ArrayList<String> copies = new ArrayList<>();
        for (File f : new File(StoragePaths.longshotDirectory).listFiles()) {
            // Each copy is kept as its bytes in text form, so copies are matched by content, not
            // by name or order.
            if (f.getName().startsWith("capture_")) copies.add(Arrays.toString(Files.readAllBytes(f.toPath())));
        }
        for (String shot : shots) {
            // Each shot must remove one equal copy, and none may be left over, so each shot was
            // copied exactly once.
            assertTrue(copies.remove(Arrays.toString(Files.readAllBytes(new File(shot).toPath()))));
        }
        assertTrue(copies.isEmpty());
    }
}
