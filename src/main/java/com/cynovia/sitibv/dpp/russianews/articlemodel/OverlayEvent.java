/*
 * Describes how a swipe on a container is handled: which swipe direction triggers it, whether the
 * container scrolls or changes state, and whether the direction is reversed. Both nested enums
 * convert between their constants and camelCase text names.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public class OverlayEvent {
    public enum Type {
        VERTICAL_SWIPE("verticalSwipe"),
        HORIZONTAL_SWIPE("horizontalSwipe");

        private String _name;

        private Type(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static Type fromString(String value) {
            if (value != null) {
                for (Type t : values()) {
                    // Case-sensitive equals, so "verticalswipe" does not match VERTICAL_SWIPE and
                    // throws.
                    if (value.equals(t.toString())) {
                        return t;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown container event type");
        }
    }

    public enum Handler {
        SCROLL("scroll"),
        CHANGE_STATE("changeState");

        private String _name;

        private Handler(String name) {
            _name = name;
        }

        public String toString() {
            return _name;
        }

        public static Handler fromString(String value) {
            if (value != null) {
                for (Handler h : values()) {
                    // Same exact match as Type.fromString; null or "change_state" throws
                    // IllegalArgumentException.
                    if (value.equals(h.toString())) {
                        return h;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown container event handler");
        }
    }

    /**
     * The event type
     */
    public Type type;

    /**
     * Indicates whether the action's direction should be reversed.
     * Normally the action direction matches the swipe/scroll direction
     */
    public boolean reverseDirection;

    /**
     * The event handler
     */
    public Handler handler;

    /**
     * type and handler stay null until set by the caller.
     */
    public OverlayEvent() {
        reverseDirection = false;
    }
}
