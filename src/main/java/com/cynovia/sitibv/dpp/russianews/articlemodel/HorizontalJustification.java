/*
 * Maps the three horizontal alignment options to their lowercase text names and back.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public enum HorizontalJustification {
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private String _name;

    private HorizontalJustification(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    public static HorizontalJustification fromString(CharSequence value) {
        if (value != null) {
            for (HorizontalJustification hj : values()) {
                // The match is case-sensitive through contentEquals, so "Left" fails; null or any
                // unmatched text throws IllegalArgumentException instead of returning null.
                if (hj.toString().contentEquals(value)) {
                    return hj;
                }
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }
}
