/*
 * Action with no fields beyond the inherited target and loopCount.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public final class ResetOverlayAction extends OverlayAction {
}
