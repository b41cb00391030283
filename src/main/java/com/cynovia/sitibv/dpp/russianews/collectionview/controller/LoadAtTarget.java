/*
 * Immutable pair of a load type and the target it applies to.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

public class LoadAtTarget {

    public final LoadAt.Type type;
    public final LoadAt.Target target;

    public LoadAtTarget(LoadAt.Type loadAtType, LoadAt.Target loadAtTarget) {
        this.type = loadAtType;
        this.target = loadAtTarget;
    }
}
