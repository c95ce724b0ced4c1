/*
 * Wires ManifestJsonDownloadOperation for injection. It resolves EntitlementService and the
 * AbstractArticleDownloadOperation member injector, reports both as dependencies, and in
 * injectMembers sets _entitlementService before the superclass injector fills inherited fields.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    // The null provide key makes this a fields-only binding for instances constructed elsewhere;
    // false marks it non-singleton.
    super(null, "members/com.cytaza.android2.operation.article.ManifestJsonDownloadOperation", false, ManifestJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The members/ key targets the superclass's field injector; false, true allow linking even if
    // it has no injections.
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/com.cytaza.android2.operation.article.AbstractArticleDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
