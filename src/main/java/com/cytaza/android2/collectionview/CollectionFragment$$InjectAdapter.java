/*
 * Dagger binding through which the object graph builds and injects CollectionFragment. attach
 * looks up four bindings by their type keys. getDependencies reports them, and injectMembers
 * copies each binding's value into the fragment's package-private @Inject fields. get creates a
 * new fragment and injects it, so attach must have run before get or injectMembers, since the
 * binding fields are null until then.
 */
package com.cytaza.android2.collectionview;

import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.collectionview.controller.CollectionViewUtils;
import com.cytaza.android2.collectionview.controller.ViewControllerFactory;
import com.cytaza.android2.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify by hand.
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<SignalFactory> _signalFactory;

  public CollectionFragment$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a false singleton flag and the
    // class requiring the binding. Because the flag is false, each get call produces a new
    // fragment.
    super("com.cytaza.android2.collectionview.CollectionFragment", "members/com.cytaza.android2.collectionview.CollectionFragment", false, CollectionFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", CollectionFragment.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather a complete list of the Binding instances
   * that this Binding directly depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members-injection set and none into getBindings, because the
    // fragment receives them only through fields, not constructor parameters.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public CollectionFragment get() {
    // The fragment's own constructor already injects itself from the application graph, so the
    // injectMembers call below assigns the same four fields a second time.
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionFragment object) {
    // Each field takes whatever its attached binding provides at this moment.
    object._controllerFactory = _controllerFactory.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
  }

}
