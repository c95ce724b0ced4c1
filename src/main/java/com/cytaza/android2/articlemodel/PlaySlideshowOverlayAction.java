package com.cytaza.android2.articlemodel;

public final class PlaySlideshowOverlayAction extends OverlayAction {
    public boolean stopAtEnd = false;
    /**
     * Defaults to 2000 milliseconds, so two seconds.
     */
    public int delayInMs = 2000;
    public boolean reverseDirection = false;
    public boolean toggle = false;
    // Set to 0 to use the standard duration
    public int stateTransitionDurationInMs = 0;
}
