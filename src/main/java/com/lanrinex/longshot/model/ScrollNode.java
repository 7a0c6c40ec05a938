package com.lanrinex.longshot.model;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The first scrollable node under a window's root: its bounds on screen, and the bounds of its
 * children, which move when it scrolls.
 */
public class ScrollNode {
    private final Rect bounds = new Rect();
    private final List<Rect> childBounds = new ArrayList<>();

    /**
     * Returns null for a null root or a window with nothing to scroll.
     */
    public static ScrollNode fromRootNode(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo node = findScrollable(root);
        if (node == null) {
            return null;
        }
        ScrollNode scrollNode = new ScrollNode();
        node.getBoundsInScreen(scrollNode.bounds);
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                Rect childRect = new Rect();
                child.getBoundsInScreen(childRect);
                scrollNode.childBounds.add(childRect);
            }
        }
        return scrollNode;
    }

    // depth first, the node itself before its children
    private static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node == null || node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findScrollable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * True when the node and its children are where they were in the other, that is when the
     * content has not scrolled between the two.
     */
    public boolean isAtSamePosition(ScrollNode other) {
        return other != null && bounds.equals(other.bounds) && childBounds.equals(other.childBounds);
    }
}
