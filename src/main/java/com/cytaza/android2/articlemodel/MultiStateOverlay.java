/*
 * Overlay that shows one of several named states, each a State with its own child overlays. States
 * are kept in a map in insertion order, and defaultState marks the one shown by default. Swipe
 * direction, circular viewing, hiding until triggered and a transition duration of 500 by default
 * tune how it switches.
 */
package com.cytaza.android2.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiStateOverlay extends BindableOverlay {

	public enum SwipeBehavior {
		NONE,
		VERTICAL,
		VERTICAL_REVERSE,
		HORIZONTAL,
		HORIZONTAL_REVERSE
	}

	public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;

	public boolean hiddenUntilTriggered = false;

	public boolean circularViewEnabled = false;

	public int stateTransitionDuration = 500;

	/** The state shown by default */
	public State defaultState;

	/**
	 * Keyed by name. The map reference is final, so states are added in place, and iteration
	 * follows the order they were added.
	 */
	public final Map<String, State> states = new LinkedHashMap<>();

	public MultiStateOverlay(String id) {
		super(id);
	}

	/**
	 * A named state that keeps a reference to its owning overlay. Its children list starts empty
	 * and is final, so it is filled in place.
	 */
	public static class State {

		public final MultiStateOverlay parent;

		public final String id;

		/** The child overlays of this state */
		public final List<Overlay> children;

		public State(String name, MultiStateOverlay parent) {
			this.id = name;
			this.parent = parent;

			this.children = new ArrayList<>();
		}

		@Override
		public String toString() { return id; }
	}
}
