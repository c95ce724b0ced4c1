package com.cytaza.android2.operation.article;

import com.cytaza.android2.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that fills _entitlementService and then the AbstractArticleDownloadOperation
 * fields. Instances are built by hand through the constructor.
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation>
{
  private Binding<EntitlementService> _entitlementService;
  private Binding<AbstractArticleDownloadOperation> supertype;


  /**
   * Creates the binding.
   */
  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members and never constructs.
    super(null, "members/com.cytaza.android2.operation.article.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  /**
   * Used internally to obtain bindings. Note that this method must be
   * public, though it is an implementation detail.
   *
   * @param linker the linker used for this injector.
   */
  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    // The supertype binding lets the superclass's own @Inject fields be set through the same call.
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/com.cytaza.android2.operation.article.AbstractArticleDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

 /**
   * Used internally to obtain dependencies. Note that this method must
   * be public, though it is an implementation detail.
   *
   * @param getBindings set of dependencies to provision.
   * @param injectMembersBindings set of dependencies to inject.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   *
   * @param object the fully-initialized object to inject.
   */
  @Override public void injectMembers(ManifestXmlDownloadOperation object) {
    // This is a direct field assignment, so _entitlementService must stay non-private and in this
    // package. The superclass fields are injected afterwards.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
