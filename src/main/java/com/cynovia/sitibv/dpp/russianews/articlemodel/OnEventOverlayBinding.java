/*
 * Binds an event type to one action and an optional target, and serves both as a binding and as an
 * action container.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {

    public enum Type {
        CLICK("click"),
        DOUBLECLICK("doubleclick"),
        ENTERVIEW("enterview");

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
                    // The match ignores case; null or an unknown name such as "tap" throws
                    // IllegalArgumentException.
                    if (value.equalsIgnoreCase(t.toString())) {
                        return t;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown event type value");
        }
    }

    public Type type;
    public BaseOverlayAction action;
    public String target;

    /**
     * Only type is set here; action and target stay null until assigned.
     */
    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
