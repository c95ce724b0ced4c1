package com.cytaza.android2.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.cytaza.android2.R;

/**
 * Modal spinner shown while a sign-in runs. AuthenticationFragment shows it under the tag
 * "AuthProgressDialog" and points a recreated dialog at the recreated fragment.
 */
public class AuthProgressDialog extends DialogFragment {

    /** The fragment whose sign-in this dialog waits on. */
    private AuthenticationFragment _authFragment = null;

    public void setAuthFragment(AuthenticationFragment authFragment) {
        _authFragment = authFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.authentication_in_progress));
        // The sign-in result dismisses it; the user cannot, so the fragment never waits on a
        // dialog that is gone.
        setCancelable(false);
        return dialog;
    }
}
