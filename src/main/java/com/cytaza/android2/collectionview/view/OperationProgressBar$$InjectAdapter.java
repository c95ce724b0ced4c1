/*
 * Injects OperationProgressBar's fields. attach resolves the ThreadUtils binding by its key,
 * getDependencies lists it, and injectMembers assigns its instance to the bar's _threadUtils
 * field, which the bar uses to post updates to the UI thread. attach must come before
 * injectMembers.
 */
package com.cytaza.android2.collectionview.view;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressBar$$InjectAdapter
        extends Binding<OperationProgressBar>
        implements MembersInjector<OperationProgressBar> {
    private Binding<ThreadUtils> _threadUtils;

    public OperationProgressBar$$InjectAdapter() {
        super(null,
                "members/com.cytaza.android2.collectionview.view.OperationProgressBar",
                false, OperationProgressBar.class);
    }

    /**
     * Requests the bindings needed to inject the {@code @Inject} annotated fields.
     */
    @Override
    public void attach(Linker linker) {
        // The key is the fully qualified type name, and the bar is recorded as the class that
        // requires it.
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cytaza.android2.utils.concurrent.ThreadUtils",
                OperationProgressBar.class,
                getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(OperationProgressBar object) {
        object._threadUtils = _threadUtils.get();
    }
}
