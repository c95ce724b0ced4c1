/*
 * Keeps the app's service endpoint map, fetching it from a configuration server and persisting it
 * to shared preferences named ConfigurationPrefs. getEndpoints fetches only when the in-memory map
 * is empty, and falls back to the stored copy if the fetch fails. refreshEndpoints issues the GET,
 * parses the body with ConfigurationParser and passes the result to setEndpoints, which replaces
 * the map and rewrites the preferences. getEndpoints, refreshEndpoints and setEndpoints are
 * synchronized on the instance; getCachedEndpoints is not.
 */
package com.cytaza.android2.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
class ConfigurationService {

    @Inject
    ConfigurationParser _configParser;

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    HttpUtils _httpUtils;

    /**
     * An empty map means nothing is loaded yet, so both getters use isEmpty as their load trigger.
     * setEndpoints later replaces this instance with the parsed HashMap.
     */
    private Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();

    @Inject
    public ConfigurationService() {
    }

    public synchronized Map<String, String> getEndpoints(String configurationUrl) throws IOException {
        if (_endpoints.isEmpty()) {
            try {
                refreshEndpoints(configurationUrl);
            } catch (IOException e) {
                // A failed fetch is swallowed only when the stored copy is non-empty.
                // getCachedEndpoints fills _endpoints as a side effect, so the return below then
                // yields the stored map.
                if (getCachedEndpoints().isEmpty()) {
                    throw e;
                }
            }
        }
        return _endpoints;
    }

    /**
     * Returns a non null map of service name->service end point url.
     * If no endpoints are currently cached, an empty map is returned.
     */
    public Map<String, String> getCachedEndpoints() {
        if (_endpoints.isEmpty()) {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
            // setEndpoints writes every entry with putString, so each stored value is a String, as
            // this cast expects.
            Map<String, String> restoredMap = (Map<String, String>)prefs.getAll();

            if (restoredMap != null && !restoredMap.isEmpty()) {
                _endpoints.putAll(restoredMap);
            }
        }
        return _endpoints;
    }

    /**
     * Retrieves the configuration endpoints synchronously.
     * Throws IOException in case of configuration retrieval failures.
     */
    public synchronized void refreshEndpoints(String sbConfigUrl) throws IOException {
        Response response = null;
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("role", "viewer"));

        // For a base URL B, the request goes to B/1? followed by the encoded role=viewer
        // parameter.
        Request.Builder requestBuilder = _httpUtils.createRequestBuilder()
                .url(sbConfigUrl + "/1?" + _httpUtils.encodeUrlParameters(queryParams))
                .get();

        response = _httpUtils.getHttpClient().newCall(requestBuilder.build()).execute();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");

        if (!response.isSuccessful()) {
            // The error body becomes the exception message, which lets getEndpoints fall back to
            // stored endpoints.
            throw new IOException(response.body().string());
        }

        //Parse response
        Map<String, String> endpoints = _configParser.parseViewerRoles(response.body().byteStream());

        setEndpoints (endpoints);
    }

    /**
     * Update the end points map in this class and in shared preferences.
     */
    private synchronized void setEndpoints(Map<String, String> endpoints) {
        // A map equal to the current one is neither replaced nor rewritten. An empty result throws
        // only when it differs from the current map; if both are empty, equals holds and nothing
        // happens.
        if (endpoints == null || !endpoints.equals(_endpoints)) {
            if (endpoints == null || endpoints.isEmpty()) {
                throw new IllegalArgumentException ("Endpoints shouldn't be null");
            }
            _endpoints = endpoints;
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first removes stored keys from the previous map that the new map lacks.
            editor.clear();
            Iterator<Entry<String, String>> iter = _endpoints.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();

                editor.putString(entry.getKey(), entry.getValue());
            }

            editor.apply();
        }
    }

}
