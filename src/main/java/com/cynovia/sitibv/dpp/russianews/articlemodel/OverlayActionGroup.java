/*
 * Groups child actions to run in sequence or in parallel; being a BaseOverlayAction, a group can
 * nest inside another group or sit in an event binding.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {

    public enum Type {
        SEQUENCE("sequence"),
        PARALLEL("parallel");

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
                    // This is an exact, case-sensitive match, so "Sequence" throws.
                    if (value.equals(t.toString())) {
                        return t;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown group type");
        }
    }

    public Type type;
    public List<BaseOverlayAction> actions;

    /**
     * actions stays null until a caller assigns a list.
     */
    public OverlayActionGroup(Type type) {
        this.type = type;
    }
}
