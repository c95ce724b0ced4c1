package com.cytaza.android2.webview;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} implementation for {@link JupiterHtmlContract}
 * The dagger-compiler generates implementations of this class which instantiate instances of the
 * class you specified, then inject and return them. These implementations are then used to inject
 * your dependencies when you call {@link dagger.ObjectGraph#inject(Object)} or your module
 * explicitly provides member injected fields.
 */
public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract> implements MembersInjector<JupiterHtmlContract>
{
    private Binding<ThreadUtils> _threadUtils;

    public JupiterHtmlContract$$InjectAdapter()
    {
        // No provide key, only member injection, because construction needs arguments.
        super (null, "members/com.cytaza.android2.webview.JupiterHtmlContract", false, JupiterHtmlContract.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // The key is the fully qualified type name and must match a binding in the graph.
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", JupiterHtmlContract.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(JupiterHtmlContract object)
    {
        // attach must have run first, or the binding is null.
        object._threadUtils = _threadUtils.get();
    }
}
