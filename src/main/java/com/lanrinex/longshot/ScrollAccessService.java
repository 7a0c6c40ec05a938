/*
 * Keeps the root node of the window behind the most recent accessibility event and hands a
 * ScrollNode built from it to callers. On connect it registers itself with the shared
 * ScrollController, so the controller can reach it. Each event replaces the stored root, and
 * getScrollNode reads that shared state.
 */
package com.lanrinex.longshot;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import com.lanrinex.longshot.model.ScrollController;
import com.lanrinex.longshot.model.ScrollNode;

public class ScrollAccessService extends AccessibilityService {
    private ScrollController controller;
    private long lastEventTime;
    private AccessibilityNodeInfo lastRoot;

    @Override
    public void onServiceConnected() {
        this.controller = ScrollController.getInstance();
        controller.setScrollService(this);
        Log.d("SCROLL_SERVICE", "CONNECTED");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        handleEvent(event);
    }

    private synchronized void handleEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo source = event.getSource();
        // An event whose time is not later than the last accepted one is dropped, so an older
        // event cannot replace a newer root. Equal times are dropped too.
        if (source == null || event.getEventTime() <= lastEventTime) {
            return;
        }
        lastRoot = findRoot(source);
        lastEventTime = event.getEventTime();
    }

    /**
     * Follows parent links up to the topmost node. It returns null only when given null.
     */
    private AccessibilityNodeInfo findRoot(AccessibilityNodeInfo nodeInfo) {
        while (nodeInfo != null && nodeInfo.getParent() != null) {
            nodeInfo = nodeInfo.getParent();
        }
        return nodeInfo;
    }

    /**
     * Builds from whatever root the latest accepted event left. Before any event has been handled,
     * lastRoot is still null.
     */
    public ScrollNode getScrollNode() {
        return ScrollNode.fromRootNode(lastRoot);
    }

    @Override
    public void onInterrupt() {
    }
}
