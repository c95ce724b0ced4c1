/*
 * Exposes methods to page JavaScript, which hand work to the app. openInNewWindow chooses by URI
 * scheme: in-app navigation, the app's URI handling for file and http links, or an external
 * handler. jsEvent and api15CanScroll pass touch events and scroll questions to the
 * JavascriptEventHandler supplied at construction.
 */
package com.cytaza.android2.webview;

import static com.cytaza.android2.debug.log.DpsLogCategory.JS_BRIDGE;
import static com.cytaza.android2.debug.log.DpsLogCategory.WEBVIEW;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.parser.OverlayType;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject ThreadUtils _threadUtils;

	private final CollectionContext _context;
	private final ContentElement _contentElement;
	private JavascriptEventHandler _handler;
	private String _webOverlayId;

	public DpsWebViewJavascriptInterface(final CollectionContext context,
			final ContentElement contentElement,
			final JavascriptEventHandler handler,
			final String webOverlayId) {
		// Injection happens before the null check, so a null handler still triggers injection
		// before the exception.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		if (handler == null) {
			throw new IllegalArgumentException("Handler cannot be null.");
		}
		_context = context;
		_contentElement = contentElement;
		_handler = handler;
		_webOverlayId = webOverlayId;
	}

	@JavascriptInterface
	public void openInNewWindow(final String href) {
		// A null or empty href is ignored without logging.
		if (!Strings.isNullOrEmpty(href)) {
			DpsLog.d(WEBVIEW, "Attempt open in new window: %s", href);
			final Uri uri = Uri.parse(href);
			final NavigationController navController = _context.getNavigationController();
			// Schemes are compared ignoring case, so "NAVTO:" and "navto:" take the same branch.
			if ("navto".equalsIgnoreCase(uri.getScheme())) {
				// Bridge methods are called off the UI thread, so navto and goto navigation is
				// posted to the UI thread.
				_threadUtils.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						navController.handleNavToUri(uri);
					}});
			} else if ("goto".equalsIgnoreCase(uri.getScheme())) {
				_threadUtils.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						navController.handleGoToUri(uri);
					}});
			} else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
				// The final true argument is passed to handleUri for file and http links; this
				// call runs on the calling thread.
				navController.handleUri(_contentElement, uri, true);
			} else {
				// Any other scheme goes to the external intent handler, which also receives the
				// overlay id for analytics; a false result is only logged.
				if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
					DpsLog.e(WEBVIEW,
							"No available activity for %s", href);
				}
			}
		}
	}

	@JavascriptInterface
	public void jsEvent(final String eventType, final int positionX, final int positionY, final int layoutWidth, final int layoutHeight, final boolean defaultPrevented) {
		DpsLog.d(JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", eventType, positionX, positionY, defaultPrevented);
		_handler.onJSEvent(eventType, positionX, positionY, layoutWidth, layoutHeight, defaultPrevented);
	}

	@JavascriptInterface
	public boolean api15CanScroll(final int layoutOffsetX, final int layoutOffsetY, final int layoutWidth, final int layoutHeight) {
		// The handler's answer is returned to the calling script synchronously.
		return _handler.canScroll(layoutOffsetX, layoutOffsetY, layoutWidth, layoutHeight);
	}
}
