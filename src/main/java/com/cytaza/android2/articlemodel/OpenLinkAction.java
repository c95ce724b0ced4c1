/*
 * Action that opens a uri, with flags for asking for confirmation first and for opening inside the
 * app. The constructor sets all three fields, overriding the field defaults.
 */
package com.cytaza.android2.articlemodel;

import android.net.Uri;

public final class OpenLinkAction extends OverlayAction {
	public Uri uri = null;
	public boolean requestConfirmation = false;
	public boolean openInApp = false;

	public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}
}
