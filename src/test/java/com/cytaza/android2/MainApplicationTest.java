/*
 * Starts the application through FreshMainApplication, so statics left by earlier tests are
 * cleared, then checks that it registers itself as the static application, that its object graph
 * hands back one shared instance of each listed service, and that startup's background work fills
 * the settings' cached delivery endpoint within ten seconds.
 */
package com.cytaza.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.cytaza.android2.analytics.AnalyticsAppEvents;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.persistence.UpgradeHelper;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.WithStandInServer;

/** The application's start, against the stand-in configuration server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class MainApplicationTest extends WithStandInServer {

    @Test
    public void startBuildsTheGraphAndFetchesTheDeliveryEndpoint() throws Exception {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(application, MainApplication.getApplication());
        ObjectGraph graph = application.getApplicationGraph();
        for (Class<?> type : new Class<?>[] { EntityFactory.class, SettingsService.class, BackgroundExecutor.class,
                UpgradeHelper.class, AnalyticsAppEvents.class }) {
            assertNotNull(type.getSimpleName(), graph.get(type));
            // Two lookups giving the same object shows the graph keeps one instance of each type
            // rather than building a new one per get.
            assertSame(type.getSimpleName(), graph.get(type), graph.get(type));
        }

        // onCreate's background fetch fills the endpoint cache from the configuration server.
        SettingsService settings = graph.get(SettingsService.class);
        // The fetch runs on another thread, so this polls every 20 ms for up to 10000 ms; on
        // timeout the loop ends and the assertion below fails on null.
        long end = System.currentTimeMillis() + 10000;
        while (settings.getCachedDeliveryEndpoint() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1:8765/delivery", settings.getCachedDeliveryEndpoint());
    }
}
