/*
 * Holds the viewer-navigation flag that page JavaScript controls and forwards the page's requests
 * to a single OnNavigationListener. The @JavascriptInterface methods are the ones the page can
 * call once the object is added to a WebView, and each returns true. The flag starts enabled and
 * changes only through setViewerNavigationEnabled, which also tells the listener so the change can
 * be reported back to the page.
 */
package com.cytaza.android2.webview;

import android.webkit.JavascriptInterface;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

/**
 * Receives navigation calls from JavaScript.
 */
public class NavigationHandler
{
    /**
     * Starts true, so viewer navigation stays enabled until the page turns it off.
     */
    private boolean _isViewerNavigationEnabled = true;
    /**
     * Both are stored from onSetApiVersion as the page reports them.
     */
    private String _apiVersion;
    private String _apiRevision;
    private OnNavigationListener _listener;

    public static String createNavigationChangedJavaScript(final boolean newValue)
    {
        // The boolean is concatenated as the literal true or false, e.g. false gives a dispatch
        // call with false as its argument.
        return "adobeDPS.Gesture.navigationChangedSignal.dispatch(" + newValue + ");";
    }

    @JavascriptInterface
    public boolean toggleNavigationUI()
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");
        if (_listener != null)
        {
            _listener.onToggleNavigationUI();
        }
        return true;
    }

    @JavascriptInterface
    public boolean setViewerNavigationEnabled(final boolean viewerNavigationEnabled)
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled(" + viewerNavigationEnabled + ") from JavaScript.");
        // The flag is stored before the listener runs, so a listener reading
        // isViewerNavigationEnabled sees the new value; a listener must be set before the page
        // calls this, as _listener is used without a null check.
        _isViewerNavigationEnabled = viewerNavigationEnabled;
        _listener.onViewerNavigationChange(viewerNavigationEnabled);
        return true;
    }

    @JavascriptInterface
    public boolean relinquishCurrentGesture()
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");
        if (_listener != null)
        {
            _listener.onRelinquishCurrentGesture();
        }
        return true;
    }

    @JavascriptInterface
    public boolean isViewerNavigationEnabled()
    {
        return _isViewerNavigationEnabled;
    }

    @JavascriptInterface
    public boolean onSetApiVersion(final String apiVersion, final String apiRevision)
    {
        _apiVersion = apiVersion;
        _apiRevision = apiRevision;
        return true;
    }

    public void setOnNavigationListener(final OnNavigationListener listener)
    {
        // Replaces any earlier listener; only one is held at a time.
        _listener = listener;
    }

    public interface OnNavigationListener
    {
        /** Called when the WebView gives up control of the current gesture to the Viewer. */
        void onRelinquishCurrentGesture();
        /** Called by WebView when the HUD should be toggled. */
        void onToggleNavigationUI();
        /** Called when the HTML changes the state of HTML Viewer Navigation. */
        void onViewerNavigationChange(boolean isEnabled);
    }
}
