/*
 * Builds AuthenticationFragment instances and fills its six injected fields from the dependency
 * graph. attach must run before getDependencies, get or injectMembers, because it resolves each
 * dependency key into the Binding stored in a field; until then those fields are null.
 * injectMembers copies each binding's value onto the fragment's package-private fields, and get
 * combines plain construction with that injection.
 */
package com.cytaza.android2.auth;

import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object whose members can be injected.
 * 
 */
public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements MembersInjector<AuthenticationFragment>,
        Provider<AuthenticationFragment> {
    /**
     * Each of these fields holds the resolved binding for one injected dependency of the fragment.
     */
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;

    public AuthenticationFragment$$InjectAdapter() {
        // The false flag leaves the fragment unscoped, so each get call builds a new one; the
        // members key lets the graph inject an existing fragment, as onAttach does.
        super("com.cytaza.android2.auth.AuthenticationFragment",
                "members/com.cytaza.android2.auth.AuthenticationFragment", false, AuthenticationFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according to
     * their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name; AuthenticationFragment.class is
        // named as the requester, and this class's loader is used to find the type.
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.cytaza.android2.auth.AuthenticationHandlerFactory",
                AuthenticationFragment.class, getClass().getClassLoader());
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.cytaza.android2.auth.AuthProgressDialogFactory",
                AuthenticationFragment.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", 
                AuthenticationFragment.class, getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cytaza.android2.utils.ExternalIntentHandler", 
                AuthenticationFragment.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cytaza.android2.auth.AuthenticationModel", 
                AuthenticationFragment.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", 
                AuthenticationFragment.class, getClass().getClassLoader());
    }

    /**
     * Adds the bindings this binding depends on to the given sets.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members-injection set and none into getBindings, because the
        // constructor takes no arguments and every dependency arrives by field injection.
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
    }

    @Override
    public AuthenticationFragment get() {
        AuthenticationFragment result = new AuthenticationFragment();
        // Fields are filled right after construction, so a fragment from get already holds its
        // dependencies.
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance.
     */
    @Override
    public void injectMembers(AuthenticationFragment object) {
        // Whether each get returns a shared or a fresh object depends on how that dependency is
        // bound in the graph.
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
    }
}
