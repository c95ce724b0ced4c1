/*
 * Provides TimeUtils as a singleton binding with no dependencies, so get only calls the
 * no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A class that injects instances of type {@code com.cytaza.android2.utils.TimeUtils}.
 */
public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils> implements Provider<TimeUtils> {

  public TimeUtils$$InjectAdapter() {
    super("com.cytaza.android2.utils.TimeUtils", "members/com.cytaza.android2.utils.TimeUtils", true, TimeUtils.class);
  }

  @Override
  public TimeUtils get() {
    TimeUtils result = new TimeUtils();
    return result;
  }

}
