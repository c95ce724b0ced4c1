package com.cytaza.android2.auth;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.cytaza.android2.auth.AuthenticationHandler}. Note that this
 * implementation does not implement {@code Provider}. That's because it has no injectable
 * constructor. It exists only to inject members.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
  /**
   * Each binding is null until attach(linker) runs and is resolved only when the linker links this
   * adapter.
   */
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<SettingsService> _settingsService;

  public AuthenticationHandler$$InjectAdapter() {
    // The provide key is null because the class has no injectable constructor, so this binding
    // only injects members. False marks it as not a singleton.
    super(null, "members/com.cytaza.android2.auth.AuthenticationHandler", false, AuthenticationHandler.class);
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
    // Keys are fully qualified class names and must match the keys the providing bindings are
    // registered under.
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.cytaza.android2.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cytaza.android2.configuration.SettingsService", AuthenticationHandler.class, getClass().getClassLoader());
  }

  /**
   * All three are field dependencies. With no constructor dependencies, getBindings stays empty.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Assigns the package-private fields directly, so those fields must stay non-private and
   * non-final.
   */
  @Override public void injectMembers(AuthenticationHandler object) {
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
    object._settingsService = _settingsService.get();
  }
}
