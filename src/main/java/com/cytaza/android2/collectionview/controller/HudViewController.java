package com.cytaza.android2.collectionview.controller;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

/**
 * The heads-up display: the activity's action bar, drawn over the pages. It is shown on resume and
 * hidden after a delay, toggled by taps, and locked visible while the drawer or an action mode is
 * open. It shows the title of the element in focus, and the pin control for a collection in focus
 * that allows downloads.
 */
public class HudViewController {

    private static final long HIDE_DELAY_MS = 3000;

    private final AppCompatActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ViewFactory _viewFactory;
    private PinView _pinView;
    /** The last focus, for a pin control made after it. */
    private CollectionElement _focusElement;
    private ContentElement<?> _focusContent;
    private CollectionContext _collectionContext;
    private Menu _menu;
    private boolean _locked = false;

    private final Runnable _hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public HudViewController(AppCompatActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
            BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
            AuthenticationModel authenticationModel, ViewFactory viewFactory, PreferencesService preferencesService) {
        _activity = activity;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;
        // Created before the activity sets its content, so the bar can still be made to overlay the
        // pages instead of pushing them down whenever it is shown.
        _activity.supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
    }

    private ActionBar getActionBar() {
        return _activity.getSupportActionBar();
    }

    public boolean isVisible() {
        ActionBar actionBar = getActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    public void show() {
        _threadUtils.removeUiThreadRunnable(_hideRunnable);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
    }

    /** Does nothing while the HUD is locked shown. */
    public void hide() {
        _threadUtils.removeUiThreadRunnable(_hideRunnable);
        ActionBar actionBar = getActionBar();
        if (!_locked && actionBar != null) {
            actionBar.hide();
        }
    }

    public void hideDelayed() {
        _threadUtils.postOnUiThread(_hideRunnable, HIDE_DELAY_MS, true);
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /** Keeps the HUD shown until {@link #unlock()}; repeated calls do not nest. */
    public void lockShown() {
        _locked = true;
        show();
    }

    public void unlock() {
        if (_locked) {
            _locked = false;
            hideDelayed();
        }
    }

    /** Also puts the pin control in the action bar, once; the bar exists by now. */
    public void setActionBarMenu(Menu menu) {
        _menu = menu;
        ActionBar actionBar = getActionBar();
        if (_pinView == null && actionBar != null) {
            _pinView = _viewFactory.createPinView(_activity, null);
            actionBar.setCustomView(_pinView, new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
            actionBar.setDisplayShowCustomEnabled(true);
            updatePinView();
        }
    }

    public void setCollectionContext(CollectionContext context) {
        _collectionContext = context;
    }

    /**
     * Shows the title of the element now in focus; the top-level collection is titled with the
     * publication. The refresh item applies to collections only.
     */
    public void setFocusContent(CollectionElement element, ContentElement<?> content) {
        if (content == null) {
            return;
        }
        String title = content.getTitle();
        if (element != null && element.isTopLevelCollection()) {
            title = (_collectionContext != null ? _collectionContext.getPublication() : MainApplication.getPublication())
                    .getCurrent().getTitle();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        MenuItem refresh = _menu != null ? _menu.findItem(R.id.action_refresh) : null;
        if (refresh != null) {
            refresh.setEnabled(content instanceof Collection);
        }
        _focusElement = element;
        _focusContent = content;
        updatePinView();
    }

    private void updatePinView() {
        if (_pinView != null) {
            _pinView.setFocusCollection(_focusElement, _focusContent instanceof FilteredCollection
                    && ((FilteredCollection) _focusContent).getAllowDownload() ? (FilteredCollection) _focusContent : null);
        }
    }

    public void onDestroy() {
        _threadUtils.removeUiThreadRunnable(_hideRunnable);
        _collectionContext = null;
        _menu = null;
    }
}
