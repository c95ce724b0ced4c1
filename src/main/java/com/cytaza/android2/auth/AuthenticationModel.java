package com.cytaza.android2.auth;

import android.content.Intent;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationOwnerDelegate;
import com.cytaza.android2.operation.SignInOperation;
import com.cytaza.android2.operation.SignOutOperation;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides properties and operations related to the application's authentication state.
 */
@Singleton
public class AuthenticationModel implements OperationOwner {

    /**
     * Application-wide single instance. It republishes provider changes under its own property
     * names, and the delegate allows at most one state-changing operation at a time.
     */
    private final AuthenticationProvider _authenticationProvider;
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinManager _pinManager;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    SettingsService _settingsService;

    /**
     * Initializes a new AuthenticationModel instance to rely on the supplied signal factory and authentication provider to provide authentication services.
     *
     * @param signalFactory          Used to create the changed signal.
     * @param authenticationProvider Used to provide authentication services.
     */
    @Inject
    public AuthenticationModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
        // The field initializers, including _authenticationChangedHandler, run before this body.
        // Injected fields stay null until injectMembers runs after the constructor returns.
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;

        _authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * Turns the delegate's old/current operation change into a "currentStateChangingOperation"
     * property change, the name AuthenticationHandler listens for.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null) {
        @Override
        protected void onStateChangingOperationChange(Operation old, Operation current) {
            _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this,
                    "currentStateChangingOperation", old, current));
        }
    };

    /**
     * Renames provider properties: isAuthenticated becomes isSignedIn and isAuthenticationEnabled
     * becomes hasAuthentication. Other properties are ignored.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> change) {
            if (change.getPropertyName().equals("isAuthenticated")) {
                _changedSignal.dispatch(
                        PropertyChange.createList(AuthenticationModel.this,
                                "isSignedIn", change.getOldValue(), change.getNewValue()));

                //redirect to top level content as soon as logout happens. With login, this is handled in the authentication handler.
                if (!(Boolean) change.getNewValue()) {

                    // Only reached on sign-out, when the new isAuthenticated value is false.
                    // Unboxing throws if the new value is null. Unpinning happens before the
                    // redirect.
                    _pinManager.unpinNonEntitledCollections();
                    // On this path the redirect loads at the publication's top-level element id;
                    // the sign-in path in AuthenticationHandler passes -1 instead.
                    CollectionElement topLevelElement = MainApplication.getPublication().getCurrent().getTopLevelContent();

                    if (!_settingsService.isPreview() && MainApplication.getHasRestrictedCollection()) { //FIXME eliminate these nasty static settings.
                        markRestrictedContentToForceAutoUpdate();
                    }

                    // Cleared on every sign-out whether or not it was set, so a later sign-in does
                    // not redirect until the flag is set again.
                    MainApplication.setHasRestrictedCollection(false);
                    LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelElement.getId());
                    Intent i = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
                    i.putExtra("load_at", loadAt);
                    i.setFlags(335544320); // Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    MainApplication.getAppContext().startActivity(i);
                }
            } else if (change.getPropertyName().equals("isAuthenticationEnabled")) {
                _changedSignal.dispatch(
                        PropertyChange.createList(AuthenticationModel.this,
                                "hasAuthentication", change.getOldValue(), change.getNewValue()));
            }
        }
    };

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Gets the signal which can be used to receive notification when properties or collections of this AuthenticationModel change.
     */
    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Perform the sign in operation.
     *
     * @param user The username to authenticate with.
     * @param pass The password to authenticate with.
     * @return The operation created.
     */
    public SignInOperation signIn(String user, String pass) {

        // Only one state-changing operation may run at a time. Returns null if one is already
        // running or the start throws DoubleStartException.
        if (getCurrentStateChangingOperation() == null) {
            SignInOperation operation = _operationFactory.createSignIn(this, user, pass, null);
            try {
                operation.start(_executor);
                return operation;
            } catch (Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Perform the sign out operation.
     *
     * @return The operation created.
     */
    public SignOutOperation signOut() {
        // Same rule as signIn: returns null when another state-changing operation is running or
        // the start fails.
        if (getCurrentStateChangingOperation() == null) {
            SignOutOperation operation = _operationFactory.createSignOut(this);
            try {
                operation.start(_executor);
                return operation;
            } catch (Operation.DoubleStartException ex) {
                DpsLog.w(DpsLogCategory.MODEL, ex, "Unexpected double start");
            }
        }

        return null;
    }

    /**
     * Gets a value indicating whether the application user is currently authenticated.
     */
    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Gets a value indicating whether the Viewer offers authentication support.
     */
    public boolean hasAuthentication() {
        return _authenticationProvider.isAuthenticationEnabled();
    }

    /**
     * Marks restricted collections for forced auto update
     */
    public void markRestrictedContentToForceAutoUpdate() {
        // Every returned reference is flagged and persisted one by one. An empty list changes
        // nothing.
        List<UnversionedReference> allUnversionedReferenceCollectionWithHash = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
        for (UnversionedReference<FilteredCollection> unversionedReference : allUnversionedReferenceCollectionWithHash) {
            unversionedReference.setForceAutoUpdate(true);
            unversionedReference.backgroundPersist();
        }
    }
}
