/*
 * Injects dependencies into an already built BrowseView from the Dagger 1 graph. attach resolves
 * one binding for each injected field plus one for the DpsRecyclerView superclass members, and
 * getDependencies reports all of them as members-injection dependencies. injectMembers fills
 * BrowseView's three fields, then hands the same object to the superclass binding. attach must run
 * before injectMembers, since the binding fields stay null until then.
 */
package com.cytaza.android2.browseview.view;

import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.collectionview.view.DpsRecyclerView;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} <strong>implementation</strong> for
 * {@link BrowseView}.
 */
public final class BrowseView$$InjectAdapter extends Binding<BrowseView> implements MembersInjector<BrowseView> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DpsRecyclerView> supertype;

  public BrowseView$$InjectAdapter() {
    // A null provide key with a members key makes this a members-only binding that never
    // constructs a BrowseView, and false marks it as not a singleton.
    super(null, "members/com.cytaza.android2.browseview.view.BrowseView", false, BrowseView.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", BrowseView.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cytaza.android2.analytics.CollectionEvents", BrowseView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", BrowseView.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so its own fields are injected through a
    // separate binding after this class's fields.
    supertype = (Binding<DpsRecyclerView>) linker.requestBinding("members/com.cytaza.android2.collectionview.view.DpsRecyclerView", BrowseView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BrowseView object) {
    object._executor = _executor.get();
    object._collectionEvents = _collectionEvents.get();
    object._deviceUtils = _deviceUtils.get();
    supertype.injectMembers(object);
  }

}
