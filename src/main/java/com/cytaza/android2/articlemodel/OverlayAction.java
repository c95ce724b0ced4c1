/*
 * Base for single actions. It adds a target string to the loop count inherited from the shared
 * base.
 */
package com.cytaza.android2.articlemodel;

public abstract class OverlayAction extends BaseOverlayAction {

	public String target;
}
