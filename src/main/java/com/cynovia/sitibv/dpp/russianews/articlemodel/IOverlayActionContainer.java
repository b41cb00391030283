/*
 * Marker interface with no methods, implemented by types that hold overlay actions.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public interface IOverlayActionContainer {
}
