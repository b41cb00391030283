package com.cynovia.sitibv.dpp.russianews.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiStateOverlay extends BindableOverlay {

    public enum SwipeBehavior {
        NONE, VERTICAL, VERTICAL_REVERSE, HORIZONTAL, HORIZONTAL_REVERSE
    }

    /**
     * One named state; its parent link and its child list reference are fixed after construction.
     */
    public static class State {
        // string that identifies the state by name
        public final String id;

        public final MultiStateOverlay parent;

        // collection of overlays that are visible when this state is active
        public final List<Overlay> children;

        public State(String name, MultiStateOverlay parent) {
            this.id = name;
            this.parent = parent;
            children = new ArrayList<Overlay>();
        }

        @Override
        public String toString() {
            // Returns just the id, so a state prints as its name.
            return id;
        }
    }

    /**
     * swipeBehavior. How to behave in response to swipe events.
     */
    public SwipeBehavior swipeBehavior;

    /**
     * Whether a child should be hidden by default or not.
     */
    public boolean hiddenUntilTriggered;

    /**
     * Whether wrap-around swiping should be enabled.
     * If enabled, when swiping onto the end,
     * the multi state overlay will go back to the beginning state, and vice verse.
     */
    public boolean circularViewEnabled;

    /**
     * state transition duration (in ms)
     */
    public int stateTransitionDuration;

    /**
     * Returns the states reserved for this MultiStateOverlay
     */
    public final Map<String, State> states;


    /// Represents the default state associated with this MultiStateOverlay

    public State defaultState;

    public MultiStateOverlay(String id) {
        super(id);

        swipeBehavior = SwipeBehavior.NONE;
        hiddenUntilTriggered = false;
        circularViewEnabled = false;
        stateTransitionDuration = 500;

        // Keys are state names, kept in insertion order; adding a state under an existing name
        // replaces it. defaultState stays null until set and is not checked against this map.
        states = new LinkedHashMap<String, State>();
    }


}
