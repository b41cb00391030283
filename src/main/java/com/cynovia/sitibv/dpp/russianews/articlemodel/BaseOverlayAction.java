package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * Common base of single actions and action groups, so both can loop.
 */
public abstract class BaseOverlayAction {

    /**
     * This is how many times the action (or the sequence of sub actions) should be performed
     * 0 = infinite (i.e. action will repeat infinitely)
     * 1 = single execution (this is default)
     * n = n (e.g. 2 = two times)
     */
    public int loopCount = 1;

}
