/*
 * Dagger binding that fills the injectable fields of CollectionElementsDownloadOperationBucket.
 * attach looks up the OperationFactory binding and the member binding of the OperationBucket
 * superclass, and getDependencies reports both to the graph as member-injection dependencies.
 * injectMembers then sets the factory field and delegates to the superclass binding for inherited
 * fields. attach must run before injectMembers, because both binding fields stay null until it
 * does.
 */
package com.cytaza.android2.operation.collection;

import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    // No provider key is passed, only the members key, so this binding injects fields of existing
    // instances and never constructs one; it is not a singleton.
    super(null, "members/com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket", false, com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cytaza.android2.operation.OperationFactory", com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // Requests the superclass's members binding so that fields declared on OperationBucket are
    // injected too.
    supertype = (Binding<OperationBucket>)linker.requestBinding("members/com.cytaza.android2.operation.OperationBucket", com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set and none into the get set, since this adapter only
    // injects into objects and never provides one.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The subclass field is assigned first, then the superclass's fields are injected.
    supertype.injectMembers(object);
  }

}
