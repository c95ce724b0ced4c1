/*
 * Fills Publication's static PersistenceManager and DeviceUtils fields from the Dagger graph.
 * attach must run first to resolve both bindings, and inject then writes the instances into the
 * static fields. getDao and getTopLevelContentDescriptor read those fields, so both depend on
 * inject having run.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation for
 * {@link com.cytaza.android2.model.Publication Publication}.
 */
public final class Publication$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<DeviceUtils> _deviceUtils;

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")@Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", Publication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // These assignments replace the static fields for every Publication at once.
    Publication._persistenceManager = _persistenceManager.get();
    Publication._deviceUtils = _deviceUtils.get();
  }
}
