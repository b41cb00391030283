/*
 * Marker interface with no methods, shared by the binding types that overlays store.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public interface IOverlayBinding {
}
