package com.cytaza.android2.auth;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.cytaza.android2.auth.AuthenticationModel}. Note that this
 * implementation extends {@code Binding}. That's because a constructor is annotated with
 * {@code @Inject} on this class. The binding serves as both a {@code Provider} and a {@code MembersInjector}.
 */
public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel> implements Provider<AuthenticationModel>, MembersInjector<AuthenticationModel> {
  /**
   * All bindings are null until attach(linker) runs.
   */
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<PinManager> pinManagerBinding;
  private Binding<DatabaseUtils> databaseUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;

  public AuthenticationModel$$InjectAdapter() {
    // True makes the binding a singleton, matching @Singleton on AuthenticationModel. The provide
    // key is the class name.
    super("com.cytaza.android2.auth.AuthenticationModel", "members/com.cytaza.android2.auth.AuthenticationModel", true, AuthenticationModel.class);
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
    // Keys are fully qualified class names and must match the keys of the bindings that provide
    // them.
    signalFactoryBinding = (Binding<SignalFactory>)linker.requestBinding("com.cytaza.android2.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
    authenticationProviderBinding = (Binding<AuthenticationProvider>)linker.requestBinding("com.cytaza.android2.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
    operationFactoryBinding = (Binding<OperationFactory>)linker.requestBinding("com.cytaza.android2.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
    executorBinding = (Binding<BackgroundExecutor>)linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
    pinManagerBinding = (Binding<PinManager>)linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
    databaseUtilsBinding = (Binding<DatabaseUtils>)linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
    settingsServiceBinding = (Binding<SettingsService>)linker.requestBinding("com.cytaza.android2.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
  }

  /**
   * The first two are constructor arguments, the rest are field injections. Moving a dependency
   * between constructor and field means moving it between these two sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactoryBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(pinManagerBinding);
    injectMembersBindings.add(databaseUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  /**
   * The constructor registers with the provider's signal before injectMembers fills the fields
   * that the logout path of that handler uses.
   */
  @Override public AuthenticationModel get() {
    AuthenticationModel result = new AuthenticationModel(signalFactoryBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Writes the package-private fields directly, so they must stay non-private and non-final.
   */
  @Override public void injectMembers(AuthenticationModel object) {
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._pinManager = pinManagerBinding.get();
    object._databaseUtils = databaseUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
