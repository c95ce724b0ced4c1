/*
 * Dagger binding that both constructs and injects SignOutOperation. Unlike the other operation
 * adapters, it has a provide key, so get can build instances through the no-argument constructor.
 * attach resolves the AuthenticationProvider binding and the Operation members binding.
 * injectMembers assigns the provider, then delegates to Operation. Because get calls
 * injectMembers, it works only after attach.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {SignOutOperation}'s construction and injected members.
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // The first argument is the provide key that lets the graph hand out SignOutOperation
    // directly. The false flag marks it as not a singleton, so each get builds a new object.
    super("com.cytaza.android2.operation.SignOutOperation", "members/com.cytaza.android2.operation.SignOutOperation", false, SignOutOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.cytaza.android2.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>)linker.requestBinding("members/com.cytaza.android2.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOutOperation get() {
    SignOutOperation result = new SignOutOperation();
    // Injection happens before the instance is returned, so callers never see a null provider.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }

}
