/*
 * Dagger member injector that gives OverlayActionTasks.ParallelActionTask its BackgroundExecutor.
 * attach looks the binding up by class name, getDependencies reports it as a members dependency,
 * and injectMembers assigns the resolved instance to the task's field.
 */
package com.cytaza.android2.content.overlays.binding;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter
        extends Binding<OverlayActionTasks.ParallelActionTask>
        implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
        // A null provide key means this adapter only injects the fields of an existing task and is
        // not a singleton binding.
        super(null, "members/com.cytaza.android2.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
    }

    @Override
    public void attach(Linker linker) {
        _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reported as a members dependency because it is set on a field after construction.
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
        object._backgroundExecutor = _backgroundExecutor.get();
    }
}
