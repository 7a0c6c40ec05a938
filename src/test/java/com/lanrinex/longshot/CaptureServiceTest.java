/*
 * Robolectric tests for CaptureService and ScreenCapturer. The start helper builds the service
 * from a faked media-projection intent and replaces its screen grabber with one whose k-th grab
 * returns the frame of a seeded random picture at script[k], repeating the last entry once the
 * script runs out. Grabs are counted in a shared field. The runUntil helper advances the paused
 * main looper in 100 ms steps until a condition holds. The assertPreview helper waits for
 * isFinished and checks the shots and cuts handed to StitchPreviewActivity. The tests cover the
 * scroll-distance rule, speed mode on and off, manual capture, auto scroll driven by faked
 * gestures, and a capturer started twice.
 */
package com.lanrinex.longshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lanrinex.longshot.captureScreenshots.ScreenCapturer;
import com.lanrinex.longshot.captureScreenshots.StitchPreviewActivity;
import com.lanrinex.longshot.model.ScrollController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/**
 * The screen is a device that is not here: the service gets frames cut from a tall picture of
 * random rows, frame k showing its rows from script[k] down.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureServiceTest {
    /**
     * Frames are W by H rows cut from a picture TALL rows high, so a frame top can run from 0 to
     * TALL - H = 300.
     */
    static final int W = 40, H = 400, TALL = 700;
    /**
     * A fixed seed makes the picture the same on every run, and every test frame is cut from it.
     */
    final Bitmap picture = randomPicture(new Random(7));
    int navigationBar;

    @Before
    public void setUp() {
        // the work off the main thread runs on the (paused) main looper, in its time
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(
                s -> io.reactivex.android.schedulers.AndroidSchedulers.from(Looper.getMainLooper()));
        // The last assertion of stitchRuleFindsTheScrollDistance derives its row count from this
        // height.
        navigationBar = ImageUtils.getNavigationBarHeight(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resetting the plugins restores the real computation scheduler for later tests. Clearing
        // the singleton stops one test's accessibility service from reaching the next test.
        io.reactivex.plugins.RxJavaPlugins.reset();
        ScrollController.getInstance().setScrollService(null);
    }

    /**
     * Only every eighth column (x = 0, 8, ..., 32) gets a random opaque colour and the rest stay
     * transparent. This is still enough to make rows differ from each other and from a picture
     * built with another seed.
     */
    static Bitmap randomPicture(Random random) {
        Bitmap bitmap = Bitmap.createBitmap(W, TALL, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < TALL; y++) {
            for (int x = 0; x < W; x += 8) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        return bitmap;
    }

    /**
     * Copies the H rows starting at row top; a top above 300 would run past the picture and make
     * createBitmap throw.
     */
    Bitmap frame(Bitmap from, int top) {
        return Bitmap.createBitmap(from, 0, top, W, H);
    }

    @Test
    public void stitchRuleFindsTheScrollDistance() {
        Bitmap shot = frame(picture, 100);
        // The new shot starts 100 and the previous one starts 63, so the content moved up 37 rows
        // and the result is positive.
        assertEquals(37, CaptureService.findScrollDistance(frame(picture, 63), shot, navigationBar));
        assertEquals(0, CaptureService.findScrollDistance(frame(picture, 100), shot, navigationBar));
        // A previous frame at 130 lies below the shot at 100, so the distance is -30.
        assertEquals(-30, CaptureService.findScrollDistance(frame(picture, 130), shot, navigationBar));
        // A frame from another seed shares no rows with the shot, so the result is -999999,
        // meaning no match.
        assertEquals(-999999, CaptureService.findScrollDistance(
                frame(randomPicture(new Random(8)), 100), shot, navigationBar));
        // a move that leaves under a quarter of the compared rows shared is no match
        int rows = H - (int) (H * 0.3f) - navigationBar;
        // Here rows is 400 - 120 - navigationBar, and the second frame starts rows - rows / 4
        // below the first; with a bar 0 rows high that would be 280 - 70 = 210 rows down.
        assertEquals(-999999, CaptureService.findScrollDistance(
                frame(picture, 0), frame(picture, rows - rows / 4), navigationBar));
    }

    @Test
    public void speedModeStitchesTheShotsTakenWhileScrolling() {
        // the 2nd shot is skipped, the same picture and a move back are dropped
        CaptureService service = start(0, 0, 40, 40, 110, 80, 150);
        // Seven grabs use each script entry once. The second shot repeats the first frame (0), and
        // the move back from 110 to 80 is dropped.
        runUntil(() -> grabs >= 7);
        service.onDone();
        // The kept tops 0, 40, 110 and 150 expect cuts of 40, 70 and 40; the last shot's cut is
        // not checked.
        assertPreview(service, false, 0, 40, 110, 150);
    }

    @Test
    public void speedModeOffTakesAShotOnEachStep() {
        // commit writes synchronously, so the service created next already reads speed mode as
        // off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("speed_mode", false).commit();
        CaptureService service = start(0, 0, 60, 130);
        assertTrue(service.isAltCaptureMode);
        runUntil(() -> grabs >= 4);
        service.onDone();
        // Each step takes its shot, so the frames at 0, 60 and 130 give cuts of 60 and 70.
        assertPreview(service, false, 0, 60, 130);
    }

    @Test
    public void manualCaptureKeepsTheTappedShotsUnstitched() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("speed_mode", false).putBoolean("manual_capture", true).commit();
        CaptureService service = start(0, 100, 250);
        // Each tap is simulated as an onResume. Waiting until grabs equals the tap count and
        // pendingCount is 0 lets each shot finish before the next tap.
        for (int tap = 1; tap <= 3; tap++) {
            service.onResume();
            final int taken = tap;
            runUntil(() -> grabs == taken && service.pendingCount == 0);
        }
        // Unstitched shots must carry -999999 as every cut, the last one included. The repeated
        // frame at 100 shows only through the skipped second shot.
        service.onDone();
        // the 2nd shot is skipped
        assertPreview(service, true, 0, 250);
    }

    @Test
    public void autoScrollSwipesUntilTheBottomIsMetTwice() throws Exception {
        // Stored auto scroll must make the service set isAutoScroll and scroll through the
        // connected ScrollAccessService.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_scroll", true).commit();
        ScrollAccessService access = Robolectric.setupService(ScrollAccessService.class);
        access.onServiceConnected();
        // The tree is a root holding a scrollable list one frame high, and the list's single child
        // spans the whole picture. The child's bounds show how far the page has scrolled.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo content = AccessibilityNodeInfo.obtain();
        list.setScrollable(true);
        list.setBoundsInScreen(new Rect(0, 0, W, H));
        content.setBoundsInScreen(new Rect(0, 0, W, TALL));
        shadowOf(root).addChild(list);
        shadowOf(list).addChild(content);
        // The private lastRoot field is set through reflection so the service reads this tree as
        // the current window.
        Field lastRoot = ScrollAccessService.class.getDeclaredField("lastRoot");
        lastRoot.setAccessible(true);
        lastRoot.set(access, root);

        // each swipe moves the page 130 px, until its bottom at 300
        CaptureService service = start(0, 130, 260, 300);
        assertTrue(service.isAutoScroll);
        List<ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(access).getGesturesDispatched();
        int done = 0;
        // Each round waits for a new gesture or for the end. It then moves the content for every
        // new gesture and reports the gesture completed. Capping done at 20 keeps a failing run
        // from looping forever.
        while (!service.isFinished && done < 20) {
            final int dispatched = done;
            runUntil(() -> service.isFinished || gestures.size() > dispatched);
            for (; done < gestures.size(); done++) {
                // Swipe n (counting from 1) puts the top at min(130 n, 300): 130, 260, 300, 300,
                // 300.
                int top = Math.min(130 * (done + 1), TALL - H);
                content.setBoundsInScreen(new Rect(0, -top, W, TALL - top));
                AccessibilityService.GestureResultCallback callback = gestures.get(done).callback();
                callback.onCompleted(gestures.get(done).description());
            }
        }
        // swipes 4 and 5 found the bottom
        assertEquals(5, gestures.size());
        // The grabs after the third swipe repeat the frame at 300, so they add no shot and the
        // cuts are 130, 130 and 40.
        assertPreview(service, false, 0, 130, 260, 300);
    }

    /**
     * Grab count shared by the grabber override and the runUntil conditions. JUnit makes a new
     * test instance for each test, so it starts at 0.
     */
    int grabs;

    @Test
    public void aSecondStartReleasesTheFirstDisplay() {
        // A projection is built from the proxy binder, and an empty callback is registered on it
        // before the capturer starts.
        MediaProjection projection = ((MediaProjectionManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(-1, projectionData());
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        // Counting displays beforehand shows that two starts leave only one extra virtual display.
        int before = displays.getDisplays().length;
        ScreenCapturer capturer = new ScreenCapturer(RuntimeEnvironment.getApplication(), projection, null);
        capturer.start();
        capturer.start();
        assertEquals(before + 1, displays.getDisplays().length);
    }

    Intent projectionData() {
        // The dynamic proxy answers true to every boolean method and null to everything else,
        // which is enough for the projection calls made in these tests.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        Binder binder = new Binder();
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        // The binder is stored under the extra key that MediaProjectionManager reads the
        // projection from.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }

    CaptureService start(int... script) {
        // Result code -1 is Activity.RESULT_OK, which the projection request needs.
        Intent intent = new Intent()
                .putExtra("extra_result_code", -1)
                .putExtra("extra_result_data", projectionData());
        CaptureService service = Robolectric.buildService(CaptureService.class, intent).create().get();
        // create does not deliver the start intent, so onStartCommand is called by hand.
        service.onStartCommand(intent, 0, 1);
        // The real grabber is released before the scripted one replaces it.
        service.screenGrabber.release();
        service.screenGrabber = new ScreenCapturer(service, null, null) {
            @Override
            public Bitmap captureBitmap() {
                // Grab k returns the frame at script[k] and counts the grab; the Math.min keeps
                // the last entry repeating once the script runs out.
                return frame(picture, script[Math.min(grabs++, script.length - 1)]);
            }
        };
        return service;
    }

    void runUntil(java.util.function.BooleanSupplier done) {
        // Allows up to 200 steps of 100 ms, that is 20 s of looper time. The assert below fails
        // the test if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The preview gets the kept shots, the frames at these tops, and as cut i the distance from
     * shot i to shot i + 1 (-999999 for unstitched shots).
     */
    void assertPreview(CaptureService service, boolean unstitched, int... tops) {
        runUntil(() -> service.isFinished);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StitchPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> paths = preview.getStringArrayListExtra("extra_screenshots_path");
        List<Integer> cuts = preview.getIntegerArrayListExtra("extra_cut_bottom");
        // There must be one path and one cut for each kept shot.
        assertEquals(tops.length, paths.size());
        assertEquals(tops.length, cuts.size());
        for (int i = 0; i < tops.length; i++) {
            assertTrue("shot " + i, BitmapFactory.decodeFile(paths.get(i)).sameAs(frame(picture, tops[i])));
            // A stitched run has no following shot for the last cut, so that cut is skipped; an
            // unstitched run checks every cut.
            if (unstitched || i + 1 < tops.length) {
                assertEquals(unstitched ? -999999 : tops[i + 1] - tops[i], (int) cuts.get(i));
            }
        }
    }
}
