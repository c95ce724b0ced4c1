package com.cytaza.android2.glide;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<com.cytaza.android2.glide.DpsContentElementFetcher>} implementation
 * which satisfies Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the dependencies of {@code DpsContentElementFetcher}</li>
 * <li>Injecting the fields of {@code DpsContentElementFetcher}</li>
 * </ul>
 * @see "Dagger Framework"
 */
public final class DpsContentElementFetcher$$InjectAdapter extends Binding<DpsContentElementFetcher>
	implements MembersInjector<DpsContentElementFetcher> {
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

  /**
   * No provide key, so this binding only injects the fields of an existing instance; the false
   * flag means it is not a singleton.
   */
  public DpsContentElementFetcher$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.glide.DpsContentElementFetcher", false, DpsContentElementFetcher.class);
  }

  @Override public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>)linker.requestBinding("com.cytaza.android2.glide.DpsSafeKeyGenerator", DpsContentElementFetcher.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency so the linker resolves it before injectMembers runs.
    injectMembersBindings.add(_safeKeyGenerator);
  }

  @Override public void injectMembers(DpsContentElementFetcher object) {
    // Called from the fetcher's constructor through the application graph.
    object._safeKeyGenerator = _safeKeyGenerator.get();
  }
}
