package com.cytaza.android2.collectionview.paywall;

import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the members of PaywallDialogFragment.  Note that this
 * implements {@link dagger.MembersInjector MembersInjector} directly to
 * inject the members, instead of implementing just {@link dagger.internal.Binding
 * Binding}.  This also implements Provider so that a {@link
 * javax.inject.Provider Provider<PaywallDialogFragment>}
 * can be supplied from Dagger.
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DatabaseUtils> _databaseUtils;

  public PaywallDialogFragment$$InjectAdapter() {
    // Keys are the class name and the same name prefixed "members/". false marks it as not a
    // singleton, so get() builds a new fragment on each call.
    super("com.cytaza.android2.collectionview.paywall.PaywallDialogFragment", "members/com.cytaza.android2.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
  }

  /**
   * Used internally by Dagger to inject bindings to all necessary dependencies
   */
  @Override public void attach(Linker linker) {
    // Bindings are requested by the fully qualified type name as a string, so renaming or moving
    // one of these types means updating these keys.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cytaza.android2.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cytaza.android2.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to fill in set of dependent bindings
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into injectMembersBindings and none into getBindings, because the fragment gets
    // only field injection and is built with its no-argument constructor.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_databaseUtils);
  }

  /**
   * Returns a new, injected instance each time.
   */
  @Override public PaywallDialogFragment get() {
    // Uses the public no-argument constructor that the framework also needs to recreate the
    // fragment, then fills the fields.
    PaywallDialogFragment result = new PaywallDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}javax.inject.Inject annotated fields in the given instance,
   * satisfying their dependencies.
   * @param object An object to inject dependencies into.
   */
  @Override public void injectMembers(PaywallDialogFragment object) {
    // Assigns the fields directly, so they must stay non-private and this class must stay in the
    // fragment's package.
    object._viewFactory = _viewFactory.get();
    object._authenticationModel = _authenticationModel.get();
    object._entitlementService = _entitlementService.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
