/*
 * Talks to the remote entitlement service for one signed-in or anonymous device and keeps the
 * results in memory and on the device. Entitlements are kept in the Entitlement table and mirrored
 * in a map, the sign-in token and a re-register flag live in shared preferences, and offers and
 * the preview allowance live only in memory. Every request goes call → send → execute, with read
 * parsing JSON answers. Mutable state is guarded by _lock. Change signals are dispatched after the
 * lock is released.
 */
package com.cytaza.android2.entitlement;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.auth.AuthenticationProvider;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.purchasing.Receipt;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the entitlement service at SettingsService.getEntitlementEndpoint(), and the app's
 * AuthenticationProvider. Every request carries the query parameters projectId and deviceId, and
 * the header x-dps-auth-token once signed in; bodies and answers are JSON:
 * <ul>
 * <li>GET entitlements?productIds=a,b answers EntitlementDetailsResponse;</li>
 * <li>GET offers?productIds=a,b answers a list of Offer;</li>
 * <li>POST receipts (a Receipt) answers 2xx, or 4xx with an EntitlementResponse errorCode;</li>
 * <li>POST contentVisibility (the restricted collection map) answers ContentVisibilityResponse;</li>
 * <li>GET preview, and POST preview {"articleId"} to count a viewed article, answer ArticlePreviewResponse;</li>
 * <li>POST registerDevice {} after queueReregisterDevice;</li>
 * <li>sign-in: POST SignInWithCredentials through DirectEntitlementService (XML).</li>
 * </ul>
 * Only the service grants entitlements and previews: nothing is assumed when it cannot be reached.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    /**
     * Content type of every request body, and the value of the Accept header.
     */
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String AUTH_HEADER = "x-dps-auth-token";
    /**
     * Name of the shared preferences file that holds the sign-in token and the re-register flag,
     * opened in mode 0 by prefs().
     */
    private static final String PREFS = "EntitlementPrefs";
    private static final String PREF_TOKEN = "entitlementTicket";
    /**
     * Boolean set by queueReregisterDevice and cleared by send only after the service answers
     * registerDevice with a 2xx code.
     */
    private static final String PREF_REREGISTER = "reregisterDevice";

    @Inject
    SettingsService _settingsService;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    DirectEntitlementService _directEntitlementService;
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * Receives the product ids whose entitlement appeared, ended or was removed.
     */
    private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
    private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;
    /**
     * Fires when isAuthenticated flips, after sign-in from signed out or after logout from signed
     * in.
     */
    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
    /**
     * Unknown JSON properties are skipped, so fields the service adds do not make read throw.
     */
    private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Guards the fields below. Stored entitlements are loaded from the Entitlement table on first
     * use; _checkedProductIds are those the service answered without an entitlement.
     */
    private final Object _lock = new Object();
    /**
     * Null until entitlements() first loads it from the database; read and written only under
     * _lock.
     */
    private Map<String, Entitlement> _entitlements = null;
    private final Set<String> _checkedProductIds = new HashSet<String>();
    /**
     * One shared non-entitlement, created on first need and returned for every fully denied
     * product list.
     */
    private Entitlement _nonEntitlement = null;
    /**
     * Offers keyed by content element id. An element with no product ids maps to an empty list,
     * and an element never refreshed has no entry.
     */
    private final Map<String, List<Offer>> _offers = new HashMap<String, List<Offer>>();
    /**
     * Latest preview allowance, from the service or counted locally; null until the first
     * successful load.
     */
    private ArticlePreviewResponse _preview = null;
    /**
     * nextPeriodStart of the period whose metering toast was already shown; the MIN_VALUE start
     * differs from any period the service is likely to send, so the first enabled period shows the
     * toast.
     */
    private long _toastPeriod = Long.MIN_VALUE;

    @Inject
    public EntitlementService(SignalFactory signalFactory) {
        // Only the signals are built here, because the @Inject fields are set after the
        // constructor returns.
        _entitlementsChangedSignal = signalFactory.createSignal();
        _previewsDepletedSignal = signalFactory.createSignal();
        _changedSignal = signalFactory.createSignal();
    }

    // region Entitlements

    /**
     * The stored, unexpired entitlement for one of the product ids; else a non-entitlement if the
     * service has denied all of them; else null (unknown).
     */
    public Entitlement getExistingEntitlement(List<String> productIds) {
        // No products means unknown, never a denial.
        if (productIds == null || productIds.isEmpty()) {
            return null;
        }
        synchronized (_lock) {
            Map<String, Entitlement> stored = entitlements();
            for (String productId : productIds) {
                Entitlement entitlement = stored.get(productId);
                // An expired entitlement is skipped rather than removed, so a later product id in
                // the list can still match.
                if (entitlement != null && !entitlement.isExpired()) {
                    return entitlement;
                }
            }
            // All ids must have been denied: for [a, b] with only a denied, the result is null and
            // the caller should refresh.
            if (!_checkedProductIds.containsAll(productIds)) {
                return null;
            }
            if (_nonEntitlement == null) {
                _nonEntitlement = _entityFactory.createNonEntitlement();
            }
            return _nonEntitlement;
        }
    }

    /**
     * Asks the service for the entitlements of these products, stores what it grants, drops what
     * it no longer grants, and dispatches the product ids that changed. Also loads the preview
     * allowance when it is unknown or its period has ended.
     */
    public void refreshEntitlements(List<String> productIds) throws IOException {
        // A null or empty list skips the entitlement request, but the preview allowance is still
        // refreshed below.
        if (productIds != null && !productIds.isEmpty()) {
            // skipNulls drops null ids, so ["a", null, "b"] is sent as productIds=a,b.
            EntitlementDetailsResponse response = call("entitlements", null, EntitlementDetailsResponse.class,
                    "productIds", Joiner.on(',').skipNulls().join(productIds));
            // A missing list throws before the lock is taken, so stored entitlements are only
            // dropped when the service returned an actual list.
            if (response.entitlements == null) {
                throw new IOException("Entitlement service answered no entitlement list");
            }
            List<String> changed = new ArrayList<String>();
            synchronized (_lock) {
                Map<String, Entitlement> stored = entitlements();
                Set<String> granted = new HashSet<String>();
                for (EntitlementDescriptor descriptor : response.entitlements) {
                    // Descriptors without a product id or access ticket are ignored, so such
                    // products count as not granted in the loop below.
                    if (descriptor == null || descriptor.productId == null || descriptor.accessTicket == null) {
                        continue;
                    }
                    Entitlement entitlement = _entityFactory.createEntitlement(descriptor);
                    entitlement.persist();
                    granted.add(descriptor.productId);
                    // A granted product is no longer counted as denied.
                    _checkedProductIds.remove(descriptor.productId);
                    Entitlement old = stored.put(descriptor.productId, entitlement);
                    // Only a new or previously expired entitlement counts as a change; replacing a
                    // valid one with a renewed one dispatches nothing.
                    if (old == null || old.isExpired()) {
                        changed.add(descriptor.productId);
                    }
                }
                // Each requested id the service did not grant is removed from the table and map
                // and marked denied, even if nothing was stored for it.
                for (String productId : productIds) {
                    if (!granted.contains(productId)) {
                        Entitlement old = stored.remove(productId);
                        if (old != null) {
                            old.unpersist();
                            changed.add(productId);
                        }
                        _checkedProductIds.add(productId);
                    }
                }
            }
            // Dispatched outside the lock, so listeners that call back into this service do not
            // block on _lock.
            if (!changed.isEmpty()) {
                _entitlementsChangedSignal.dispatch(changed);
            }
        }
        refreshPreviewsIfStale();
    }

    /**
     * Sends a store receipt to the service, which checks it with the store. The entitlement
     * itself arrives with the next refreshEntitlements.
     */
    public void addReceipt(Receipt receipt) throws EntitlementException, IOException {
        if (receipt == null) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "No receipt");
        }
        Response response = send("receipts", receipt);
        // isSuccessful covers 2xx only; 5xx throws IOException, and any other code is read as a
        // refusal body.
        if (!response.isSuccessful()) {
            if (response.code() >= 500) {
                response.body().close();
                throw new IOException("Entitlement service answered " + response.code() + " to a receipt");
            }
            ViewerExceptionCode code = ViewerExceptionCode.INVALID_PURCHASE;
            try {
                // A null or unknown errorCode makes valueOf throw, which leaves INVALID_PURCHASE
                // as the reported code.
                code = ViewerExceptionCode.valueOf(read(response, EntitlementResponse.class).errorCode);
            } catch (Exception e) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Unreadable receipt refusal");
            }
            throw new EntitlementException(code, "Receipt refused for " + receipt.productId);
        }
        // Closing the unused body releases the connection.
        response.body().close();
    }

    /**
     * Forgets the products the service denied, so that they are asked for again.
     */
    public void clearNonEntitlements() {
        synchronized (_lock) {
            _checkedProductIds.clear();
        }
    }

    public Signal<List<String>> getEntitlementsChangedSignal() {
        return _entitlementsChangedSignal;
    }

    /**
     * Caller must hold _lock. A SQL failure is logged and leaves the map empty but non-null, so
     * the table is not read again in this process.
     */
    private Map<String, Entitlement> entitlements() {
        if (_entitlements == null) {
            _entitlements = new HashMap<String, Entitlement>();
            try {
                for (Entitlement entitlement : Entitlement.getDao().queryForAll()) {
                    _entitlements.put(entitlement.getProductId(), entitlement);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to load stored entitlements");
            }
        }
        return _entitlements;
    }

    // endregion

    // region Offers and content visibility

    public void refreshOffers(ContentElement<?> element) throws IOException {
        // Stored even when empty, so getExistingOffers can tell a refreshed element with no offers
        // (empty) from one never refreshed (null).
        List<Offer> offers = new ArrayList<Offer>();
        List<String> productIds = element.getProductIds();
        if (productIds != null && !productIds.isEmpty()) {
            offers.addAll(Arrays.asList(call("offers", null, Offer[].class, "productIds", Joiner.on(',').skipNulls().join(productIds))));
        }
        synchronized (_lock) {
            _offers.put(element.getId(), offers);
        }
    }

    public List<Offer> getExistingOffers(ContentElement element) {
        synchronized (_lock) {
            return _offers.get(element.getId());
        }
    }

    /**
     * The map is sent as the JSON POST body.
     */
    public ContentVisibilityResponse getContentVisibility(HashMap<String, String> restrictedCollectionMap) throws IOException {
        return call("contentVisibility", restrictedCollectionMap, ContentVisibilityResponse.class);
    }

    // endregion

    // region Metering

    /**
     * True for a METERED article that the current preview period still allows: one already
     * counted, or any while previews remain.
     */
    public boolean canPreview(Article article) {
        if (article == null || article.getAccessState() != AccessState.METERED) {
            return false;
        }
        ArticlePreviewResponse preview;
        synchronized (_lock) {
            preview = _preview;
        }
        // An article already counted stays viewable at zero remaining; for example consumed {x}
        // with remaining 0 allows x but no other article.
        return preview != null && preview.enabled
                && (preview.consumedPreviews.contains(article.getEntityId()) || preview.remainingPreviews > 0);
    }

    /**
     * Counts a viewed article with the service. If the service cannot be reached it is counted
     * here, so the allowance still shrinks.
     */
    public void registerArticleViewed(Article article) {
        String articleId = article.getEntityId();
        ArticlePreviewResponse preview;
        try {
            // The non-null body makes this a POST, which counts the article;
            // refreshPreviewsIfStale sends a GET without counting.
            preview = call("preview", Collections.singletonMap("articleId", articleId), ArticlePreviewResponse.class);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.METERING, e, "Preview of %s counted on the device only", articleId);
            preview = new ArticlePreviewResponse();
            synchronized (_lock) {
                // With no known allowance, or an article already counted, nothing changes and no
                // signal fires.
                if (_preview == null || _preview.consumedPreviews.contains(articleId)) {
                    return;
                }
                // A copy is built instead of editing _preview, so setPreview can compare old and
                // new for depletion.
                preview.enabled = _preview.enabled;
                preview.period = _preview.period;
                preview.threshold = _preview.threshold;
                preview.nextPeriodStart = _preview.nextPeriodStart;
                preview.consumedPreviews.addAll(_preview.consumedPreviews);
                preview.consumedPreviews.add(articleId);
                // Clamped at zero: remaining 3 becomes 2, and remaining 0 stays 0.
                preview.remainingPreviews = Math.max(0, _preview.remainingPreviews - 1);
            }
        }
        setPreview(preview);
    }

    public int getConsumedPreviews() {
        synchronized (_lock) {
            // Zero until an allowance is known.
            return _preview == null ? 0 : _preview.consumedPreviews.size();
        }
    }

    /**
     * True once per preview period, for the first metered article shown in it.
     */
    public boolean shouldShowMeteringToast() {
        synchronized (_lock) {
            // Comparing period starts limits the toast to one per period: a period starting at
            // 5000 returns true once, then false until nextPeriodStart changes.
            if (_preview == null || !_preview.enabled || _toastPeriod == _preview.nextPeriodStart) {
                return false;
            }
            _toastPeriod = _preview.nextPeriodStart;
            return true;
        }
    }

    /**
     * Dispatches true when the previews run out.
     */
    public Signal<Boolean> getPreviewsDepletedSignal() {
        return _previewsDepletedSignal;
    }

    private void refreshPreviewsIfStale() {
        synchronized (_lock) {
            // The lock is released before the network call, so other threads are not blocked while
            // it runs.
            if (_preview != null && !isStale(_preview)) {
                return;
            }
        }
        try {
            setPreview(call("preview", null, ArticlePreviewResponse.class));
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.METERING, e, "Unable to load the preview allowance");
        }
    }

    private void setPreview(ArticlePreviewResponse preview) {
        // A JSON answer without consumedPreviews gets an empty set, so contains and size never
        // meet null.
        if (preview.consumedPreviews == null) {
            preview.consumedPreviews = new HashSet<String>();
        }
        boolean depleted;
        synchronized (_lock) {
            // The signal fires only on the change into depletion: remaining 1 then 0 dispatches,
            // while 0 then 0 again does not.
            boolean wasDepleted = _preview != null && _preview.enabled && _preview.remainingPreviews <= 0;
            _preview = preview;
            depleted = preview.enabled && preview.remainingPreviews <= 0 && !wasDepleted;
        }
        if (depleted) {
            _previewsDepletedSignal.dispatch(true);
        }
    }

    private static boolean isStale(ArticlePreviewResponse preview) {
        // A nextPeriodStart of zero or less never goes stale. Otherwise the allowance is stale
        // from that instant on: start 1000 is stale at time 1000.
        return preview.nextPeriodStart > 0 && System.currentTimeMillis() >= preview.nextPeriodStart;
    }

    // endregion

    // region Authentication

    @Override
    public boolean isAuthenticated() {
        // Signed in means a token is stored in preferences.
        return getAuthToken() != null;
    }

    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public boolean isAuthenticationEnabled() {
        // Reads the cached endpoint, so this check makes no network request.
        return !Strings.isNullOrEmpty(cachedEndpoint());
    }

    /**
     * Signs in with the sign-in service. Refused or missing credentials throw INVALID_CREDENTIALS;
     * an unreachable or failing service throws a temporary error.
     */
    @Override
    public boolean authenticate(String user, String pass, String domain) throws Exception {
        if (Strings.isNullOrEmpty(user) || Strings.isNullOrEmpty(pass)) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Missing credentials");
        }
        DirectEntitlementResponse response;
        try {
            // endpoint() throws IOException when no endpoint is configured, so that case is also
            // reported as NETWORK_UNAVAILABLE.
            response = _directEntitlementService.getToken(endpoint(), user, pass, _settingsService.getProjectId());
        } catch (IOException e) {
            throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Sign-in service unreachable: " + e.getMessage(), true);
        }
        // The final true argument marks these errors as temporary, unlike the credential refusals
        // below.
        if (response.httpResponseCode >= 500) {
            throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Sign-in service failed", true);
        }
        // Any non-success code below 500, or a success without a token, is treated as refused
        // credentials.
        if (!HttpUtils.isHttpSuccessful(response.httpResponseCode) || Strings.isNullOrEmpty(response.token)) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Sign-in refused: " + response.errorCode);
        }
        // Read before the token is saved, so a second sign-in while signed in stores the new token
        // without dispatching a change.
        boolean wasAuthenticated = isAuthenticated();
        prefs().edit().putString(PREF_TOKEN, response.token).apply();
        // Products denied under the previous session are asked for again with the new token.
        clearNonEntitlements();
        if (!wasAuthenticated) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", false, true, null));
        }
        return true;
    }

    /**
     * Forgets the session and every entitlement held on the device; the next refresh asks the
     * service again for this device alone.
     */
    @Override
    public void logout() {
        boolean wasAuthenticated = isAuthenticated();
        List<String> removed;
        synchronized (_lock) {
            // The token, entitlement map and denial set are cleared under one lock, so a
            // concurrent lookup sees all or none of them cleared.
            prefs().edit().remove(PREF_TOKEN).apply();
            // entitlements() loads the map first, so table rows never loaded into memory are
            // unpersisted too.
            removed = new ArrayList<String>(entitlements().keySet());
            for (Entitlement entitlement : _entitlements.values()) {
                entitlement.unpersist();
            }
            _entitlements.clear();
            _checkedProductIds.clear();
        }
        // Every removed product id is dispatched, expired ones included.
        if (!removed.isEmpty()) {
            _entitlementsChangedSignal.dispatch(removed);
        }
        if (wasAuthenticated) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", true, false, null));
        }
    }

    public String getForgotPasswordUrl() {
        return serviceUrl("forgotPassword");
    }

    public String getCreateAccountUrl() {
        return serviceUrl("createAccount");
    }

    /**
     * Registers the device with the service again before its next request.
     */
    public void queueReregisterDevice() {
        prefs().edit().putBoolean(PREF_REREGISTER, true).apply();
    }

    private String getAuthToken() {
        return prefs().getString(PREF_TOKEN, null);
    }

    private String serviceUrl(String path) {
        String endpoint = cachedEndpoint();
        // Null when no endpoint is cached, e.g. before the configuration has been fetched.
        return Strings.isNullOrEmpty(endpoint) ? null : endpoint + "/" + path;
    }

    /**
     * The entitlement endpoint as last fetched (saved by the configuration service), read without
     * a network request, for callers on the UI thread.
     */
    private String cachedEndpoint() {
        // Reads key "entitlement" from the ConfigurationPrefs file without a network request.
        return _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", 0).getString("entitlement", null);
    }

    private SharedPreferences prefs() {
        return _sharedPreferencesFactory.getSharedPreferences(PREFS, 0);
    }

    // endregion

    // region Requests

    private String endpoint() throws IOException {
        // Unlike cachedEndpoint, this goes through SettingsService and throws when the endpoint is
        // empty.
        String endpoint = _settingsService.getEntitlementEndpoint();
        if (Strings.isNullOrEmpty(endpoint)) {
            throw new IOException("No entitlement endpoint configured");
        }
        return endpoint;
    }

    private <T> T call(String path, Object body, Class<T> type, String... query) throws IOException {
        Response response = send(path, body, query);
        if (!response.isSuccessful()) {
            // Closing the body frees the connection before the failure is thrown.
            response.body().close();
            throw new IOException("Entitlement service answered " + response.code() + " to " + path);
        }
        return read(response, type);
    }

    private Response send(String path, Object body, String... query) throws IOException {
        String endpoint = endpoint();
        // While the flag is set, every request first posts registerDevice with body {}; a failure
        // is only logged and the real request still runs.
        if (prefs().getBoolean(PREF_REREGISTER, false)) {
            try {
                Response response = execute(endpoint, "registerDevice", Collections.emptyMap());
                response.body().close();
                if (response.isSuccessful()) {
                    prefs().edit().remove(PREF_REREGISTER).apply();
                }
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Device re-registration failed; it stays queued");
            }
        }
        return execute(endpoint, path, body, query);
    }

    private Response execute(String endpoint, String path, Object body, String... query) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("projectId", _settingsService.getProjectId()));
        params.add(new BasicNameValuePair("deviceId", _analyticsTracker.getDeviceId()));
        // Query arguments come in name/value pairs; ("productIds", "a,b") adds one parameter, and
        // an odd trailing name is ignored.
        for (int i = 0; i + 1 < query.length; i += 2) {
            params.add(new BasicNameValuePair(query[i], query[i + 1]));
        }
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(endpoint + "/" + path + "?" + _httpUtils.encodeUrlParameters(params))
                .addHeader("Accept", JSON.toString());
        // The token is read on each request, so sign-in and logout take effect on the next call.
        String token = getAuthToken();
        if (token != null) {
            builder.addHeader(AUTH_HEADER, token);
        }
        // A null body leaves the builder's default GET; any other body is serialised to JSON and
        // POSTed.
        if (body != null) {
            builder.post(RequestBody.create(JSON, _mapper.writeValueAsBytes(body)));
        }
        // Runs synchronously on the calling thread, so callers must not be on the UI thread.
        return _httpUtils.getHttpClient().newCall(builder.build()).execute();
    }

    private <T> T read(Response response, Class<T> type) throws IOException {
        InputStream in = response.body().byteStream();
        // The stream is closed even when parsing fails, releasing the connection.
        try {
            return _mapper.readValue(in, type);
        } finally {
            in.close();
        }
    }

    // endregion
}
