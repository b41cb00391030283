package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Rect;

/**
 * Describes ways to access an IScalableContent object's viewport/viewport features
 */
public interface IScalableContent {

    /**
     * Sets the viewport scaling factor
     *
     * @param newScalingFactor the new scaling factor to be applied to the viewport width/height
     * @param oldScalingFactor the old scaling factor
     * @param viewport         the viewport to apply the scaling factor to
     */
    void setScalingFactor(float newScalingFactor, float oldScalingFactor, Rect viewport, boolean isMigrationAnimation);

    /**
     * Replace the viewport used by this object
     *
     * @param viewport the viewport to be applied
     */
    void setViewportWhenScaled(Rect viewport, boolean isMigrationAnimation);
}
