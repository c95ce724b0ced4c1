/*
 * Holds the signed-in user's master accounts and their preflight publications, refreshes them from
 * the permissions endpoint of the auth server, and stores the result in the MasterAccount table.
 * The constructor injects its collaborators, creates the refresh signal and loads the accounts
 * saved earlier. refreshAccounts fetches, filters and saves a new list on the background executor,
 * then dispatches the current list through the signal. isPublicationViewPermitted answers from the
 * in-memory list, and showRevokeAccessPrompt keeps one no-permission dialog that leads back to the
 * drawer screen.
 */
package com.cytaza.android2.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.model.preflight.PreflightPublication;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.AmasParser;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreflightModel {

    @Inject
    BackgroundExecutor _executor;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    AmasParser _amasParser;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    PersistenceManager _persistenceManager;

    /**
     * This field is static so that a separate static-injection step can fill it. The constructor
     * reads it, so that step must have run before any model is built.
     */
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Null after clearAccounts, after a 404 or after a null parse result. It is written from the
     * background task in refreshAccounts and read by the getters and the permission check.
     */
    private List<MasterAccount> _accounts = null;
    /**
     * Lets only one refresh run at a time. It is set when refreshAccounts starts a request and
     * cleared as the last step of the background task.
     */
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;
    private AlertDialog _alertDialog = null;
    private Activity _alertDialogActivity = null;

    public PreflightModel() {
        // Must come first, because the next two lines use the factories that injection fills in.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _accountsListRefreshed = _signalFactory.createSignal();
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    /**
     * Gets an event that is dispatched when the account list refreshes.
     */
    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    /**
     * Gets the list of accounts
     */
    public List<MasterAccount> getAccounts() {
        return _accounts;
    }

    /**
     * Call this once the user is authenticated to fetch back their AMAS permissions. Once the request is made, an event
     * will be dispatched.
     */
    public void refreshAccounts() {
        // Only one call at a time
        if (_hasCalledForAmasPermission.compareAndSet(false, true)) {

            // Get the Identity Manangement service token
            AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            // The token is read on the calling thread and captured as final, so the background
            // task sends the token that was current when refreshAccounts was called.
            final String token = ims.getAccessToken();
            // Background the request
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request goes to the "/permissions" path under the configured auth
                        // endpoint, with the token as a Bearer authorization header.
                        Request request = _httpUtils.createRequestBuilder()
                                .url(_settingsService.getAuthEndpoint() + "/permissions")
                                .addHeader("Authorization", "Bearer " + token)
                                .addHeader("x-dps-api-key", "YOUR_DPS_API_KEY")
                                .build();
                        Response response = _httpUtils.getHttpClient().newCall(request).execute();
                        try {
                        // Only a 404 clears the stored accounts. Any other unsuccessful code is
                        // logged and leaves the current list untouched.
                        if (response.isSuccessful()) {

                            // A null result from the parser skips the filtering but is still
                            // passed to setAccounts, which then clears both the table and the
                            // in-memory list.
                            ArrayList<MasterAccount> accounts = _amasParser.parsePermissionResponse(response.body().byteStream());
                            if (accounts != null) {
                                for (MasterAccount account : accounts) {
                                    List<PreflightPublication> publications = account.getPublications();
                                    // Publications are sorted in place by their natural order
                                    // before filtering, so the ones that are kept stay in sorted
                                    // order.
                                    Collections.sort(publications);
                                    // Accounts with master_admin keep every publication. In other
                                    // accounts, a publication survives only if it holds at least
                                    // one of the nine producer permissions. For example, a
                                    // publication whose only permission is producer_preview is
                                    // kept, and one with an empty permission list is removed.
                                    if (!account.getPermissions().contains("master_admin")) {
                                        List<String> grantingPermissions = Arrays.asList("producer_content_add", "producer_content_delete",
                                                "producer_content_view", "producer_content_publish", "producer_preview",
                                                "producer_layout_add", "producer_layout_delete", "producer_layout_view",
                                                "producer_layout_publish");
                                        // Removal goes through the iterator so the list can be
                                        // changed while it is being walked.
                                        Iterator<PreflightPublication> it = publications.iterator();
                                        while (it.hasNext()) {
                                            PreflightPublication publication = it.next();
                                            if (Collections.disjoint(publication.getPermissions(), grantingPermissions)) {
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            setAccounts(accounts);

                        } else {
                            if (response.code() == 404) {
                                setAccounts(null);
                            }
                            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", response.code());
                        }
                        } finally {
                            // Closed in finally, so the body is released whether parsing returns
                            // normally or throws.
                            response.body().close();
                        }
                    }
                    catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                    }
                    // Runs after a success, an error response or an IOException, so listeners get
                    // the current list. After a failed call other than a 404, that is the previous
                    // list.
                    _accountsListRefreshed.dispatch(_accounts);
                    _hasCalledForAmasPermission.set(false);
                }

            });
        }
    }

    /*
     * Returns true if the publication is viewable
     */
    public boolean isPublicationViewPermitted(String publicationId) {
        // Returns false for a null id and when no accounts are loaded. Otherwise it scans every
        // publication of every account, so a match in any account grants access. Only publications
        // kept by the filtering in refreshAccounts can match, unless the list was loaded at
        // construction.
        if (publicationId != null && _accounts != null && !_accounts.isEmpty()) {
            for (MasterAccount account : _accounts) {
                for (PreflightPublication publication : account.getPublications()) {
                    if (publication.getId().equals(publicationId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Shows the revoked access prompt.
     */
    public void showRevokeAccessPrompt(final Activity activity) {
        // The dialog is built for the activity passed in, and its OK action navigates from that
        // activity. Later calls from the same activity only reshow it if it is hidden.
        if (_alertDialog == null || _alertDialogActivity != activity) {
            // The activity is remembered so that a call from a different activity builds a new
            // dialog for that activity.
            _alertDialogActivity = activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.preflight_no_permissions));
            builder.setMessage(activity.getResources().getString(R.string.preflight_no_permissions_message));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clearing both fields makes the next call build a fresh dialog instead of
                    // reshowing this one.
                    _alertDialog = null;
                    _alertDialogActivity = null;
                    PreflightNavigator.goToDrawerActivity(activity);
                }
            });
            // Not cancelable, so the only way out is OK, which moves to the drawer screen.
            builder.setCancelable(false);
            // show() builds and displays the dialog in one step. The returned reference is kept so
            // later calls can reshow it.
            _alertDialog = builder.show();
        }
        else if (!_alertDialog.isShowing()) {
            _alertDialog.show();
        }
    }

    /**
     * Removes the accounts from memory and from the table. No signal is dispatched.
     */
    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * Sets the accounts to the preflight model and perists it
     */
    private void setAccounts(List<MasterAccount> accounts){
        try {
            // The table is cleared only when it exists. A SQLException is logged, and the new
            // accounts are still saved and kept in memory.
            if (MasterAccount.getDao().isTableExists()){
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }

        // Persist the MasterAccount objects
        if (accounts != null) {
            for(MasterAccount account : accounts){
                // The table clearing above is started before any of these saves, so the old rows
                // are not meant to mix with the new list.
                account.backgroundPersist();
            }
        }
        // Assigned last, so readers see the new list only after the table work has been started. A
        // null argument leaves the model with no accounts.
        _accounts = accounts;
    }
}
