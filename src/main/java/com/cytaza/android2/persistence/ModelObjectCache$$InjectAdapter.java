package com.cytaza.android2.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ModelObjectCache>} implementation which satisfies Dagger's
 * infrastructure requirements including:
 * <ul>
 * <li>Injecting the annoted constructor when constructing instances.</li>
 * <li>Injecting the annoted methods and fields of instances.</li>
 * <li>Delegating to the binding of the annotated constructor for
 * {@link com.cytaza.android2.persistence.ModelObjectCache#ModelObjectCache
 * ModelObjectCache}.
 * </ul>
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    // The singleton flag is true, matching @Singleton on ModelObjectCache.
    super("com.cytaza.android2.persistence.ModelObjectCache", "members/com.cytaza.android2.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class, getClass().getClassLoader());
    // The supertype binding is optional and library-only, so a ReferenceObjectCache without
    // injectable members still links.
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, getClass().getClassLoader(), false, true);
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor takes no arguments, so every dependency belongs to member injection.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertype);
  }

  @Override public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelObjectCache object) {
    // applicationGraph is set only after construction. An instance created without this adapter
    // has a null graph, and put fails for Persistent objects that need post-construction.
    object.applicationGraph = applicationGraph.get();
    supertype.injectMembers(object);
  }
}
