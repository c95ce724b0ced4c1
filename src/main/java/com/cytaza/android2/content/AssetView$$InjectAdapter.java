/*
 * Supplies Dagger members injection for AssetView. attach asks the linker for the ThreadUtils,
 * MemoryManager and BitmapUtils bindings by key. getDependencies reports them as member-injection
 * dependencies, and injectMembers copies each resolved instance into the view's package-visible
 * fields, so attach must run before the other two methods.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class AssetView$$InjectAdapter extends Binding<AssetView> implements MembersInjector<AssetView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<BitmapUtils> _bitmapUtils;

  public AssetView$$InjectAdapter() {
    // There is no provide key and the binding is not a singleton, so it only injects members into
    // an already constructed AssetView, keyed by the members/ prefix.
    super(null, "members/com.cytaza.android2.content.AssetView", false, AssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", AssetView.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cytaza.android2.content.MemoryManager", AssetView.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.cytaza.android2.utils.BitmapUtils", AssetView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_bitmapUtils);
  }

  @Override
  public void injectMembers(AssetView object) {
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._bitmapUtils = _bitmapUtils.get();
  }

}
