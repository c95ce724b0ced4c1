/*
 * Shows the signed-in user's settings screen, with a back arrow, the profile display name and a
 * sign-out entry. Sign-out asks for confirmation, and on OK it logs out through the auth manager
 * and unpins all collections. The logout observer is registered in onResume and removed in
 * onPause, and it finishes the screen when logout succeeds. The role, company and address rows are
 * hidden.
 */
package com.cytaza.android2.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;

import javax.inject.Inject;

public class PreflightProfileActivity extends DpsActivity {

    private TextView _titleTextView;

    private ImageView _profileAccountImageView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;

    private Toolbar _toolbar;
    private AlertDialog _logoutDialog;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    PinManager _pinManager;

    /**
     * Created in onCreate and registered only between onResume and onPause, so it hears logout
     * results only while the screen is in the foreground.
     */
    IAdobeAuthLogoutObserver _logoutClient = null;

    public PreflightProfileActivity() {
        // Fields are injected during construction, before onCreate, so _pinManager is ready by the
        // time the sign-out dialog can be used.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    private View _signOutTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parflight_profile);
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        _titleTextView = (TextView) findViewById(R.id.toolbar_title);
        _titleTextView.setText(R.string.setting);

        _toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        _toolbar.setNavigationContentDescription(R.string.drawer_open);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow acts the same as the system back key.
                onBackPressed();
            }
        });

        _profileAccountImageView = (ImageView) findViewById(R.id.preflight_profile_account_image);
        _profileNameTextView = (TextView) findViewById(R.id.preflight_profile_name);
        _roleNameTextView = (TextView) findViewById(R.id.preflight_profile_role_name);
        _companyNameTextView = (TextView) findViewById(R.id.preflight_profile_company_name);
        _addressTextView = (TextView) findViewById(R.id.preflight_profile_address);
        _signOutTextView = findViewById(R.id.preflight_sign_out_text);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        // The profile comes from the shared auth manager, and only its display name is used on
        // this screen.
        AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        _profileNameTextView.setText(profile.getDisplayName());

        // The role, company and address rows are hidden, leaving only the name and the sign-out
        // entry visible.
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);
        updateProfilePicture();

        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                // Finishing returns to whatever activity lies beneath this one in the task.
                finish();
            }

            @Override
            public void onError(AdobeAuthException e) {
                // Errors are only logged, so the screen stays open when logout fails.
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", e);
            }
        };
    }

    private void updateProfilePicture() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the observer is registered at most once
        // per foreground period.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");

        // The dialog is built on the first tap and reused on later taps.
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dpsv2_signout)
                    .setMessage(R.string.dpsv2_signout_msg)
                    .setNegativeButton(R.string.dpsv2_cancel, null)
                    .setPositiveButton(R.string.dpsv2_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout is started first and then every collection is unpinned. The
                            // screen itself closes only when the observer reports success.
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            _pinManager.unpinAllCollections();
                        }
                    })
                    .create();
            // The dialog's buttons exist only once it is shown, so their ids are set in the show
            // listener.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Give the dialog buttons fixed ids
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setId(R.id.dpsv2_logout_positive_button);
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setId(R.id.dpsv2_logout_negative_button);
                }
            });
        }

        // Prevents a second show while the dialog is already visible.
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }



}
