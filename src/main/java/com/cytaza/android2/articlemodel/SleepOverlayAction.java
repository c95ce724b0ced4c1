/*
 * Action holding a wait time in milliseconds, zero by default.
 */
package com.cytaza.android2.articlemodel;

public final class SleepOverlayAction extends OverlayAction {
	public int timeInMs = 0;
}
