package com.cynovia.sitibv.dpp.russianews.articlemodel;

public final class NextStateOverlayAction extends OverlayAction {

    /**
     * The direction must be chosen at construction; stopAtEnd starts false and can be set
     * afterwards.
     */
    public NextStateOverlayAction(boolean forward) {
        this.isForwardDirection = forward;
        this.stopAtEnd = false;
    }

    /**
     * Advances to the next state for a multi state overlay.
     */
    public boolean isForwardDirection;

    /**
     * Indicates whether or not the action should stop at end of the last frame.
     * e.g. move fwd->1->2->3->stop, move backward->3->2->1->stop
     */
    public boolean stopAtEnd;
}
