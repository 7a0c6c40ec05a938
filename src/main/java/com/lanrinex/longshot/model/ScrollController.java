package com.lanrinex.longshot.model;

import com.lanrinex.longshot.ScrollAccessService;

/**
 * Hands the connected accessibility service to the screens and the capture service.
 */
public class ScrollController {
    private static final ScrollController instance = new ScrollController();
    private ScrollAccessService scrollService;

    public static ScrollController getInstance() {
        return instance;
    }

    public ScrollAccessService getScrollService() {
        return scrollService;
    }

    public void setScrollService(ScrollAccessService scrollService) {
        this.scrollService = scrollService;
    }
}
