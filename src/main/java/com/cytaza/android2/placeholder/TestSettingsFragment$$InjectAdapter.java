/*
 * Dagger binding for TestSettingsFragment with one dependency: attach resolves the
 * PreferencesService binding through the Linker by its class-name key, getDependencies lists it
 * for member injection, and injectMembers assigns its value to _preferencesService. get constructs
 * the fragment with its no-argument constructor and then injects it, so attach must have run
 * first.
 */
package com.cytaza.android2.placeholder;

import com.cytaza.android2.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment>
    implements MembersInjector<TestSettingsFragment>, Provider<TestSettingsFragment> {
  private Binding<PreferencesService> _preferencesService;

  public TestSettingsFragment$$InjectAdapter() {
    // A binding that is not a singleton, so each get() returns a new fragment; the members/ key
    // identifies field injection.
    super("com.cytaza.android2.placeholder.TestSettingsFragment", "members/com.cytaza.android2.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public TestSettingsFragment get() {
    TestSettingsFragment result = new TestSettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestSettingsFragment object) {
    object._preferencesService = _preferencesService.get();
  }
}
