/*
 * Lets Dagger build SharedResource objects and fill their injected members. attach asks the Linker
 * for the members binding of Entity, getDependencies reports it, and get constructs through the
 * package-private no-argument constructor before handing member injection to that binding. attach
 * has to run before get or injectMembers, because supertype stays null until then.
 */
package com.cytaza.android2.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to {@code @Inject} annotated constructors and fields.
 */
public final class SharedResource$$InjectAdapter extends Binding<SharedResource>
        implements MembersInjector<SharedResource>, Provider<SharedResource> {
  private Binding<Entity> supertype;

  public SharedResource$$InjectAdapter() {
    // The false argument makes this a non-singleton binding, so each get call returns a new
    // instance.
    super("com.cytaza.android2.model.SharedResource", "members/com.cytaza.android2.model" + ".SharedResource", false, SharedResource.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    supertype = (Binding<Entity>) linker.requestBinding("members/com.cytaza.android2.model.Entity", SharedResource.class, getClass().getClassLoader(), false, true);
  }

  @SuppressWarnings("unchecked")
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override public SharedResource get() {
    SharedResource result = new SharedResource();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SharedResource object) {
    supertype.injectMembers(object);
  }

}
