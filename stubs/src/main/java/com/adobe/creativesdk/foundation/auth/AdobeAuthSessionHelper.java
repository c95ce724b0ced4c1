// Stand-in for the outside sign-in SDK, which no registry serves: reports login results (via onActivityResult) and logouts to its callback.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeAuthSessionHelper {
    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException exception);
    }

    public enum AdobeAuthStatus { AdobeAuthLoggedIn, AdobeAuthLoggedOut, AdobeAuthLoginAttemptFailed, AdobeAuthLogoutAttemptFailed }

    /** Helpers between onCreate and onDestroy; they hear login results and logouts. */
    private static final List<AdobeAuthSessionHelper> _liveHelpers = new CopyOnWriteArrayList<AdobeAuthSessionHelper>();
    private static volatile int _pendingRequestCode = Integer.MIN_VALUE;
    private final IAdobeAuthStatusCallback _callback;

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) { _liveHelpers.add(this); }
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() { _liveHelpers.remove(this); }

    /** Only the request code of the pending login is answered, once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != _pendingRequestCode) return;
        _pendingRequestCode = Integer.MIN_VALUE;
        if (resultCode == Activity.RESULT_OK && AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            _callback.call(AdobeAuthStatus.AdobeAuthLoggedIn, null);
        } else {
            _callback.call(AdobeAuthStatus.AdobeAuthLoginAttemptFailed, new AdobeAuthException("Login failed"));
        }
    }

    /** The login "activity" finished: its result comes back with the launcher's request code. */
    static void deliverLoginResult(int requestCode, int resultCode) {
        _pendingRequestCode = requestCode;
        for (AdobeAuthSessionHelper helper : _liveHelpers) helper.onActivityResult(requestCode, resultCode, null);
    }

    static void reportStatus(AdobeAuthStatus status) {
        for (AdobeAuthSessionHelper helper : _liveHelpers) helper._callback.call(status, null);
    }
}
