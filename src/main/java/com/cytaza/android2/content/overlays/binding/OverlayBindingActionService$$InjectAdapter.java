package com.cytaza.android2.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<OverlayBindingActionService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields:
 * <ul>
 * <li> "{@code com.cytaza.android2.content.overlays.binding.BindingsFactory _bindingsFactory}"
 * </ul>
 */
public final class OverlayBindingActionService$$InjectAdapter
        extends Binding<OverlayBindingActionService>
        implements MembersInjector<OverlayBindingActionService> {
    private Binding<BindingsFactory> _bindingsFactory;

    public OverlayBindingActionService$$InjectAdapter() {
        // The null provide key means this binding only injects members, with no constructor. The
        // false marks it as not a singleton.
        super(null, "members/com.cytaza.android2.content.overlays.binding.OverlayBindingActionService", false, OverlayBindingActionService.class);
    }

    /**
     * Links {@code Binding}s required by the annotated
     * constructor or fields.
     */
    @Override public void attach(Linker linker) {
        // Resolved by the linker before injectMembers is called.
        _bindingsFactory = (Binding<BindingsFactory>) linker.requestBinding("com.cytaza.android2.content.overlays.binding.BindingsFactory", OverlayBindingActionService.class, getClass().getClassLoader());
    }

    /**
     * Adds this object's framework-requested direct dependencies to {@code bindings}.
     * Usually this should be fields with the Javax {@code @Inject}
     * annotation.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Added to the members set because it is a field dependency, not a constructor dependency.
        injectMembersBindings.add(_bindingsFactory);
    }

    /**
     * Injects the annotated fields.
     */
    @Override public void injectMembers(OverlayBindingActionService object) {
        // Runs from the service constructor's inject(this), before the task scheduler is created.
        object._bindingsFactory = _bindingsFactory.get();
    }
}
