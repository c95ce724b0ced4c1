package com.cytaza.android2.utils;

import android.content.SharedPreferences;

import com.cytaza.android2.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A service to read from and write to the shared preferences store.
 */
@Singleton
public class PreferencesService {
    /**
     * Filled on the first getSharedPreferences call and reused afterwards.
     */
    private SharedPreferences _sharedPreferences = null;
    private SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    /**
     * Create the shared preferences object on demand.
     *
     * @return The shared preferences from the default shared preferences manager.
     */
    public SharedPreferences getSharedPreferences() {
        if (_sharedPreferences == null) {
            _sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }

        return _sharedPreferences;
    }

    /**
     * A convenience method writing a string value to a key.
     */
    public void setString(String key, String value) {
        // apply() updates memory at once and persists to disk asynchronously.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * A convenience method writing a boolean value to a key identified by an id resource.
     *
     * @param keyId The id of the string resource of the name of the key.
     * @param value The value to assign to the key.
     */
    public void setBoolean(int keyId, boolean value) {
        // keyId must be a string resource id, otherwise resource lookup throws.
        String key = MainApplication.getAppContext().getString(keyId);
        setBoolean(key, value);
    }

    public void setBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A convenience method reading a string value from a key.
     *
     * @return null if key not found
     */
    public String getString(String key) {
        // The contains check makes an absent key return null. A key holding a non-string value
        // still throws on getString.
        return getSharedPreferences().contains(key) ? getSharedPreferences().getString(key, null) : null;
    }

    /**
     * A convenience method reading a boolean value from a key identified by an id resource.
     *
     * @param keyId The id of the string which represents the key identifier.
     */
    public Boolean getBoolean(int keyId) {
        String key = MainApplication.getAppContext().getString(keyId);
        return getBoolean(key);
    }

    /**
     * A convenience method reading a boolean value from a key.
     * Returns null if the key doesn't exist.
     */
    public Boolean getBoolean(String key) {
        // Returns a boxed null for an absent key, so callers must check before unboxing. The false
        // default is never reached.
        return getSharedPreferences().contains(key) ? getSharedPreferences().getBoolean(key, false) : null;
    }

    /**
     * A convenience method reading a boolean value from a key providing that a default value will be returned
     *  when the key is not found in the shared preferences.
     *
     * @param key The shared preference key name
     * @param defaultValue The default value to return if the key is not found.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Unlike the single-argument overloads, this never returns null.
        return getSharedPreferences().getBoolean(key, defaultValue);
    }
}
