/*
 * Lists the image scaling modes and converts them to and from their lowercase text names.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public enum ScalingBehavior {
    ISOMORPHIC("isomorphic"),
    ANISOMORPHIC("anisomorphic"),
    NONE("none");

    private String _name;

    private ScalingBehavior(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    public static ScalingBehavior fromString(CharSequence value) {
        if (value != null) {
            for (ScalingBehavior type : values()) {
                // Accepts any CharSequence and compares case-sensitively; null or unknown input
                // throws rather than falling back to NONE.
                if (type.toString().contentEquals(value)) {
                    return type;
                }
            }
        }

        throw new IllegalArgumentException("Unknown scaling behavior");
    }
}
