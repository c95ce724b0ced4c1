/*
 * Dagger adapter that builds and fills in MasterAccount instances. attach must run first to
 * resolve the BackgroundExecutor binding from the linker. get() then calls the no-argument
 * constructor and hands the new object to injectMembers, which copies the resolved executor into
 * its _executor field.
 */
package com.cytaza.android2.model.preflight;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of a {@code MasterAccount} which uses field and
 * constructor injection.
 */
public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  /**
   * Resolved by attach; it is still null until the linker has run attach.
   */
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    // Registers both a provide key and a members key, so the graph can either create a
    // MasterAccount or inject one that already exists; false means it is not a singleton.
    super("com.cytaza.android2.model.preflight.MasterAccount", "members/com.cytaza.android2.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", MasterAccount.class, MasterAccount$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is needed only for member injection, because the constructor takes no
    // arguments.
    injectMembersBindings.add(_executor);
  }

  @Override public MasterAccount get() {
    // Uses the no-argument constructor, so id, title and lists stay null until set elsewhere.
    MasterAccount result = new MasterAccount();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }

}
