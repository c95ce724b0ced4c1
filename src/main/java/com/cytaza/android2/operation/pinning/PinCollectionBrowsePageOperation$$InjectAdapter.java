/*
 * Dagger members-injection binding for PinCollectionBrowsePageOperation: attach obtains bindings
 * for DpsSafeKeyGenerator, PurgeManager and the members of FileListDownloadOperation,
 * getDependencies reports those three, and injectMembers sets the two fields and then delegates to
 * the supertype binding. The binding fields are null until attach runs, so it must precede
 * injectMembers.
 */
package com.cytaza.android2.operation.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a member injection injection for {@link com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation}.
 *
 */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation> {
  private Binding<com.cytaza.android2.glide.DpsSafeKeyGenerator> _safeKeyGenerator;
  private Binding<com.cytaza.android2.operation.purge.PurgeManager> _purgeManager;
  private Binding<com.cytaza.android2.operation.FileListDownloadOperation> supertype;

  public PinCollectionBrowsePageOperation$$InjectAdapter() {
    // Null provide key with a members key: the binding injects into instances created elsewhere
    // and is not a singleton.
    super(null, "members/com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation", false, com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation.class);
  }

  /**
   * Used internally link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<com.cytaza.android2.glide.DpsSafeKeyGenerator>)linker.requestBinding("com.cytaza.android2.glide.DpsSafeKeyGenerator", com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<com.cytaza.android2.operation.purge.PurgeManager>)linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    // Requests FileListDownloadOperation's members binding so fields injected in that superclass
    // are filled as well.
    supertype = (Binding<com.cytaza.android2.operation.FileListDownloadOperation>)linker.requestBinding("members/com.cytaza.android2.operation.FileListDownloadOperation", com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
    injectMembersBindings.add(_purgeManager);
    // All three go into the members set; nothing is added to the getBindings set because this
    // binding never provides instances.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(PinCollectionBrowsePageOperation object) {
    object._safeKeyGenerator = _safeKeyGenerator.get();
    object._purgeManager = _purgeManager.get();
    // Superclass injection runs after this class's fields are set.
    supertype.injectMembers(object);
  }

}
