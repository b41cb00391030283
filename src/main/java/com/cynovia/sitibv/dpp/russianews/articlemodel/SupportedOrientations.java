/*
 * Maps orientation support options to text names that differ from the constant names; for example,
 * BOTH is "always".
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public enum SupportedOrientations {
    NONE("never"),
    BOTH("always"),
    LANDSCAPE_ONLY("landscape"),
    PORTRAIT_ONLY("portrait");

    private String _name;

    private SupportedOrientations(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    public static SupportedOrientations fromString(String value) {
        if (value != null) {
            for (SupportedOrientations type : values()) {
                // The match ignores case, so "Always" gives BOTH, but the constant name "BOTH"
                // itself does not match and throws.
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
        }

        throw new IllegalArgumentException("Unknown orientation");
    }
}
