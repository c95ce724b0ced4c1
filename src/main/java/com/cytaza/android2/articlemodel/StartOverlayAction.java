/*
 * Start action with a stopAtEnd flag, false by default, besides the inherited target.
 */
package com.cytaza.android2.articlemodel;

public final class StartOverlayAction extends OverlayAction {
	public boolean stopAtEnd = false;
}
