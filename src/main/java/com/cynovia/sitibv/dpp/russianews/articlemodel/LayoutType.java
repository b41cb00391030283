/*
 * Names the two layout directions and converts them to and from lowercase text.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public enum LayoutType {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");

    private String _name;

    private LayoutType(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    public static LayoutType fromString(String value) {
        if (value != null) {
            for (LayoutType type : values()) {
                // Unlike the justification enums, this match ignores case, so "Vertical" yields
                // VERTICAL; null or unknown text throws.
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
        }

        throw new IllegalArgumentException("Unknown layout");
    }
}
