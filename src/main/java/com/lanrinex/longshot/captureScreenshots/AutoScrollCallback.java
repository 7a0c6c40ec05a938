/*
 * Events an auto-scroll session reports: start, pause, resume, cancel and done.
 */
package com.lanrinex.longshot.captureScreenshots;

public interface AutoScrollCallback {

    void onDone();

    void onCancel();

    void onPause();

    void onResume();

    void onStart();
}
