package com.cytaza.android2.webview;

import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} implementation for {@link JavascriptEventToViewerGesture}
 * The dagger-compiler generates implementations of this class which instantiate instances of the
 * class you specified, then inject and return them. These implementations are then used to inject
 * your dependencies when you call {@link dagger.ObjectGraph#inject(Object)} or your module
 * explicitly provides member injected fields.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture>
{
    private Binding<DpsGestureDetector> _centralGestureDetector;

    public JavascriptEventToViewerGesture$$InjectAdapter()
    {
        // No provide key, only member injection, because construction needs a web view argument.
        super (null, "members/com.cytaza.android2.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // The key is the fully qualified type name and must match a binding in the graph.
        _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cytaza.android2.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_centralGestureDetector);
    }

    @Override
    public void injectMembers(JavascriptEventToViewerGesture object)
    {
        // attach must have run first, or the binding is null.
        object._centralGestureDetector = _centralGestureDetector.get();
    }
}
