/*
 * Performs Dagger members injection for DpsAbstractWebView, filling its injected fields after the
 * view is built. attach asks the linker for one binding per dependency, getDependencies reports
 * those bindings so the graph can validate them, and injectMembers copies each binding's value
 * into the matching view field. attach must run before the other two methods, because until then
 * every binding field is null.
 */
package com.cytaza.android2.webview;

import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** Dependency Injection helper for DpsAbstractWebView. */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements
        MembersInjector<DpsAbstractWebView> {
	
    /**
     * Six bindings, one per injected field of the view; each stays null until attach assigns it.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<DpsGestureDetector> _centralGestureDetector;
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<WebViewUtils> _webViewUtils;

    public DpsAbstractWebView$$InjectAdapter() {
        // The null provide key means this adapter cannot construct a view and only injects members
        // into an existing one; false means it is not a singleton.
        super(null, "members/com.cytaza.android2.webview.DpsAbstractWebView", false,
                DpsAbstractWebView.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
    	// Each key is a fully qualified type name, with DpsAbstractWebView.class recorded as the
    	// requester for the linker's error reports.
    	_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory",
    			DpsAbstractWebView.class, getClass().getClassLoader());
        _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cytaza.android2.collectionview.gesture.DpsGestureDetector",
        		DpsAbstractWebView.class, getClass().getClassLoader());
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor",
        		DpsAbstractWebView.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cytaza.android2.utils.NetworkUtils",
        		DpsAbstractWebView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker
                .requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils",
                		DpsAbstractWebView.class, getClass().getClassLoader());
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.cytaza.android2.web.WebViewUtils",
        		DpsAbstractWebView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    	// All six go into the members-injection set and none into the get set, because the view
    	// receives them through fields, not a constructor.
    	injectMembersBindings.add(_signalFactory);
    	injectMembersBindings.add(_centralGestureDetector);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_webViewUtils);
    }

    @Override
    public void injectMembers(DpsAbstractWebView object) {
    	// get() is called on every injection, so each view receives whatever instance its binding
    	// supplies at that moment.
    	object._signalFactory = _signalFactory.get();
        object._centralGestureDetector = _centralGestureDetector.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
        object._webViewUtils = _webViewUtils.get();
    }
}
