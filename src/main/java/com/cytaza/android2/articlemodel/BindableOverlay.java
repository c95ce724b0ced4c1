/*
 * Overlay that holds an ordered list of bindings. The list reference is final, so entries are
 * added to it rather than the list being replaced.
 */
package com.cytaza.android2.articlemodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay {

	public final List<IOverlayBinding> bindings = new ArrayList<>();

	public BindableOverlay(String id) {
		super(id);
	}

}
