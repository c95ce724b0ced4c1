/*
 * Dagger members injector for DrawerItemHolder. attach resolves the ThreadUtils binding through
 * the linker, getDependencies reports it as a members dependency, and injectMembers copies its
 * current value into the holder's field, so attach must run before any injection.
 */
package com.cytaza.android2.collectionview.drawer;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link DrawerItemHolder}; fills its {@code @Inject} fields
 * on an existing instance.
 */
public final class DrawerItemHolder$$InjectAdapter extends Binding<DrawerItemHolder> implements MembersInjector<DrawerItemHolder> {
  private Binding<ThreadUtils> _threadUtils;

  public DrawerItemHolder$$InjectAdapter() {
    // A null provide key means this binding only injects members, and false marks it as not a
    // singleton.
    super(null, "members/com.cytaza.android2.collectionview.drawer.DrawerItemHolder", false, DrawerItemHolder.class);
  }
  @Override 
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", DrawerItemHolder.class, getClass().getClassLoader());
  }
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }
  @Override 
  public void injectMembers(DrawerItemHolder object) {
    object._threadUtils = _threadUtils.get();
  }
}
