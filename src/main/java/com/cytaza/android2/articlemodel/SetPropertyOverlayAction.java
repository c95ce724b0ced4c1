/*
 * Action carrying a property name and the string value to give it on its target.
 */
package com.cytaza.android2.articlemodel;

public final class SetPropertyOverlayAction extends OverlayAction {

	public String propertyName;
	public String propertyValue;
}
