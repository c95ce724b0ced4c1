/*
 * Lets implementers report whether viewer navigation is enabled.
 */
package com.cytaza.android2.webview;

public interface IHtmlContract {
	public boolean isViewerNavigationEnabled();
}
