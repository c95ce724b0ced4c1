package com.cytaza.android2.webview;

import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation for {@link InAppBrowserFragment}
 * The dagger-compiler generates implementations of this class which instantiate instances of the
 * class you specified, then inject and return them. These implementations are then used to inject
 * your dependencies when you call {@link dagger.ObjectGraph#inject(Object)} or your module
 * explicitly provides member injected fields.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements Provider<InAppBrowserFragment>, MembersInjector<InAppBrowserFragment>
{
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<WebViewClientFactory> _webViewClientFactory;

    public InAppBrowserFragment$$InjectAdapter()
    {
        // Provides the fragment itself and injects its members; false means it is not a singleton.
        super ("com.cytaza.android2.webview.InAppBrowserFragment", "members/com.cytaza.android2.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Keys are fully qualified type names and must match bindings in the graph.
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.cytaza.android2.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cytaza.android2.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
        _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.cytaza.android2.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three are member dependencies; construction needs no injected arguments.
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_webViewClientFactory);
    }

    @Override
    public InAppBrowserFragment get()
    {
        // The constructor already injects from the application graph; injectMembers then assigns
        // the fields again from these bindings.
        InAppBrowserFragment result = new InAppBrowserFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InAppBrowserFragment object)
    {
        // attach must have run first, or these bindings are null.
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._webViewClientFactory = _webViewClientFactory.get();
    }
}
