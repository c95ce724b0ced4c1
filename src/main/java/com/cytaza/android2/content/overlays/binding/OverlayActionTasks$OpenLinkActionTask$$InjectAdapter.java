/*
 * Dagger member injector for OverlayActionTasks.OpenLinkActionTask that fills its three injected
 * fields. attach resolves one binding each for FileUtils, ThreadUtils and SharedResourceUtils
 * through the linker. getDependencies reports those bindings. injectMembers then copies the
 * current instances into the task, so attach must run before injectMembers.
 */
package com.cytaza.android2.content.overlays.binding;

import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.SharedResourceUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter
        extends Binding<OverlayActionTasks.OpenLinkActionTask>
        implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
    private Binding<FileUtils> _fileUtils;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<ThreadUtils> _threadUtils;

    public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
        // Passes a null provide key and only a members key, so this binding serves field injection
        // and cannot construct the task; false marks it as not a singleton.
        super(null, "members/com.cytaza.android2.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request names the task class as the requester, so a missing binding is reported
        // against it; the cast is unchecked because requestBinding is untyped.
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.cytaza.android2.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set rather than the get set, because they feed field
        // injection, not a constructor.
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_sharedResourceUtils);
    }

    @Override
    public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
        // Each get() asks the linked binding for an instance at injection time; without an earlier
        // attach these fields are still null here.
        object._fileUtils = _fileUtils.get();
        object._threadUtils = _threadUtils.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
    }
}
