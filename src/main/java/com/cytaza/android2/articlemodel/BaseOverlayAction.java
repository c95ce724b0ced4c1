/*
 * Common base for single overlay actions and action groups, with a loop count that defaults to 1.
 */
package com.cytaza.android2.articlemodel;

public abstract class BaseOverlayAction {

	public int loopCount = 1;
}
