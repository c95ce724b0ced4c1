/*
 * Dagger binding that builds a PinCollectionDialogFragment and fills its four injected fields.
 * attach() must run first: it looks up the PinManager, BackgroundExecutor, CollectionEvents and
 * DatabaseUtils bindings by key from the Linker. getDependencies() reports those bindings so the
 * graph can resolve them. get() creates a fresh fragment and passes it to injectMembers(), which
 * copies each binding's value into the fragment's package-private fields.
 */
package com.cytaza.android2.collectionview.pinning;

import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>,
        Provider<PinCollectionDialogFragment> {

  private Binding<PinManager> _pinManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<DatabaseUtils> _databaseUtils;


  /**
   * The false flag marks the binding as non-singleton, so each get() returns a new fragment; the
   * class argument records which type required these bindings.
   */
  public PinCollectionDialogFragment$$InjectAdapter() {
    super("com.cytaza.android2.collectionview.pinning.PinCollectionDialogFragment", "members/com.cytaza.android2.collectionview.pinning.PinCollectionDialogFragment",
        false, PinCollectionDialogFragment.class);
  }

  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager",
        PinCollectionDialogFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor",
        PinCollectionDialogFragment.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.cytaza.android2.analytics.CollectionEvents",
        PinCollectionDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils",
        PinCollectionDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Only members-injection dependencies are added, because the fragment is created with its
   * no-argument constructor and needs nothing at construction time.
   */
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_databaseUtils);
  }

  public PinCollectionDialogFragment get() {
    final PinCollectionDialogFragment result = new PinCollectionDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Relies on attach() having set all four bindings; otherwise the get() calls fail with a
   * NullPointerException.
   */
  public void injectMembers(final PinCollectionDialogFragment object) {
    object._pinManager = _pinManager.get();
    object._executor = _executor.get();
    object._collectionEvents = _collectionEvents.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
