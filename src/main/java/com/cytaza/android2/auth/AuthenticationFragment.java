package com.cytaza.android2.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.parser.OverlayType;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.SignInOperation;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * Fragment showing the user authentication dialog.
 * 
 */
public class AuthenticationFragment extends DialogFragment{

    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;
    
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    EntitlementService _entitlementService;

    private View _view = null;
    /**
     * Maps an EditText view id to the error-clearing watcher currently attached to it, so each
     * field has at most one. The capacity of 2 covers the user id and password fields.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);

    /**
     * Saved in onSaveInstanceState and read back in onCreateDialog, so that a recreated fragment
     * reconnects to the "AuthProgressDialog" fragment in onResume.
     */
    private boolean progressDialogShowing = false;

    private AuthenticationHandler _handler = null;

    private Uri _createAccountUrl = null;
    private Uri _forgotPasswordUrl = null;

    // ////////////////////////////////////////////////////////////////////
    // Listeners
    // ////////////////////////////////////////////////////////////////////

    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            _externalIntentHandler.handleUriWithAnalytics(_forgotPasswordUrl, null, OverlayType.APPLICATION);
        };
    };

    private View.OnClickListener _createAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            _externalIntentHandler.handleUriWithAnalytics(_createAccountUrl, null, OverlayType.APPLICATION);
        };
    };
    
    /**
     * Listener to start authentication when the login button is clicked.
     */
    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _handler.handleAuthentication();
        }
    };

    /**
     * Listener to start authentication when the done or enter key is pressed
     * in the password field.
     */
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId,
                KeyEvent keyEvent) {

            // IME actions arrive with a null keyEvent, so the null check lets the Done action
            // through while a hardware Enter key also starts sign-in.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                _handler.handleAuthentication();
            }
            // The event is not consumed.
            return false;
        }

    };

    // ////////////////////////////////////////////////////////////////////
    // Fragment Helper Methods
    // ////////////////////////////////////////////////////////////////////

    /**
     * Displays an authentication dialog box if a dialog is not already
     * presented.
     * 
     * @param context
     */
    public static void showAuthenticationDialog(final Activity context) {
        // With a null activity or no fragment manager, nothing is shown.
        final FragmentManager manager = context == null ? null : context.getFragmentManager();
        // Only show a dialog if we don't already have one displayed to the
        // user.
        if (manager != null && manager.findFragmentByTag("AuthDialog") == null) {

            AuthenticationFragment dialog = new AuthenticationFragment();
            dialog.show(manager, "AuthDialog");
            // Runs the show transaction immediately, so a second call straight after already finds
            // the "AuthDialog" tag and no duplicate dialog is added.
            manager.executePendingTransactions();
        }
    }

    /**
     * Injects the dependencies of this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        // The application context must be a MainApplication. Fields are injected here, before
        // onCreateDialog uses the factories and services.
        super.onAttach(activity);
        ((MainApplication)activity.getApplicationContext()).getApplicationGraph().inject(this);
    }
    
    /**
     * Create the alert dialog to display to authenticate the user.
     * 
     * @param savedInstanceState
     *            Information used to restore the state
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.authentication_title_signin));

        // The click and editor listeners call _handler, so it must exist before the view is wired.
        // A new handler is made each time the dialog is created.
        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this);

        // Inflate the view
        _view = getActivity().getLayoutInflater().inflate(R.layout.authentication_fragment, null);
        // From here on, every lookup, including connectWebLink and restoreTextWatchers, searches
        // the freshly inflated _view.
        Button button = (Button) _view.findViewById(R.id.authentication_btn_sign_in);
        button.setOnClickListener(_signInButtonClickListener);

        EditText lastFormElement = (EditText) _view.findViewById(R.id.authentication_et_password);
        lastFormElement.setOnEditorActionListener(_doneButtonHandler);

        // Create links
        _forgotPasswordUrl = connectWebLink(R.id.authentication_fl_forgot_password, _entitlementService.getForgotPasswordUrl(), _forgotPasswordListener);
        // A URL stays null when its link is hidden. The click listener is attached only when a URI
        // was returned, so a click never passes a null URL.
        _createAccountUrl = connectWebLink(R.id.authentication_fl_register, _entitlementService.getCreateAccountUrl(), _createAccountListener);
        
        if (savedInstanceState != null) {
            // Restore the error state.
            restoreTextWatchers(savedInstanceState);
            // The key is written only when the flag is true, so a missing key leaves the flag
            // false.
            if (savedInstanceState.getBoolean("progressDialogShowing")) {
                progressDialogShowing = true;
            }
        }

        builder.setView(_view);        
        Dialog dialog = builder.create();
        // With ADJUST_PAN the window shifts to keep the focused field visible when the keyboard
        // opens, instead of resizing the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        // Allow dismissal by clicking outside the window.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Display an error if there is no network.
        validateNetwork();

        // The setter replaces any earlier listener, so setting it on every resume does not stack
        // listeners.
        EditText authIdInput = (EditText) _view.findViewById(R.id.authentication_et_userid);
        authIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs on focus loss, so an empty field shows its error once the user
                // leaves it.
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });
        EditText passwordInput = (EditText) _view.findViewById(R.id.authentication_et_password);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // If the progress dialog was showing, then we need to associate it with
        // the UI.
        if (progressDialogShowing) {

            // The same tag is used in showProgressDialog. The restored dialog still refers to the
            // old fragment instance, so it is pointed at this one.
            AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
            dialog.setAuthFragment(this);

            // Check the state of the current operation.
            Operation<?> op = _authenticationModel.getCurrentStateChangingOperation();

            // A SignInOperation that has not FAILED counts as still running. Any other operation,
            // including null, means sign-in ended while the fragment was paused.
            if (op instanceof SignInOperation && op.getState() != OperationState.FAILED) {
                // Authentication is still occurring. We have to reattach.
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                // Authentication completed while we were away. We need to emit
                // a response and clean up.
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                // The order matters. dismissDialog detaches the handler and clears the flag before
                // the handler is asked to respond.
                dismissDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each field's watcher error is stored under its view id as a decimal string, the same key
        // restoreTextWatcher reads. A null error is stored as null, so no watcher is restored for
        // it.
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            int id = _viewsWithTextWatchers.keyAt(i);
            String errorMsg = _viewsWithTextWatchers.get(id).getErrorText();
            outState.putString(Integer.toString(id), errorMsg);
        }
        if (progressDialogShowing) {
            outState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with attach in onResume, so the handler is not connected while the fragment
        // is paused.
        _handler.detach();
    }

    // ////////////////////////////////////////////////////////////////////
    // Dialog Methods
    // ////////////////////////////////////////////////////////////////////

    /**
     * Gets the entered auth id from the text box.
     * 
     * @return The entered auth id
     */
    public String getAuthId() {
        EditText authIdInput = (EditText) _view.findViewById(R.id.authentication_et_userid);
        return authIdInput.getText().toString();
    }

    /**
     * Gets the entered password from the text box.
     * 
     * @return The entered password or an empty string
     */
    public String getPassword() {
        EditText passwordInput = (EditText) _view.findViewById(R.id.authentication_et_password);
        return passwordInput.getText().toString();
    }

    /**
     * Shows the error text by setting the error display box text, unless an
     * error is already displayed.
     * 
     * @param error
     *            The error to set the text to.
     * @return True if it set the error.
     */
    public boolean showError(String error) {
        boolean errorDisplayed = false;
        TextView errorView = (TextView) _view.findViewById(R.id.authentication_tv_error);
        // The first error wins. When the box already shows text, nothing changes and false tells
        // the caller not to add watchers.
        if (errorView.getText() == null || errorView.getText().length() < 1) {
            errorView.setText(error);
            errorDisplayed = true;
        }
        return errorDisplayed;
    }

    /**
     * Clears the error text if it is showing the passed in string. Only clears
     * the error if the error box matches the one passed in.
     * 
     * @param errorText
     *            The error to clear.
     * @return True if the error was cleared.
     */
    public boolean clearError(final String errorText) {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.authentication_tv_error);
        // This clears only when the box still shows this exact error, so a different error shown
        // later stays in place.
        if (errorView.getText() != null && errorView.getText().equals(errorText)) {
            errorView.setText("");
            errorCleared = true;
        }
        return errorCleared;
    }

    /**
     * Clears the error text displayed and removes the text watchers.
     * 
     * @return True if the error was cleared.
     */
    public boolean clearError() {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.authentication_tv_error);
        if (errorView.getText() != null && errorView.getText().length() > 0) {
            errorView.setText("");
            // Now, we should clean up the text watchers.
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int id = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(id);
                removeTextWatcher(id, tw);
            }

            errorCleared = true;
        }
        return errorCleared;
    }

    /**
     * Shows an error that goes away as soon as the user fixes it. First shows a
     * normal error. If successful, it looks for the user to edit either of the
     * fields. Once edited, it removes the error.
     * 
     * @param error
     *            The error to display.
     */
    public void showTransientError(String error) {
        // Watchers are added only when this error actually became visible, so they can only clear
        // their own message.
        if (showError(error)) {
            addClearingTextWatcher(R.id.authentication_et_userid, error);
            addClearingTextWatcher(R.id.authentication_et_password, error);
        }
    }

    /**
     * Shows an error that goes away as soon as the user fixes it. First shows a
     * normal error. If successful, it looks for the user to edit the given
     * field. Once edited, it removes the error.
     * 
     * @param error
     *            The error to display.
     * @param editTextId
     *            The ID of the edit text box which was invalid.
     */
    public void showTransientError(String error, int editTextId) {
        if (showError(error)) {
            addClearingTextWatcher(editTextId, error);
        }
    }

    /**
     * Clears an error String from the view. Clears the text watcher.
     */
    public void clearTransientError(int editTextId, ErrorClearingTextWatcher textWatcher, String errorText) {
        if (clearError(errorText)) {
            // The map entry is dropped at once, while the listener itself is removed later by the
            // posted runnable.
            _viewsWithTextWatchers.delete(editTextId);
            removeTextWatcher(editTextId, textWatcher);
        }
    }

    /**
     * Validates the entered Auth Id.
     * 
     * @return True if the user input is non-null and non-empty.
     */
    public boolean validateAuthIdInput() {
        EditText authIdInput = (EditText) _view.findViewById(R.id.authentication_et_userid);
        // An empty field is invalid, but whitespace-only input is accepted.
        boolean isValidAuthId = !Strings.isNullOrEmpty(authIdInput.getText().toString());
        if (!isValidAuthId) {
            showTransientError(getResources().getString(R.string.authentication_error_user_empty), R.id.authentication_et_userid);
        }
        return isValidAuthId;
    }

    /**
     * Validates the entered password.
     * 
     * @return True if valid.
     */
    public boolean validatePasswordInput() {
        String password = getPassword();
        // As with the user id, only an empty string fails; spaces count as a password.
        boolean isValidPassword = password != null && password.length() > 0;
        if (!isValidPassword) {
            showTransientError(getResources().getString(R.string.authentication_error_password_empty), R.id.authentication_et_password);
        }
        return isValidPassword;
    }

    /**
     * Validates the network access.
     */
    public boolean validateNetwork() {
        String noNetworkError = getResources().getString(R.string.authentication_error_network);
        boolean hasNetwork = _networkUtils.isOnline();

        if (!hasNetwork) {
            showError(noNetworkError);
        } else {
            // Only the network message is cleared when online. An input error shown in the box is
            // left alone.
            clearError(noNetworkError);
        }

        return hasNetwork;
    }

    // ////////////////////////////////////////////////////////////////////
    // Progress Dialogue
    // ////////////////////////////////////////////////////////////////////

    public void showProgressDialog() {
        AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
        dialog.setAuthFragment(this);

        dialog.show(getFragmentManager(), "AuthProgressDialog");
        // Set after show so that onSaveInstanceState records it and a recreated fragment
        // reattaches in onResume.
        progressDialogShowing = true;

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
    }

    public void dismissDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            AuthProgressDialog dialog = (AuthProgressDialog) fm.findFragmentByTag("AuthProgressDialog");
            if (dialog != null) {
                // dismissAllowingStateLoss lets this run after the activity has saved its state,
                // for example when sign-in finishes while the app is in the background.
                dialog.dismissAllowingStateLoss();
            } else {
                DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
            }
        } else {
            DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no fragmentmanager was found.");
        }

        // Clean up.
        cleanupAfterDialog();
    }

    // ////////////////////////////////////////////////////////////////////
    // Private Methods
    // ////////////////////////////////////////////////////////////////////

    public void cleanupAfterDialog() {
        _handler.detach();

        // With the flag false, the next onResume does not try to reattach to a progress dialog.
        progressDialogShowing = false;
    }

    /**
     * Restores any text watchers that might exist. This is so we can properly
     * remove them following the user's decision to dismiss the warning.
     * 
     * @param savedInstanceState
     *            The state to restore from.
     */
    private void restoreTextWatchers(Bundle savedInstanceState) {
        restoreTextWatcher(savedInstanceState, R.id.authentication_et_userid);
        restoreTextWatcher(savedInstanceState, R.id.authentication_et_password);
    }

    /**
     * Restores any text watchers that might exist for this field. This is so we
     * can properly remove them following the user's decision to dismiss the
     * warning.
     * 
     * @param savedInstanceState
     *            The state to restore from.
     * @param editTextId
     *            The ID of the field to restore.
     */
    private void restoreTextWatcher(Bundle savedInstanceState, int editTextId) {
        // The key is the field's view id as a decimal string, as written in onSaveInstanceState.
        String errorMsg = savedInstanceState.getString(Integer.toString(editTextId));
        if (errorMsg != null) {
            addClearingTextWatcher(editTextId, errorMsg);
        }
    }

    /**
     * Adds a text watcher so that we can remove the error upon fixing the
     * problem.
     * 
     * @param id
     *            The id of the view to add a watcher to.
     * @param error
     *            The error to clear upon editing.
     */
    private void addClearingTextWatcher(int id, String error) {
        EditText view = (EditText) _view.findViewById(id);
        addClearingTextWatcherToView(view, error);
    }

    /**
     * Adds a text watcher so that we can remove the error upon fixing the
     * problem.
     *
     * @param view
     *            The view to watch.
     * @param error
     *            The error to clear upon editing.
     */
    private void addClearingTextWatcherToView(EditText view, String error) {
        // The new watcher is attached before the old one's posted removal runs. The map then holds
        // only the new watcher for this id.
        ErrorClearingTextWatcher tw = new ErrorClearingTextWatcher(this, view.getId(), error);
        view.addTextChangedListener(tw);
        ErrorClearingTextWatcher oldTw = _viewsWithTextWatchers.get(view.getId());
        if (oldTw != null) {
            removeTextWatcher(view.getId(), oldTw);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), error);
        }
        _viewsWithTextWatchers.put(view.getId(), tw);
    }

    /**
     * Removes a text watcher from the view with the passed ID. The removal is
     * posted to the view so it runs after the current event.
     * 
     * @param editTextId
     *            The ID of the view to remove the watcher from.
     * @param textWatcher
     *            The watcher to remove.
     */
    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
        final EditText foundView = (EditText) _view.findViewById(editTextId);
        foundView.post(new Runnable() {
            @Override
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });
    }

    private Uri connectWebLink(int linkId, String destinationUrl, View.OnClickListener listener)
    {
        TextView uiLink = (TextView)_view.findViewById(linkId);

        // A null URL hides the link and returns null.
        if(destinationUrl != null)
        {
            Uri uri = Uri.parse(destinationUrl);

            // UI is not a link if we don't have a valid url
            if(uri == null || uri.getScheme() == null)
            {
                uiLink.setVisibility(View.GONE);
            }
            else
            {
                uiLink.setOnClickListener(listener);
                return uri;
            }
        }
        else
        {
            uiLink.setVisibility(View.GONE);
        }

        return null;
    }
}
