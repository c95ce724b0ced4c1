/*
 * Mutable model of a container overlay that adds child overlays, named states and events to
 * BindableOverlay, along with layout, scrolling, trigger and transition settings. The constructor
 * creates the three collections empty, so callers can add to them without null checks. The
 * collection references are final, but their contents and the plain fields can still be changed.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.articlemodel.BindableOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay
{
    enum LayoutPolicy
    {
        NONE("none"),
        SNAP("snap");

        private String _name;

        LayoutPolicy(String name)
        {
            _name = name;
        }

        @Override
        public String toString()
        {
            return _name;
        }

        /**
         * Matches exactly and case-sensitively through contentEquals, so any CharSequence, such as
         * a StringBuilder, works. A null value or a value like "Snap" throws
         * IllegalArgumentException.
         */
        public static LayoutPolicy fromString(CharSequence value)
        {
            if(value != null) {
                for(LayoutPolicy lp : values()) {
                    if(lp.toString().contentEquals(value)) {
                        return lp;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container overlay layout type");
        }
    }

    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean showScrollIndicators = true;
    public boolean hiddenUntilTriggered = false;
    public boolean circularViewEnabled = false;
    /**
     * Defaults to 500; this class does not fix the unit.
     */
    public int stateTransitionDuration = 500;
    public String defaultState;
    public final List<Overlay> children;
    /**
     * Maps each state name to a set of strings. LinkedHashMap returns the states in the order they
     * were inserted.
     */
    public final LinkedHashMap<String, Set<String>> overlayStates;
    public final List<OverlayEvent> overlayEvents;

    public ContainerOverlay(String id)
    {
        super(id);
        children = new ArrayList<Overlay>();
        overlayStates = new LinkedHashMap<String, Set<String>>();
        overlayEvents = new ArrayList<OverlayEvent>();
    }
}
