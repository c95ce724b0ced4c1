/*
 * Dagger binding that supplies SharedResourceUtils, flagged as a singleton; the class takes no
 * dependencies, so get just calls its no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  public SharedResourceUtils$$InjectAdapter() {
    super("com.cytaza.android2.utils.SharedResourceUtils", "members/com.cytaza.android2.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  @Override
  public SharedResourceUtils get() {
    SharedResourceUtils result = new SharedResourceUtils();
    return result;
  }

}
