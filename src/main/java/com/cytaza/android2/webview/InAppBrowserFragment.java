/*
 * Hosts a WebView as an in-app browser whose navigation controls sit in a custom action bar. The
 * constructor pulls its helpers from the application graph. The first onCreateView builds the
 * layout and action bar and reads the url and an optional articleId from the hosting activity's
 * intent. It looks the article up to pick a WebViewClient, then loads the url. Later onCreateView
 * calls reuse the same container and only rebuild the action bar. A WebChromeClient feeds page
 * progress into the progress bar, the cancel/refresh button and back/forward state, and pause,
 * resume and destroy are passed on to the WebView.
 */
package com.cytaza.android2.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.web.WebViewUtils;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * A fragment that manages a {@link WebView} as a full in-app browser.
 */
public class InAppBrowserFragment extends Fragment
{
    /**
     * The three injected helpers are filled by the injection in the constructor, so they are set
     * before any lifecycle callback uses them.
     */
    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    WebViewClientFactory _webViewClientFactory;

    /**
     * Once inflated, _containerView stays non-null for the fragment's life, which is what lets
     * onCreateView reuse the view tree and keep the WebView and its loaded page.
     */
    private ViewGroup _containerView = null;
    private WebView _webView = null;
    private ProgressBar _progressBar = null;
    private ImageButton _backButton = null;
    private ImageButton _forwardButton = null;
    private ImageButton _cancelRefreshButton = null;
    private ImageButton _externalButton = null;
    /**
     * Both are read from the intent extras only on the first onCreateView and are not refreshed
     * when the view is reused.
     */
    private String _url = null;
    private String _articleId = null;

    public InAppBrowserFragment()
    {
        // Injection happens at construction, so the application graph must already exist when this
        // fragment is instantiated.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onDestroy()
    {
        // Load a blank page before the fragment is destroyed.
        if (_webView != null)
        {
            // Loading about:blank replaces the current page before the fragment goes away; the
            // null check covers a fragment destroyed before onCreateView ever ran.
            _webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container view may already exist; reuse it instead of inflating and loading again.
        if (_containerView != null)
        {
            // A reused view is still attached to the parent from the previous call, and a view
            // that already has a parent cannot be added to another, so it is detached first.
            if (_containerView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) _containerView.getParent()).removeView(_containerView);
            }

            // The action bar belongs to the activity, so its custom view and button references are
            // rebuilt on every call, even when the content view is reused.
            updateActionBar(inflater);
        }
        else
        {
            // Inflate the layout for this fragment.
            LayoutInflater appContextInflater = (LayoutInflater) MainApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the application context and no parent; the framework attaches it when
            // it is returned from onCreateView.
            _containerView = (ViewGroup) appContextInflater.inflate(R.layout.fragment_in_app_browser, null);

            _webView = (WebView) _containerView.findViewById(R.id.web_view);
            _progressBar = (ProgressBar) _containerView.findViewById(R.id.progress_bar);

            // This must come after _webView and _progressBar are looked up, because
            // updateActionBar reads the WebView's progress and history and updates the progress
            // bar.
            updateActionBar(appContextInflater);

            // Shared viewer settings are applied first, then browsing settings: pages lay out at
            // their wide viewport scaled to fit, and pinch zoom works while the on-screen zoom
            // buttons stay hidden.
            _webViewUtils.applyViewerConfig(_webView);
            _webView.getSettings().setLoadWithOverviewMode(true);
            _webView.getSettings().setUseWideViewPort(true);
            _webView.getSettings().setSupportZoom(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            _webView.getSettings().setDisplayZoomControls(false);
            // The hosting activity's intent must carry extras with a url; without extras bundle is
            // null and the next line throws.
            Bundle bundle = getActivity().getIntent().getExtras();
            _url = bundle.getString("url");
            _articleId = bundle.getString("articleId");
            Article article = null;
            // articleId is optional; with no id, or when the query fails and is only logged,
            // article stays null and the factory is given null.
            if (_articleId != null)
            {
                // Article reads are serialized on Article.DATABASE_LOCK, so this query waits for
                // any other holder of that lock.
                synchronized (Article.DATABASE_LOCK)
                {
                    try
                    {
                        article = Article.getDao().queryForId(_articleId);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                    }
                }
            }
            // Get the appropriate WebViewClient here (in case we need to handle articles)
            InAppBrowserClient webViewClient = _webViewClientFactory.createInAppBrowserClient(article);
            // Both clients are set before loadUrl so the first page's navigation and progress
            // events already go through them.
            _webView.setWebViewClient(webViewClient);
            _webView.setWebChromeClient(_webChromeClient);
            _webView.loadUrl(_url);
        }

        // The same container instance is returned on every call, whether newly built or reused.
        return _containerView;
    }

    /**
     * The progress display updates based on the WebChromeClient.onProgressChanged method.
     */
    private final WebChromeClient _webChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Progress arrives as 0 to 100; back/forward state is rechecked on each change because
            // the history can change while a page loads.
            updateProgress(newProgress);
            updateNavigationButtons();
        }
    };

    /**
     * The Action Bar contains navigation controls including forward, back, cancel / refresh, and open externally buttons.
     */
    private void updateActionBar(LayoutInflater inflater)
    {
        // Customize the Action Bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Mask-based setDisplayOptions clears only SHOW_HOME and then SHOW_TITLE and leaves other
        // flags alone, so only the custom view is shown.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with the inflater the caller passes: the application-context one on first
        // creation, the framework's one on reuse.
        View actionBarContainer = inflater.inflate(R.layout.action_bar_in_app_browser, null);
        actionBar.setCustomView(actionBarContainer);

        // Navigation Buttons
        _backButton = (ImageButton) actionBarContainer.findViewById(R.id.button_back);
        _backButton.setOnClickListener(_goBackClickListener);
        _forwardButton = (ImageButton) actionBarContainer.findViewById(R.id.button_forward);
        _forwardButton.setOnClickListener(_goForwardClickListener);

        // Back/forward state is set at once from the WebView's history instead of waiting for the
        // next progress callback.
        updateNavigationButtons();


        // Cancel / Refresh Button
        _cancelRefreshButton = (ImageButton) actionBarContainer.findViewById(R.id.button_cancel_refresh);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // The initial value of the cancel / refresh button is based on the WebView's progress value.
        updateProgress(_webView.getProgress());

        // Launch External Browser Button
        _externalButton = (ImageButton) actionBarContainer.findViewById(R.id.button_external);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }

    /** Updates the enabled state of the Back and Forward buttons based on the navigation options in the WebView. */
    private void updateNavigationButtons()
    {
        _backButton.setEnabled(_webView.canGoBack());
        _forwardButton.setEnabled(_webView.canGoForward());
    }

    /** Updates the progress display in the Action Bar. */
    private void updateProgress(int value)
    {
        // isAdded guards getResources, which needs an attached activity, because progress
        // callbacks can still arrive after the fragment is detached.
        if (this.isAdded())
        {
            // The bar is shown and the icon switched to cancel only on the GONE-to-visible change,
            // so repeated values below 100 just move the bar. Example: after a finished page,
            // progress 10 shows the bar with cancel; progress 40 then only sets the bar to 40.
            if (value < 100 && _progressBar.getVisibility() == View.GONE)
            {
                _progressBar.setVisibility(View.VISIBLE);
                _cancelRefreshButton.setImageResource(R.drawable.cancel);
                _cancelRefreshButton.setContentDescription(getResources().getString(R.string.in_app_browser_cancel_button_content_description));
            }

            _progressBar.setProgress(value);
            // Only exactly 100 hides the bar and switches the button to refresh, which the
            // cancel/refresh click listener relies on too.
            if (value == 100)
            {
                _progressBar.setVisibility(View.GONE);
                _cancelRefreshButton.setImageResource(R.drawable.refresh);
                _cancelRefreshButton.setContentDescription(getResources().getString(R.string.in_app_browser_refresh_button_content_description));
            }
        }
    }

    // region onClickListeners
    /** Toggles Cancel and Refresh functionality depending on whether the page is done loading. */
    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Uses the same 100 threshold as updateProgress, so the action matches the icon shown:
            // reload a finished page, otherwise stop the load in progress.
            if (_webView.getProgress() == 100)
            {
                _webView.reload();
            }
            else
            {
                _webView.stopLoading();
            }
        }
    };

    private final View.OnClickListener _goBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // History state is reread right after navigating; progress callbacks refresh it again
            // as the page loads.
            _webView.goBack();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            _webView.goForward();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens the WebView's current URL, which can differ from _url after links or
            // redirects, through the external intent handler.
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };
    // endregion onClickListeners

    @Override
    public void onPause()
    {
        // Lets the WebView pause work such as animations while the fragment is not in the
        // foreground; the null check covers calls before the view was created.
        super.onPause();
        if (_webView != null)
        {
            _webView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (_webView != null)
        {
            // Resumes what onPause paused once the fragment is in the foreground again.
            _webView.onResume();
        }
    }
}
