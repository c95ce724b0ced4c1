/*
 * Connects a DpsAbstractWebView page to the viewer through a NavigationHandler exposed to the
 * page's JavaScript. Requests from the page arrive through the handler's listener. Giving up a
 * gesture cancels it on the WebView, toggling navigation UI toggles the HUD of a hosting
 * CollectionActivity on the UI thread, and a navigation change is echoed back to the page as a
 * JavaScript signal. isViewerNavigationEnabled reports whatever the page last set in the handler.
 */
package com.cytaza.android2.webview;

import android.app.Activity;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * An implementation of the {@link IHtmlContract} interface that communicates with the page via the
 * JavaScript Bridge.
 */
public class JupiterHtmlContract implements IHtmlContract
{
    @Inject
    protected ThreadUtils _threadUtils;

    protected final NavigationHandler _navigationHandler;

    private final DpsAbstractWebView _webView;
    protected final CollectionContext _context;

    public JupiterHtmlContract(final DpsAbstractWebView webView, final CollectionContext context)
    {
        _navigationHandler = new NavigationHandler();
        _webView = webView;
        _context = context;

        // Injection fills _threadUtils, which the listener's UI-thread callbacks below depend on.
        MainApplication.getApplication().getApplicationGraph().inject(JupiterHtmlContract.this);
        // The page calls the handler's @JavascriptInterface methods through this JavaScript name.
        _webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");

        _navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener()
        {
            @Override
            public void onRelinquishCurrentGesture()
            {
                // Runs on the thread the bridge call arrives on, while the other two callbacks
                // post their work to the UI thread.
                _webView.cancelCurrentGestureForWebView();
            }

            @Override
            public void onToggleNavigationUI()
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only a CollectionActivity has a HUD to toggle here; any other activity,
                        // or null, is ignored because instanceof is false.
                        final Activity associatedActivity = _context.getActivity();
                        if (associatedActivity instanceof CollectionActivity)
                        {
                            ((CollectionActivity) associatedActivity).toggleHud();
                        }
                    }
                });
            }

            @Override
            public void onViewerNavigationChange(final boolean isEnabled)
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Echoes the new state to the page as a signal dispatch; no result
                        // callback is passed to evaluateJavascript.
                        _webView.evaluateJavascript(NavigationHandler.createNavigationChangedJavaScript(isEnabled), null);
                    }
                });
            }
        });
    }

    @Override
    public boolean isViewerNavigationEnabled()
    {
        return _navigationHandler.isViewerNavigationEnabled();
    }
}
