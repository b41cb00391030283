/*
 * Maps the three vertical alignment options to their lowercase text names and back.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public enum VerticalJustification {
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center");

    private String _name;

    private VerticalJustification(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    public static VerticalJustification fromString(CharSequence value) {
        if (value != null) {
            for (VerticalJustification vj : values()) {
                // contentEquals compares exactly, so "Top" throws, and null throws too; callers
                // must handle IllegalArgumentException.
                if (vj.toString().contentEquals(value)) {
                    return vj;
                }
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }
}
