/*
 * Drives the WebView that shows a content element. URL navigation is allowed only when the URI
 * resolves, after any article shared-resource mapping. Resource requests for mapped or local file
 * paths are answered from disk, with decoding, a ".." check and Unicode normalization. Bridge
 * scripts from the app's assets are injected at page start and page finish. The scale factors
 * reported by the WebView are also recorded. The content element and migrated flag are fixed at
 * construction; the utility fields are filled by the application graph before either is assigned.
 */
package com.cytaza.android2.webview;

import static com.cytaza.android2.debug.log.DpsLogCategory.WEBVIEW;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.SharedResourceUtils;
import com.cytaza.android2.utils.UriUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {
	@Inject NetworkUtils _networkUtils;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject FileUtils _fileUtils;

	private final ContentElement _contentElement;
	private final boolean _isMigrated;
	/**
	 * NaN means no scale change has been reported yet; onScaleChanged replaces it once with the
	 * first value.
	 */
	private float _initialScaleFactor = Float.NaN;
	/**
	 * Stays NaN until the first onScaleChanged, then tracks the latest value.
	 */
	private float _scaleFactor = Float.NaN;

	public DpsWebViewClient(final ContentElement contentElement, final boolean isMigrated) {
		((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
		_contentElement = contentElement;
		_isMigrated = isMigrated;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		// For a content element that is not an Article, the raw parsed URI is checked without
		// shared-resource mapping.
		Uri uri = Uri.parse(urlString);
		if (_contentElement instanceof Article) {
			uri = _sharedResourceUtils.convertArticleSharedResourceUri(
					(Article)_contentElement, Uri.parse(urlString));
		}
		// URIs that cannot be resolved are blocked
		boolean shouldOverride = !UriUtils.isResolvableUri(uri, _networkUtils);
		// note: returns true to prevent progress, or false to continue
		DpsLog.d(WEBVIEW, "shouldOverrideUrlLoading %s for: %s", shouldOverride?"TRUE":"FALSE", urlString);
		return shouldOverride;
	}

	@Override
	@SuppressWarnings("deprecation")
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String urlString) {
		// Returning null lets the WebView load the request itself, which is what happens on every
		// early exit below.
		WebResourceResponse result = null;
		if (!(_contentElement instanceof Article)) {
			DpsLog.e(WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
			return result;
		}

		final Uri originalUri = Uri.parse(urlString);
		// The result is compared by identity with originalUri further down, so any Uri object
		// other than the parsed one is treated as converted.
		Uri uri = _sharedResourceUtils.convertArticleSharedResourceUri(
				(Article)_contentElement, originalUri);

		final String checkPath = uri.getPath();
		// Only converted or file URIs whose path is missing on disk are reworked; an existing path
		// is served unchanged.
		if ((uri != originalUri || UriUtils.isFileUri(originalUri)) && !_fileUtils.pathExists(checkPath)) {

			final String decodedPath = URLDecoder.decode(checkPath);
			if (hasParentSegment(decodedPath)) {
				DpsLog.e(WEBVIEW, "shouldInterceptRequest invalid path: %s", urlString);
				return result;
			}
			final String temporaryPath = _fileUtils.normalizeUnicodeInFilePath(decodedPath);
			// Re-parsing gives a new Uri object, so even an unconverted file URI now counts as
			// converted and is served from the decoded, normalized path.
			uri = Uri.parse(temporaryPath);
		}

		// A path-less Uri cannot name a file, and one with ".." segments is refused, so both are
		// left to the WebView.
		if (uri != originalUri && uri.getPath() != null && !hasParentSegment(uri.getPath())) { // We've converted the URI
			final String responseMimeType = _sharedResourceUtils.getMimeType(uri.toString());
			try {
				final File sharedResourceFile = new File(uri.getPath());
				// The stream is handed to the WebResourceResponse and is not closed here; the
				// response owns it from this point on.
				final InputStream in =
					new BufferedInputStream(new FileInputStream(sharedResourceFile));
				if (in != null) {
				  result = new WebResourceResponse(responseMimeType, "UTF-8", in);
				}
			} catch (FileNotFoundException e) {
			  DpsLog.e(WEBVIEW, "shouldInterceptRequest file not found: %s", uri.toString());
			}
		}
		return result;
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {
		DpsLog.e(WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// The "about:blank" page gets no script and no log entry.
		if (!url.equals("about:blank")) {
			DpsLog.d(WEBVIEW, "onPageStarted for url: %s", url);
			// Only migrated content receives the early bridge script at page start.
			if (_isMigrated) {
				final String path = (_isMigrated ? "webview_migrated":"webview_jupiter") + File.separator + "adobe_event_bridge_early.js";
				final String js = readFile(view, path);
				injectJavascript(view, js);
			}
		}
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		DpsLog.d(WEBVIEW, "onPageFinished for url: %s", url);
		if (!url.equals("about:blank")) {
			// The bridge scripts come from either the migrated or the jupiter asset directory
			final String assetDir = _isMigrated ? "webview_migrated":"webview_jupiter";

			// The three scripts are injected in this order, then the view is told the page is
			// finished. The cast below requires the view to be a DpsAbstractWebView.
			String path = assetDir + File.separator + "adobe_event_bridge.js";
			String js = readFile(view, path);
			injectJavascript(view, js);

			path = assetDir + File.separator + "adobedps_walk_dom_elements.js";
			js = readFile(view, path);
			injectJavascript(view, js);

			// this script is shared by both asset directories
			path = "webview_shared/adobedps_new_windows.js";
			js = readFile(view, path);
			injectJavascript(view, js);

			((DpsAbstractWebView)view).onPageFinished();
		}
	}

	/**
	 * Callback for changes in scale factor.
	 */
	@Override
	public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
		DpsLog.d(WEBVIEW, "DpsWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", oldScale, newScale, _initialScaleFactor);

		// Cache first reading
		if (Float.isNaN(_initialScaleFactor)) {
			// Set only once, so later changes never overwrite the first reading.
			_initialScaleFactor = newScale;
		}
		
		// Continuously updated, so final scale factor remains current
		_scaleFactor = newScale;
	}
	
	/**
	 * @return the most recently seen scale factor
	 */
	public float getScaleFactor() {
		// NaN if the WebView has not reported a scale change yet.
		return _scaleFactor;
	}

	/**
	 * @return the first scale factor seen
	 */
	public float getInitialScaleFactor() {
		// NaN until the first onScaleChanged call.
		return _initialScaleFactor;
	}
	
	private void injectJavascript(final WebView view, final String javascriptString) {
		// Passing null as the callback discards whatever the script evaluates to.
		view.evaluateJavascript(javascriptString, null);
	}

	private static boolean hasParentSegment(final String path) {
		// Both forward slashes and backslashes split segments, so "a/../b" and "a\..\b" both
		// return true, while "a/..b" returns false.
		for (final String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	private String readFile(final WebView view, final String filename) {
		// Stays null when the asset cannot be opened or read, and that null is what callers then
		// inject.
		String javascriptString = null;
		final Closer closer = Closer.create();
		try {
			final InputStream stream = closer.register(view.getContext().getAssets().open(filename));
			javascriptString = CharStreams.toString(new InputStreamReader(
					stream, Charsets.UTF_8));
		} catch (IOException e) {
			DpsLog.e(WEBVIEW, e, "Cannot read %s", filename);
		} finally {
			try {
				// The closer closes the asset stream on success and on failure; an error while
				// closing is ignored.
				closer.close();
			} catch (IOException e) {
			}
		}
		return javascriptString;
	}

}
