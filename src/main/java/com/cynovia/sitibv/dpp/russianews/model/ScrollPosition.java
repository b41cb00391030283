/*
 * Abstract serializable scroll position; subclasses must define equality and the comparison by
 * interval index window.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import java.io.Serializable;

public abstract class ScrollPosition implements Serializable {

    public ScrollPosition() {
        super();
    }

    //  Declare in concrete subtypes
    @Override
    public abstract boolean equals(Object another);
    
    public abstract boolean equalsIntervalIndexWindow(ScrollPosition scrollPosition);

}
