/*
 * Holds the app's configuration, read once from local settings, and exposes typed lookups and
 * endpoint URLs. Endpoints come from ConfigurationService, keyed by the URL stored under the
 * "Endpoints/ConfigurationService" setting. Construction queues a background endpoint fetch and
 * listens for network changes, so the fetch is retried until one succeeds, after which the
 * listener is removed. Preview mode is computed lazily, cached for the object's lifetime, and
 * passed to HttpUtils during construction.
 */
package com.cytaza.android2.configuration;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.model.enums.Marketplace;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {

    private LocalSettingsReader _localSettingsReader;
    private BackgroundExecutor _backgroundExecutor;
    private NetworkUtils _networkUtils;
    private ConfigurationService _configurationService;
    /**
     * Loaded once in the constructor. getString casts each value to String, so the typed getters
     * only work for values stored as strings.
     */
    private Map<String, Object> _settings;
    private HttpUtils _httpUtils;
    private PreferencesService _preferencesService;
    /**
     * A null value means preview mode is not yet computed. isPreview fills it on first use, and it
     * never changes afterwards.
     */
    private Boolean _isPreview = null;

    @Inject
    public SettingsService(LocalSettingsReader localSettingsReader, BackgroundExecutor backgroundExecutor,
    		NetworkUtils networkUtils, BackdoorUtils backdoorUtils, ConfigurationService configurationService,
            HttpUtils httpUtils, PreferencesService preferencesService) {
        this._localSettingsReader = localSettingsReader;
        this._configurationService = configurationService;
        this._networkUtils = networkUtils;
        this._backgroundExecutor = backgroundExecutor;
        this._httpUtils = httpUtils;
        this._preferencesService = preferencesService;
        
        // The settings must be loaded before the refresh task runs and before isPreview is called,
        // because both read from this map.
        this._settings = this._localSettingsReader.getSettings();
        // The field initializers for the handler and the runnable run before this constructor
        // body, so neither is null here. The handler is added before the refresh is queued;
        // otherwise a fast successful refresh could try to remove it before it was added, leaving
        // it registered for good.
        this._networkUtils.getNetworkChangedSignal().add(this._networkChangeHandler);
        this._backgroundExecutor.execute(this._refreshEndpointsRunnable);
        this._httpUtils.setIsPreview(this.isPreview());
    }

    public String getString(String key) {
        // Returns null for a missing key. A non-String value throws ClassCastException.
        return (String) this._settings.get(key);
    }

    public Integer getInteger(String key) {
        String value = this.getString(key);
        Integer result = null;
        if (value!=null) {
            // Ints.tryParse returns null for text that is not a number or is outside the int
            // range. For example, "12" gives 12, while "12a" and "3000000000" give null.
            result = Ints.tryParse(value);
        }
        return result;
    }

    public Long getLong(String key)
    {
        String value = this.getString(key);
        Long result = null;
        if (value!=null) {
            // Longs.tryParse likewise returns null for text that is not a number or is outside the
            // long range.
            result = Longs.tryParse(value);
        }
        return result;
    }

    public Boolean getBoolean(String key) {
        String value = this.getString(key);
        Boolean result = null;
        if (value!=null) {
            // Only "true" and "false" are recognised, in any letter case. Values such as "yes" or
            // "1" return null, the same as a missing key.
            if ("true".equalsIgnoreCase(value)) {
                result =true;
            } else if ("false".equalsIgnoreCase(value)) {
                result =false;
            }
        }
        return result;
    }

    public String getProjectId() {
        // In preflight mode the project id comes from stored preferences instead of the settings
        // map.
        return MainApplication.isPreflight() ? this._preferencesService.getString("PreflightPublication") : this.getString("ProjectId");
    }

    public String getDeliveryEndpoint() throws IOException {
        String edge = this.isPreview() ? "preview_edge" : "edge";
        // Looks up the endpoint map, which can throw IOException. A missing "edge" or
        // "preview_edge" entry makes this return null.
        return this._configurationService.getEndpoints(this.getString("Endpoints/ConfigurationService")).get(edge);
    }

    public String getCachedDeliveryEndpoint() {
        String edge = this.isPreview() ? "preview_edge" : "edge";
        // Reads the cached endpoint map instead, which declares no IOException.
        return this._configurationService.getCachedEndpoints().get(edge);
    }

    public String getEntitlementEndpoint() throws IOException {
        return this._configurationService.getEndpoints(this.getString("Endpoints/ConfigurationService")).get("entitlement");
    }

    public String getLoggingEndpoint() throws IOException {
        return this._configurationService.getEndpoints(this.getString("Endpoints/ConfigurationService")).get("logging");
    }

    public String getAuthEndpoint() throws IOException {
        return this._configurationService.getEndpoints(this.getString("Endpoints/ConfigurationService")).get("amas");
    }

    /**
     * @return true unless the configuration service URL points to a stage or jupiter environment
     */
    public boolean isProduction() {
        // Throws NullPointerException if the setting is absent. The check ignores case, so a URL
        // containing "Stage" makes isProduction return false.
        String configService = this.getString("Endpoints/ConfigurationService").toLowerCase();
        return !(configService.contains("stage") || configService.contains("jupiter"));
    }

    public String getPublicationHref() {
        // For example, project id "abc" gives "/publication/abc". A null id gives
        // "/publication/null".
        return "/publication/" + this.getProjectId();
    }

    private final Runnable _refreshEndpointsRunnable = new Runnable() {
        @Override
        public void run() {
            // When offline, nothing happens and the handler stays registered, so the next network
            // change queues another attempt.
            if (_networkUtils.isOnline()) {
                try {
                    // The returned map is discarded. What matters here is success, which
                    // unregisters the network handler and ends the retries.
                    _configurationService.getEndpoints(getString("Endpoints/ConfigurationService"));
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                } catch (IOException ex) {
                    // If there is a problem, do not clear the handler.
                }
            }
        }
    };

    private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            // Every network change, whether going online or offline, queues a refresh on the
            // background executor instead of fetching on the signal's dispatching thread.
            _backgroundExecutor.execute(_refreshEndpointsRunnable);
        }
    };

    /**
     * Creates a delivery URL given a relative path.
     */
    public String createDeliveryUrl(String relativePath) throws IOException {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }

        // Can throw IOException from the endpoint lookup. A missing endpoint is reported as an
        // exception, whereas the UI-thread variant returns null instead.
        String baseUrl = this.getDeliveryEndpoint();
        if (baseUrl == null) {
            throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
        }
        // No separator is added or removed between the base URL and the path.
        return baseUrl + relativePath;
    }

    /**
     * Variant that uses the cached delivery endpoint and doesn't throw IOException, so it can be
     * called on the UI Thread. Returns null if no delivery endpoint is cached.
     * @see SettingsService#createDeliveryUrl(String)
     */
    public String createDeliveryUrlOnUiThread(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }
        String baseUrl = this.getCachedDeliveryEndpoint();
        return (baseUrl == null) ? null: baseUrl + relativePath;
    }

    /**
     * Returns hrefs containing ":" unchanged. Hrefs starting with "/" are resolved against the
     * delivery endpoint, others against the directory of the baseUrl.
     */
    public String createDeliveryUrl(String baseUrl, String relativeHref) throws IOException {
        // Any href containing a colon, such as "http:" or "mailto:", is treated as absolute. A
        // null relativeHref throws NullPointerException.
        if (!relativeHref.contains(":")) {
            if (relativeHref.startsWith("/")) {
                relativeHref = this.createDeliveryUrl(relativeHref);
            } else {
                // Keeps the base URL up to and including its last slash, so a base ending in
                // "/a/b.html" with "c.png" gives ".../a/c.png". If the base has no slash,
                // lastIndexOf returns -1, the prefix is empty, and the href comes back unchanged.
                String baseUrlPath = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1);
                relativeHref = baseUrlPath + relativeHref;
            }
        }
        return relativeHref;
    }

    public Marketplace getMarketplace() {
        Marketplace result;
        try {
            final String aggregator = this.getString("Marketplace");
            // A missing Marketplace setting makes equals throw NullPointerException, which the
            // catch turns into NONE. The comparison is case-sensitive.
            if (aggregator.equals("GooglePlay")) {
                result = Marketplace.GOOGLE;
            } else {
                result = Marketplace.NONE;
            }
        } catch (Throwable t) {
            result = Marketplace.NONE;
        }
        return result;
    }

    public boolean isPreview() {
        if (this._isPreview == null) {
            // Preflight mode always means preview. Otherwise the ShowUnpublishedContent setting
            // decides, and a missing or non-boolean value counts as false.
            if (MainApplication.isPreflight()) {
                this._isPreview = true;
            } else {
                this._isPreview = this.getBoolean("ShowUnpublishedContent");
                if (this._isPreview == null) {
                    this._isPreview = false;
                }
            }
        }
        return this._isPreview;
    }

}
