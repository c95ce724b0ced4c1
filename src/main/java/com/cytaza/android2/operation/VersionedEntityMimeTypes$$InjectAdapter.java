/*
 * Dagger provider binding that creates VersionedEntityMimeTypes with its empty constructor. It has
 * no dependencies.
 */
package com.cytaza.android2.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A provider binding for {VersionedEntityMimeTypes}.
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {
  public VersionedEntityMimeTypes$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class annotation.
    super("com.cytaza.android2.operation.VersionedEntityMimeTypes", "members/com.cytaza.android2.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override
  public VersionedEntityMimeTypes get() {
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }

}
