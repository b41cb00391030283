package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.graphics.Rect;

public abstract class Overlay {
    public String contentDescriptionForAutomation;

    /**
     * The bounding box for the element
     */
    public Rect bounds;

    /**
     * The unique ID for the overlay.
     */
    public String id;

    /**
     * The id is stored as given; bounds stays null until set.
     */
    protected Overlay(String id) {
        this.id = id;
    }
}
