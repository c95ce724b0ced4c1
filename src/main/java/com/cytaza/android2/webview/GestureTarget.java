package com.cytaza.android2.webview;

/**
 * Encapsulation of what target an action is expected to performed on
 */
public enum GestureTarget {
	// The action should be performed entirely on the web overlay itself
	WEBVIEW,
	// The action should be consumed (and presumably bubble down to the CentralViewController)
	CENTRAL,
	// Unknown what the action will do
	UNKNOWN
}
