/*
 * Wires dependencies into a SharedResourceJsonDownloadOperation. attach asks the linker for the
 * EntitlementService binding and for the members binding of FileListDownloadOperation.
 * getDependencies reports both as members-injection dependencies. injectMembers fills the
 * operation's _entitlementService field and then delegates to the superclass binding. The
 * constructor passes null as the provider key, so this binding only fills an instance built
 * elsewhere and never creates one.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceJsonDownloadOperation$$InjectAdapter extends Binding<SharedResourceJsonDownloadOperation> implements MembersInjector<SharedResourceJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileListDownloadOperation> _superBinding;

  public SharedResourceJsonDownloadOperation$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.operation.article.SharedResourceJsonDownloadOperation", false, SharedResourceJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader());
    _superBinding = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.cytaza.android2.operation.FileListDownloadOperation", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_superBinding);
  }

  @Override
  public void injectMembers(SharedResourceJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // The operation's own field is set first, then the inherited members are injected.
    _superBinding.injectMembers(object);
  }
}
