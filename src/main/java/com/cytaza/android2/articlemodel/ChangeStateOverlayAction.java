/*
 * Action holding a state name alongside the target it inherits from OverlayAction.
 */
package com.cytaza.android2.articlemodel;

public final class ChangeStateOverlayAction extends OverlayAction {
	public String state;
}
