/*
 * Action that steps through states forward or backward, with the direction set at construction and
 * stopping at the end off by default.
 */
package com.cytaza.android2.articlemodel;

public final class NextStateOverlayAction extends OverlayAction {
	public boolean isForwardDirection;
	public boolean stopAtEnd = false;

	public NextStateOverlayAction(boolean isForwardDirection) {
		this.isForwardDirection = isForwardDirection;
	}
}
