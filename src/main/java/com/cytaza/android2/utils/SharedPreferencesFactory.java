package com.cytaza.android2.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cytaza.android2.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory to generate shared preferences using the application context.
 */
@Singleton
public class SharedPreferencesFactory {
    /**
     * Stateless, so one shared instance suffices.
     */
    @Inject
    public SharedPreferencesFactory(){}

    /**
     *
     * @param preferencesName     A string value of the shared preferences file.
     * @param mode                An integer with values such as Context.MODE_PRIVATE.
     * @return                    SharedPreferences instance.
     */
    public SharedPreferences getSharedPreferences(String preferencesName, int mode) {
        // The application context must already be available. Android returns the same instance for
        // the same name within a process.
        return MainApplication.getAppContext().getSharedPreferences(preferencesName, mode);
    }

    /**
     * Generate the default shared preferences manager using the application context.
     *
     * @return Generate the default shared preferences manager using the application context.
     */
    public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
        // The store that PreferenceManager-based settings screens read and write.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

}
