package com.cytaza.android2.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

/**
 * Clears one error for one view whenever that view's text changes. It passes itself to the
 * fragment so the fragment can identify this watcher.
 */
public class ErrorClearingTextWatcher implements TextWatcher {
    private String _errorText = null;
    private int _myViewId = -1;

    private AuthenticationFragment _authFragment = null;

    /**
     * Initializes a new instance of the ErrorClearingTextWatcher class.
     *
     * @param authFragment  The fragment to which the watched view belongs.
     * @param myViewId      The ID of the watched view.
     * @param myError       The error message to clear when the text changes.
     */
    public ErrorClearingTextWatcher(AuthenticationFragment authFragment, int myViewId, String myError) {
        _authFragment = authFragment;
        _myViewId = myViewId;
        _errorText = myError;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after every edit, not only the first, and hands the fragment this view id, this
        // watcher and this message.
        _authFragment.clearTransientError(_myViewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Exposes the message this watcher clears, so callers can tell which error it belongs to.
     */
    public String getErrorText() {
        return _errorText;
    }
}
