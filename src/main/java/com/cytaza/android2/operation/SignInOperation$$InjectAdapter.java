/*
 * Dagger members-injection binding for SignInOperation. attach resolves the AuthenticationProvider
 * binding and the Operation members binding, and getDependencies declares both. injectMembers
 * assigns the provider field and then delegates to the Operation binding. With no provide key, the
 * adapter only injects into instances created through the three-argument constructor, and attach
 * has to run before any injection.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {SignInOperation}'s injected members.
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.operation.SignInOperation",
        false, SignInOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding(
        "com.cytaza.android2.auth.AuthenticationProvider", SignInOperation.class,
        getClass().getClassLoader());
    // The flags allow Operation to have no injectable members without the lookup failing.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/com.cytaza.android2.operation.Operation",
        SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }
}
