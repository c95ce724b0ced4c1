/*
 * Injects InvalidateLifecycleButton's fields. attach looks up the MemoryManager binding by its
 * key, getDependencies reports that binding as a member-injection dependency, and injectMembers
 * writes its instance into the button's package-visible field. attach must run before
 * injectMembers, which reads the binding it stores.
 */
package com.cytaza.android2.collectionview.view;

import com.cytaza.android2.content.MemoryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InvalidateLifecycleButton$$InjectAdapter
        extends Binding<InvalidateLifecycleButton>
        implements MembersInjector<InvalidateLifecycleButton> {
    /**
     * Set by attach and null until then.
     */
    private Binding<MemoryManager> _memoryManager;

    public InvalidateLifecycleButton$$InjectAdapter() {
        // There is only a members key and no provide key, so this binding fills fields of an
        // existing object rather than creating one; false marks it as not a singleton.
        super(null,
                "members/com.cytaza.android2.collectionview.view.InvalidateLifecycleButton",
                false, InvalidateLifecycleButton.class);
    }

    /**
     * Requests the bindings needed to inject the {@code @Inject} annotated fields.
     */
    @Override
    public void attach(Linker linker) {
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding(
                "com.cytaza.android2.content.MemoryManager",
                InvalidateLifecycleButton.class,
                getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_memoryManager);
    }

    @Override
    public void injectMembers(InvalidateLifecycleButton object) {
        object._memoryManager = _memoryManager.get();
    }
}
