/*
 * Holds the view limits, starting rotation, field-of-view range and six face images of a panorama.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public class PanoramaOverlay extends Overlay {
    public float upLimit;
    public float downLimit;
    public float leftLimit;
    public float rightLimit;

    // Initial orientation
    public float rotX;
    public float rotY;

    public float initialFieldOfView;

    public float minFieldOfView;
    public float maxFieldOfView;

    public boolean useRectilinearFieldOfView;

    /**
     * The set of image assets one should see when looking toward the front/back/top/bottom/left/right.
     */
    public Asset[] assets;

    public PanoramaOverlay(String id) {
        super(id);

        upLimit = 0;
        downLimit = 0;
        leftLimit = 0;
        rightLimit = 0;

        // Initial orientation
        rotX = 0;
        rotY = 0;

        // Starts at 55, inside the default range of 0 to 100 set below.
        initialFieldOfView = 55;

        minFieldOfView = 0;
        maxFieldOfView = 100;

        useRectilinearFieldOfView = false;

        // Six null slots, one per face named in the field comment; callers fill each entry.
        assets = new Asset[6];
    }
}
