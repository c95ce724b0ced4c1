/*
 * Shows the Preflight sign-in screen and sends a signed-in user on to the drawer screen. The
 * sign-in button goes straight to the drawer when the user is already authenticated, or otherwise
 * launches the Creative SDK login. The login result returns through onActivityResult to an
 * AdobeAuthSessionHelper, which exists only in Preflight builds. The helper reports status to
 * _statusCallback: on login it clears pinned collections when the saved account id differs from
 * the current one and then navigates; on logout it clears stored accounts and the saved
 * publication.
 */
package com.cytaza.android2.preflightview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.PreferencesService;

import javax.inject.Inject;

/**
 * Responsible for handling the login process for Preflight.
 *
 */
public class PreflightLoginActivity extends DpsActivity {

    /**
     * Taken from the SDK's shared manager, so every instance sees the same authentication state.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    public AdobeAuthSessionHelper _authSessionHelper = null;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    PreferencesService _preferenceService;
    @Inject
    SettingsService _settingsService;
    @Inject
    BackdoorUtils _backdoorUtils;
    @Inject
    PreflightModel _preflightModel;
    @Inject
    PinManager _pinManager;

    /**
     * The Preflight Constructor.
     */
    public PreflightLoginActivity() {
        super();
        // Injection must come before the check below, which reads _settingsService.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Only non-production Preflight builds switch the IMS environment, and doing it in the
        // constructor sets it before any login can start.
        if (MainApplication.isPreflight() && !_settingsService.isProduction()) {
            // Set the IMS Environment
            AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            ims.setEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing the same flag as both value and mask turns translucent status on and leaves
        // other window flags unchanged.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_preflight_login);

        View t = findViewById(R.id.preflightlogin_learnmore);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link's URI comes from a string resource and is handed to the injected
                // handler.
                _externalIntentHandler.handleUri(Uri.parse(getResources().getString(R.string.preflogin_learnmore_uri)));
            }
        });

        t = findViewById(R.id.preflightlogin_signinbutton);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreflightSignInPressed();
            }
        });

        if (MainApplication.isPreflight()) {
            // The helper is built only in Preflight builds; otherwise it stays null and every
            // lifecycle forwarder below skips it.
            _authSessionHelper = new AdobeAuthSessionHelper(
                    _statusCallback);
            _authSessionHelper.onCreate(savedInstanceState);
        }
    }


    public void onPreflightSignInPressed() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in pressed");

        // An already authenticated user goes straight to the drawer screen without starting
        // another login.
        if (_uxAuthManager.isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
        } else {
            // The login result arrives in onActivityResult with request code 2002 and is passed on
            // to the helper there.
            _uxAuthManager.login(new AdobeAuthSessionLauncher.Builder()
                    .withActivity(this).withRequestCode(2002).build());
        }
    }


    /**
     * Field initialisers run before the constructor body and onCreate, so this callback already
     * exists when onCreate hands it to the helper.
     */
    public AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {

        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException authException) {
            if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedIn");
                // The saved id is only read in this class, never written; it serves solely for the
                // comparison below.
                String savedAccountID = _preferenceService.getString("PreflightAccountInfo");
                String currentAccountID = _uxAuthManager.getUserProfile().getAdobeID();

                // Check if account match. If not clear the pinned collections and goto drawer activity
                if (savedAccountID == null || !savedAccountID.equals(currentAccountID)) {
                    _pinManager.unpinAllCollections();
                }

                // Navigation follows every logged-in status, whether or not pins were cleared.
                PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);

            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedOut");
                // Clearing the saved publication keeps the drawer screen from jumping to a
                // previous user's publication after the next login.
                _preflightModel.clearAccounts();
                _preferenceService.setString("PreflightPublication", null);

            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed) {
                // Failed login and logout attempts are only logged, and no navigation happens.
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoginAttemptFailed");
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLogoutAttemptFailed");
            }

        }

    };


    // ---------------------------------------------------------------------
    // Lifecycle overrides
    // ---------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle forwarder checks for null because the helper exists only when onCreate
        // built it in a Preflight build.
        if (_authSessionHelper != null) {
            _authSessionHelper.onStart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (_authSessionHelper != null) {
            _authSessionHelper.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (_authSessionHelper != null) {
            _authSessionHelper.onResume();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (_authSessionHelper != null) {
            _authSessionHelper.onStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_authSessionHelper != null) {
            _authSessionHelper.onDestroy();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper receives the result before the superclass does; it is what turns the SDK
        // login result into a status for _statusCallback.
        if (_authSessionHelper != null) {
            _authSessionHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
