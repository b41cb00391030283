package com.cynovia.sitibv.dpp.russianews.content;

/**
 * Receives screen exit and enter events as they happen.
 */
public interface OnImmediateScreenChangeListener {
    /**
     * Immediate triggering of screen exit
     */
    public void onImmediateScreenExit();

    /**
     * Immediate triggering of screen enter
     */
    public void onImmediateScreenEnter();
}
