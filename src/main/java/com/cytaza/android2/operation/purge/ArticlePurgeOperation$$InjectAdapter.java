package com.cytaza.android2.operation.purge;

import com.cytaza.android2.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class implementing dependency injection on behalf of {@link javax.inject.Inject @Inject}-annotated elements
 * on {@link com.cytaza.android2.operation.purge.ArticlePurgeOperation}.
 */
public final class ArticlePurgeOperation$$InjectAdapter extends Binding<ArticlePurgeOperation> implements MembersInjector<ArticlePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> _abstractPurgeOperationBinding;
  /**
   * Create a new Binding for Dagger to use at injection time when the graph is loaded.
   */
  public ArticlePurgeOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding. It never constructs the operation,
    // and callers create it with its article argument. The false marks it as not a singleton.
    super(null, "members/com.cytaza.android2.operation.purge.ArticlePurgeOperation", false, ArticlePurgeOperation.class);
  }

  /**
   * Requests the bindings needed for members injection from the linker.
   */
  @Override
  public void attach(Linker linker) {
    // Binding for the injected FileUtils field
    this._fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", ArticlePurgeOperation.class, getClass().getClassLoader());
    // For every super class we need a link to its Adapter to inject members:
    this._abstractPurgeOperationBinding = (Binding<AbstractPurgeOperation>)linker.requestBinding("members/com.cytaza.android2.operation.purge.AbstractPurgeOperation", ArticlePurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Hands out only the bindings needed to handle injectMembers().
   * @see com.cytaza.android2.operation.purge.ArticlePurgeOperation
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	// Don't need anything from the constructor for the MembersInjection
    injectMembersBindings.add(this._fileUtils);
    // The superclass binding is listed as well, so the linker resolves it before injectMembers
    // delegates to it.
    injectMembersBindings.add(this._abstractPurgeOperationBinding);
  }

  /**
   * Injects the annotated fields of the given object.
   * @see com.cytaza.android2.operation.purge.ArticlePurgeOperation
   */
  @Override
  public void injectMembers(ArticlePurgeOperation object) {
    // Fields are set after construction. So _fileUtils is null inside the constructor, and doWork
    // can use it only once injectMembers has run.
    object._fileUtils = this._fileUtils.get();
    // Our object has a superclass, so we must call the
    // Binding for it to handle the members injection.
    _abstractPurgeOperationBinding.injectMembers(object);
  }

}
