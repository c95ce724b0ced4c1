/*
 * Binding made only of strings: a target, the attribute to set, an attribute and value to match,
 * and the values to set on a match or on no match.
 */
package com.cytaza.android2.articlemodel;

public class MatchOverlayBinding implements IOverlayBinding {

	public String target;
	public String attributeToSet;
	public String attributeToMatch;
	public String valueToMatch;
	public String valueToSetIfMatch;
	public String valueToSetIfNoMatch;

}
