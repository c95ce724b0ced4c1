/*
 * Handles gestures on a DpsAbstractWebView. While the view is hidden, a confirmed single tap loads
 * its content. If the view is a web overlay and the overlay's URI is an http or file link, that
 * tap is also recorded as a URL click opened in the web viewer. Scroll vectors pass through
 * unchanged.
 */
package com.cytaza.android2.webview;

import static com.cytaza.android2.debug.log.DpsLogCategory.WEBVIEW;

import android.view.MotionEvent;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.articlemodel.WebviewOverlay;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.overlays.web.WebOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

  private final DpsAbstractWebView _dpsWebView;

  DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
    this._dpsWebView = dpsWebView;
    // The application graph injects this instance after the view reference has been stored.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Returns true while the view is hidden or accepts user interaction, and false otherwise.
    return (_dpsWebView.getVisibility() != View.VISIBLE) || _dpsWebView.isUserInteractionEnabled();
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (_dpsWebView.getVisibility() != View.VISIBLE) {
      // a tap on a hidden webview loads its content
      if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
        // track http and file links opened in the web viewer
        WebviewOverlay overlay = ((WebOverlayView)_dpsWebView).getArticleOverlay();
        // Only http and file URIs are tracked; loads of overlays with other schemes are not
        // recorded.
        if (UriUtils.isHttpUri(overlay.uri) || UriUtils.isFileUri(overlay.uri)) {
          ((WebOverlayView)_dpsWebView).getTracker().trackUrlClick(overlay.uri.toString(),
              AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
        }
      }
      // A tap on a hidden view returns true whether or not loadContent succeeded.
      return true;
    }
    // Taps on a visible view are left unhandled here.
    return false;
  }

  @Override
  public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D vec) {
    DpsLog.d(WEBVIEW, "WebOverlayView allowScroll [%d, %d]", vec.x, vec.y);
    // The vector is returned as given, so scrolling is never restricted.
    return vec;
  }
}
