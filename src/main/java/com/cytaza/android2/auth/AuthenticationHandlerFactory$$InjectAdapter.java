package com.cytaza.android2.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.cytaza.android2.auth.AuthenticationHandlerFactory}. The binding
 * serves as both a {@code Provider} and a {@code MembersInjector}, because a constructor is
 * annotated with {@code @Inject} on this class.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements Provider<AuthenticationHandlerFactory>, MembersInjector<AuthenticationHandlerFactory> {
  /**
   * Null until attach(linker) resolves it; get() depends on that having happened.
   */
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    // True makes this binding a singleton, matching @Singleton on the class, so one factory is
    // shared.
    super("com.cytaza.android2.auth.AuthenticationHandlerFactory", "members/com.cytaza.android2.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  /**
   * Attach the adapter to the specified linker. Save the bindings that this adapter depends on.
   * Linking of dependent bindings, if any, are are deferred until the specified linker links this
   * adapter.
   *
   * @param linker the linker this adapter should request its dependent bindings from.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  /**
   * The graph is the only dependency, and it is a field dependency because the constructor takes
   * no arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  /**
   * Constructs with the no-arg constructor and then injects _applicationGraph. The factory cannot
   * create handlers before this injection.
   */
  @Override public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AuthenticationHandlerFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }
}
