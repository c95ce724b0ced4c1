/*
 * Controls an in-app browser WebView tied to one content element. Navigation is allowed only when
 * the URI resolves, after article shared-resource mapping. Requests whose URI the mapping changed
 * are answered by opening that file from disk. Every other request, and every request for a
 * non-Article element, returns null so the WebView loads it normally.
 */
package com.cytaza.android2.webview;

import static com.cytaza.android2.debug.log.DpsLogCategory.WEBVIEW;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.SharedResourceUtils;
import com.cytaza.android2.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Simpler client for the in-app browser: it maps shared resources but does no path decoding,
 * refuses converted paths with ".." segments and injects no scripts.
 */
public class InAppBrowserClient extends WebViewClient {
  @Inject NetworkUtils _networkUtils;
  @Inject SharedResourceUtils _sharedResourceUtils;

  private final ContentElement _contentElement;

  public InAppBrowserClient(final ContentElement contentElement) {
    ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
    // The utility fields are already injected by the time the content element is stored.
    _contentElement = contentElement;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
    Uri uri = Uri.parse(urlString);
    if (_contentElement instanceof Article) {
      uri= _sharedResourceUtils.convertArticleSharedResourceUri(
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
    WebResourceResponse result = null;
    // Non-Article elements are never intercepted.
    if (_contentElement instanceof Article) {
      final Uri originalUri = Uri.parse(urlString);
      Uri uri = _sharedResourceUtils.convertArticleSharedResourceUri((Article)_contentElement, originalUri);
      // A URI counts as converted only when the mapping returns a different Uri object. The path
      // is checked as given, with no percent-decoding.
      if (uri != originalUri && !hasParentSegment(uri.getPath())) { // We've converted the URI
        final String responseMimeType = _sharedResourceUtils.getMimeType(uri.toString());
        try {
          final File sharedResourceFile = new File(uri.getPath());
          // The stream is not closed here; the response consumes it.
          final InputStream in = new FileInputStream(sharedResourceFile);
          if (in != null) {
            result = new WebResourceResponse(responseMimeType, "UTF-8", in);
          }
        } catch (FileNotFoundException e) {
          DpsLog.e(WEBVIEW, "shouldInterceptRequest file not found: %s", uri.toString());
        }
      }
    }
    return result;
  }

  private static boolean hasParentSegment(final String path) {
    // Wrapping the path in slashes makes leading and trailing segments match too: "../x" becomes
    // "/../x/" and returns true. A null path returns false, and only forward slashes separate
    // segments.
    return path != null && ("/" + path + "/").contains("/../");
  }
}
