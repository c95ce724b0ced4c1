/*
 * Drives a sign-in attempt from an AuthenticationFragment. handleAuthentication checks the
 * fragment's input, shows progress, subscribes to the model and asks AuthenticationModel to sign
 * in. When the SignInOperation's work-done signal fires, _signInDoneHandler moves to the UI
 * thread, updates the fragment through respondToAuthentication, and may reroute the app to
 * top-level content. The constructor only sets the fragment, so the three injected fields must be
 * filled, as AuthenticationHandlerFactory does, before any other method is called.
 */
package com.cytaza.android2.auth;

import android.content.Intent;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.ViewerException;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.SignInOperation;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class AuthenticationHandler {

    private final AuthenticationFragment _authFragment;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    SettingsService _settingsService;

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                // Only the currentStateChangingOperation property is handled; any sign-in started
                // while attached, here or elsewhere, gets the done handler subscribed for one
                // dispatch.
                if (change.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
                    if (currentOp instanceof SignInOperation) {
                        ((SignInOperation) currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
                    }
                }
            }
        }
    };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            // A null throwable means the sign-in finished without error.
            final Throwable throwable = operation.getThrowable();

            // Marking runs on whatever thread dispatches the done signal, before any UI work is
            // posted.
            if (throwable == null && !_settingsService.isPreview()
                    && MainApplication.getHasRestrictedCollection()) {
                _authenticationModel.markRestrictedContentToForceAutoUpdate();
            }

            _threadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Updates the fragment and then detaches, so both signal subscriptions end
                    // once a result is shown.
                    respondToAuthentication(throwable);

                    /*
                      Force app to navigate back to top level content if authentication is desired
                      by a user who has content already added to their entitlements and this is
                      the first time sign in has completed successfully since this fact was
                      encountered.
                     */
                    if (throwable == null && !_settingsService.isPreview()
                            && MainApplication.getHasRestrictedCollection()) { //FIXME eliminate these nasty static settings.
                        // Clearing the static flag stops later successful sign-ins from repeating
                        // this navigation until the flag is set again.
                        MainApplication.setHasRestrictedCollection(false);
                        LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
                        Intent i = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
                        i.putExtra("load_at", loadAt);
                        i.setFlags(335544320); // Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        MainApplication.getAppContext().startActivity(i);
                    }
                }

            });
        }
    };

    /**
     * Initializes a new instance of the AuthenticationHandler class.
     *
     * @param authFragment The authentication fragment with which this handler should be associated.
     */
    protected AuthenticationHandler(AuthenticationFragment authFragment) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        // The fragment is stored before the null check, and a null fragment throws here rather
        // than later.
        if (null == (_authFragment = authFragment)) {
            throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }
    }

    /**
     * Attempts to login with the credentials present in the editor fields.
     */
    public void handleAuthentication() {

        // Clears any earlier message before validating again.
        _authFragment.clearError();

        // The checks short-circuit in order (network, then auth ID, then password), so a failing
        // check stops the later ones and no sign-in starts.
        if (_authFragment.validateNetwork()
                && _authFragment.validateAuthIdInput()
                && _authFragment.validatePasswordInput()) {
            _authFragment.showProgressDialog();
            // Subscribing before signIn means the model's change for the new operation reaches
            // _changeHandler.
            attach();
            SignInOperation op = _authenticationModel.signIn(_authFragment.getAuthId(), _authFragment.getPassword());

            // signIn returns null when the model already has a state-changing operation or the
            // start fails, and then nothing is subscribed here.
            if (op != null) {
                op.getWorkDoneSignal().add(_signInDoneHandler);
            }
        }
    }

    /**
     * Registers this AuthenticationHandler with the AuthenticationModel and asynchronously listens for and responds to changes in its state.
     */
    public void attach() {
        _authenticationModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    /**
     * Unregisters this AuthenticationHandler from the AuthenticationModel.
     */
    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        // Removes both subscriptions, and the done handler only from the operation that is current
        // at this moment.
        _authenticationModel.getChangedSignal().remove(_changeHandler);

        Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
        if (oldOp instanceof SignInOperation) {
            ((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    public void respondToAuthentication(Throwable throwable) {
        _authFragment.dismissDialog();
        // Success is judged by the model's signed-in state, not by the throwable. Errors only pick
        // which message to show.
        if (_authenticationModel.isSignedIn()) {

            _authFragment.dismissAllowingStateLoss();
        } else if (throwable instanceof ViewerException && ((ViewerException) throwable).temporary) {
            // Temporarily unable to connect
            _authFragment.showTransientError(_authFragment.getResources().getString(R.string.temporary_authentication_failure));
        } else {
            // generic authentication failure
            _authFragment.showTransientError(_authFragment.getResources().getString(R.string.authentication_failure));
        }

        // Runs on every outcome, so a new handleAuthentication call must attach again.
        detach();
    }

}
