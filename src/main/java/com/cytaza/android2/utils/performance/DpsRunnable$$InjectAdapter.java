/*
 * Dagger binding that only injects fields into an existing DpsRunnable. attach looks up the
 * ThreadUtils binding, getDependencies reports it for members injection, and injectMembers copies
 * its value into the instance.
 */
package com.cytaza.android2.utils.performance;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} generated for {@link
 * com.cytaza.android2.utils.performance.DpsRunnable}.
 */
public final class DpsRunnable$$InjectAdapter
    extends
    Binding<DpsRunnable>
    implements MembersInjector<DpsRunnable> {

  private Binding<ThreadUtils> _threadUtils;

  /**
   * The null provider key and the false singleton flag mean the graph cannot construct a
   * DpsRunnable, which needs a Runnable argument. The binding only injects instances built
   * elsewhere.
   */
  public DpsRunnable$$InjectAdapter() {
    super(
        null,
        "members/com.cytaza.android2.utils.performance.DpsRunnable", false,
        DpsRunnable.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "com.cytaza.android2.utils.concurrent.ThreadUtils", DpsRunnable.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsRunnable object) {
    object._threadUtils = _threadUtils.get();
  }
}
