/*
 * Injects the fields of a SharedResourcesDownloadOperationBucket. attach requests the
 * OperationFactory binding and the members binding of OperationBucket from the linker.
 * getDependencies lists both as members-injection dependencies. injectMembers sets
 * _operationFactory and then lets the OperationBucket binding inject the inherited members. The
 * constructor gets a null provider key, so this binding never creates instances; it only fills one
 * built elsewhere.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends Binding<SharedResourcesDownloadOperationBucket> implements MembersInjector<SharedResourcesDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> _superBinding;

  public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.operation.article.SharedResourcesDownloadOperationBucket", false, SharedResourcesDownloadOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
    _superBinding = (Binding<OperationBucket>) linker.requestBinding("members/com.cytaza.android2.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_superBinding);
  }

  @Override
  public void injectMembers(SharedResourcesDownloadOperationBucket object) {
    // The factory has to be in place before any bucket item is submitted, because submitOperation
    // calls it.
    object._operationFactory = _operationFactory.get();
    _superBinding.injectMembers(object);
  }
}
