package com.lanrinex.longshot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Saves a shot as a PNG in the app's cache and returns its path. PNG keeps the pixels exact,
     * which stitching compares.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        return writePng(bitmap, new File(context.getCacheDir(), "shots"), "shot_");
    }

    /**
     * Saves the long image under the longshot folder and returns its path.
     */
    public static String saveLongImage(Bitmap bitmap) throws IOException {
        return writePng(bitmap, new File(StoragePaths.longshotDirectory), "longshot_");
    }

    /**
     * Copies an original shot to the longshot folder. Returns 1 when it is saved, 0 when the
     * folder can't be made.
     */
    public static int saveCapture(Context context, String path) throws IOException {
        File dir = new File(StoragePaths.longshotDirectory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 0;
        }
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(File.createTempFile("capture_", ".png", dir))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return 1;
    }

    private static String writePng(Bitmap bitmap, File dir, String prefix) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = File.createTempFile(prefix, ".png", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("can't write " + file);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * True when ScrollAccessService is in the secure setting's list of enabled services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, ScrollAccessService.class);
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
