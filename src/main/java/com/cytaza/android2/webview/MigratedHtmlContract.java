package com.cytaza.android2.webview;

/**
 * An implementation of the {@link IHtmlContract} interface that always keeps viewer navigation enabled.
 */
public class MigratedHtmlContract implements IHtmlContract
{
    private final DpsAbstractWebView _webView;

    public MigratedHtmlContract(final DpsAbstractWebView webView)
    {
        _webView = webView;
    }

    @Override
    public boolean isViewerNavigationEnabled()
    {
        // Fixed value that no page call can change, unlike JupiterHtmlContract.
        return true;
    }
}
