package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.auth.AuthenticationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController> implements MembersInjector<AbstractEntityViewController> {
  private Binding<AuthenticationModel> _authenticationModel;

  public AbstractEntityViewController$$InjectAdapter() {
    // No provide key: this binding only injects members into an existing instance and is not a
    // singleton.
    super(null, "members/com.cytaza.android2.collectionview.controller.AbstractEntityViewController", false, AbstractEntityViewController.class);
  }

  /**
   * Used by the injector to request a link to its dependencies. This method is invoked at startup by generated code.
   * 
   * Do not call this method directly!
   * 
   * @param linker link to fellow binding
   */
  @Override
  public void attach(Linker linker) {
    // Looked up by the fully qualified class name, so this string must follow any rename or move
    // of that class.
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cytaza.android2.auth.AuthenticationModel", AbstractEntityViewController.class, getClass().getClassLoader());
  }

  /**
   * Used by the injector to request this binding's dependencies. This method is invoked at startup by generated code.
   * 
   * Do not call this method directly!
   * 
   * @param getBindings
   * @param injectMembersBindings
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered as a members-injection dependency, not as a get binding.
    injectMembersBindings.add(_authenticationModel);
  }

  /**
   * Injects dependencies into the fields and methods of instance. Subtype implementations should invoke the supertype's implementation as follows: <pre>{@code
   *   supertype().injectMembers(instance);
   * }</pre>
   * 
   * @param object a object.
   */
  @Override
  public void injectMembers(AbstractEntityViewController object) {
    // A value is fetched from the binding on every injection.
    object._authenticationModel = _authenticationModel.get();
  }
}
