/*
 * Builds the drawer list in two steps. The constructor only makes the view opaque. init must then
 * inject the services, set a vertical linear layout and attach a DrawerAdapter built from them.
 * setCollectionContext passes the context to that adapter, scrolls to its selected row and asks it
 * to refresh.
 */
package com.cytaza.android2.collectionview.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * The navigation drawer's list: the top-level collection's elements, then sign-in and settings.
 * Its Context must be the CollectionActivity, which handles the selected items.
 */
public class DrawerView extends RecyclerView {

    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject AuthenticationModel _authenticationModel;
    @Inject SettingsService _settingsService;
    @Inject BackgroundExecutor _executor;

    private DrawerAdapter _adapter = null;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawer must be opaque; the theme's background is used unless the layout sets one.
        if (getBackground() == null) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
            setBackgroundColor(typedArray.getColor(0, Color.WHITE));
            // Releases the attribute array once the colour has been read from it.
            typedArray.recycle();
        }
    }

    /**
     * Must run before setCollectionContext, which would otherwise dereference a null _adapter.
     * Injection comes first because the adapter is built from the injected fields.
     */
    public void init() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setLayoutManager(new LinearLayoutManager(getContext()));
        _adapter = new DrawerAdapter(getContext(), _threadUtils, _signalFactory, _authenticationModel, _settingsService, _executor);
        setAdapter(_adapter);
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _adapter.setCollectionContext(collectionContext);
        int selectedIndex = _adapter.getSelectedIndex();
        // A negative index means no row is selected, so the list keeps its current position.
        if (selectedIndex >= 0) {
            scrollToPosition(selectedIndex);
        }
        _adapter.updateIfNeeded();
    }
}
