/*
 * Reads the settings bundled with the app through a plain Robolectric application context, and
 * checks the configuration endpoint, project id and marketplace they hold.
 */
package com.cytaza.android2.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalSettingsReaderTest {

    @Test
    public void readsTheBundledSettingsThroughTheirRawId() {
        Map<String, Object> settings = new LocalSettingsReader(RuntimeEnvironment.getApplication()).getSettings();

        String configurationService = (String) settings.get("Endpoints/ConfigurationService");
        // Only the scheme, loopback host and colon are checked, so any port passes; the value
        // itself is the failure message.
        assertTrue(configurationService, configurationService.startsWith("http://127.0.0.1:"));
        assertEquals("sample", settings.get("ProjectId"));
        assertEquals("GooglePlay", settings.get("Marketplace"));
    }
}
