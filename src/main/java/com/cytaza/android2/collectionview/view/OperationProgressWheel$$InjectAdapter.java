/*
 * Injects OperationProgressWheel's fields, including those of its ProgressWheel supertype. attach
 * resolves the ThreadUtils binding and the supertype's members binding, and getDependencies lists
 * both. injectMembers sets the wheel's _threadUtils and then lets the supertype binding inject the
 * fields ProgressWheel declares. attach must run before the other two.
 */
package com.cytaza.android2.collectionview.view;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressWheel$$InjectAdapter
        extends Binding<OperationProgressWheel>
        implements MembersInjector<OperationProgressWheel> {
    private Binding<ThreadUtils> _threadUtils;
    /**
     * Injects the fields that ProgressWheel declares into the same object.
     */
    private Binding<ProgressWheel> supertype;

    public OperationProgressWheel$$InjectAdapter() {
        super(null,
                "members/com.cytaza.android2.collectionview.view.OperationProgressWheel",
                false, OperationProgressWheel.class);
    }

    /**
     * Requests the bindings needed to inject the {@code @Inject} annotated fields,
     * including those of the supertype.
     */
    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.cytaza.android2.utils.concurrent.ThreadUtils",
                OperationProgressWheel.class,
                getClass().getClassLoader()
        );
        // Uses the supertype's members key, so it fills an existing instance; the false flag lets
        // ProgressWheel have no injected fields of its own.
        supertype = (Binding<ProgressWheel>) linker.requestBinding(
                "members/com.cytaza.android2.collectionview.view.ProgressWheel",
                OperationProgressWheel.class,
                getClass().getClassLoader(),
                false,
                true
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(OperationProgressWheel object) {
        object._threadUtils = _threadUtils.get();
        // Subclass fields are set first, then the supertype's fields through the delegated
        // binding.
        supertype.injectMembers(object);
    }
}
