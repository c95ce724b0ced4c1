/*
 * Dagger members-injection binding for PinCollectionArticlesOperation: attach asks the linker for
 * bindings of PurgeManager, ExceptionUtils and the members of Operation, getDependencies reports
 * all three as member dependencies, and injectMembers fills the two fields from them before
 * handing the object to the supertype binding. attach must have run before injectMembers, since
 * the binding fields stay null until then.
 */
package com.cytaza.android2.operation.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a member injection injection for {@link com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation}.
 *
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  private Binding<com.cytaza.android2.operation.purge.PurgeManager> _purgeManager;
  private Binding<com.cytaza.android2.utils.ExceptionUtils> _exceptionUtils;
  private Binding<com.cytaza.android2.operation.Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
    // Only a members key is given and the provide key is null, so this binding injects into an
    // existing instance and never constructs one; false means it is not a singleton.
    super(null, "members/com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation", false, com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation.class);
  }

  /**
   * Used internally link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<com.cytaza.android2.operation.purge.PurgeManager>)linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<com.cytaza.android2.utils.ExceptionUtils>)linker.requestBinding("com.cytaza.android2.utils.ExceptionUtils", com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // The members/ prefix requests Operation's members binding, so fields declared in the
    // superclass are injected as well.
    supertype = (Binding<com.cytaza.android2.operation.Operation>)linker.requestBinding("members/com.cytaza.android2.operation.Operation", com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(PinCollectionArticlesOperation object) {
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    // Subclass fields are set first, then the superclass's injected fields.
    supertype.injectMembers(object);
  }

}
