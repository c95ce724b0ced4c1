/*
 * Sets BitmapFactory's static DeviceUtils field. attach resolves the binding and inject assigns
 * it, so inject is only valid after attach.
 */
package com.cytaza.android2.image;

import com.cytaza.android2.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class BitmapFactory$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", BitmapFactory.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    BitmapFactory._deviceUtils = _deviceUtils.get();
  }
}
