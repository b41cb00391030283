/*
 * Holds the settings of a container overlay: layout policy, scroll, visibility and
 * state-transition options, plus its child overlays, named states and events. The nested enum
 * converts between the policy text used in the data and its constants. The fields are public and
 * start with defaults, so an unset container has no layout policy, shows scroll indicators and
 * uses a transition duration of 500.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.articlemodel.BindableOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay
{
    static enum LayoutPolicy
    {
        NONE("none"),
        SNAP("snap");

        private String _name;

        private LayoutPolicy(String name)
        {
            _name = name;
        }

        public String toString()
        {
            return _name;
        }

        /**
         * Compares the text with contentEquals, so any CharSequence matches, not only a String.
         * Matching is exact and case-sensitive: "Snap" or null falls through to the exception,
         * never to a default.
         */
        public static LayoutPolicy fromString(CharSequence value)
        {
            if (value != null)
            {
                for (LayoutPolicy lp : LayoutPolicy.values())
                {
                    if (lp.toString().contentEquals(value))
                    {
                        return lp;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown container overlay layout type");
        }
    }

    // Member Variable Declarations
    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean showScrollIndicators = true;
    public String defaultState;
    public boolean hiddenUntilTriggered = false;
    public boolean circularViewEnabled = false;
    public int stateTransitionDuration = 500;
    public final List<Overlay> children = new ArrayList<Overlay>();
    /**
     * LinkedHashMap keeps state names in insertion order, and each name maps to a set of strings.
     */
    public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();
    public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();

    // Constructor(s)
    public ContainerOverlay(String id)
    {
        super(id);
    }
}
