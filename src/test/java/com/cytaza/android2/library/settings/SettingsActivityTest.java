/*
 * Launches the main screen as a launcher would, polls until a "Settings" row appears in its
 * window, clicks it and checks that the started intent names SettingsActivity. The test then
 * builds SettingsActivity from that intent, reads the rows of its preference list, unchecks the
 * analytics box to opt out, and opens the privacy policy, checking both the browser intent and the
 * tracked click. Finally it resumes the main screen and checks that the opt-out still holds.
 * findText walks the view tree depth first to find the row. The local server runs only inside the
 * try block and is stopped in finally, even when an assertion fails.
 */
package com.cytaza.android2.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.MobilePrivacyStatus;
import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.analytics.AnalyticsAppEventsTest;
import com.cytaza.android2.collectionview.CollectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * The settings screen, opened from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class SettingsActivityTest {

    @Test
    public void drawerOpensSettingsWhoseAnalyticsCheckboxSetsTheOptIn() throws Exception {
        StandInServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
            // setup() takes the activity through create, start and resume, but the drawer's rows
            // may show up only later, hence the polling loop.
            ActivityController<CollectionActivity> main = Robolectric.buildActivity(CollectionActivity.class, launcher).setup();
            View settingsRow = null;
            // Up to 300 rounds, each sleeping 100 ms and advancing the main looper by 100 ms, so
            // about 30 seconds pass before giving up; each round searches the whole window again.
            for (int i = 0; i < 300 && settingsRow == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                settingsRow = findText(main.get().getWindow().getDecorView(), "Settings");
            }
            assertNotNull("no Settings row in the drawer", settingsRow);
            settingsRow.performClick();
            // Runs the work the click posted, so the start request is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records the intent but does not launch the activity, so the test builds
            // SettingsActivity itself below.
            Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
            // Main is paused and stopped as it would be when leaving it, so the later start and
            // resume run its return path.
            main.pause().stop();

            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
            // PreferenceFragment is placed in android.R.id.content and lays out its rows in
            // android.R.id.list.
            PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
            ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

            // Storage location, metered download and both backdoor lists are removed; the privacy
            // policy row stays because the settings name a URL.
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Preference row = (Preference) list.getAdapter().getItem(i);
                // Each entry is the title plus "=summary" when there is a summary, for example
                // "Version=2015.8.0".
                rows.add(row.getTitle() + (row.getSummary() == null ? "" : "=" + row.getSummary()));
            }
            assertEquals("[General, Send usage data, Privacy policy, About, Version=2015.8.0, Build=2015.8.0 (7309297)]", rows.toString());

            // The main screen opted in; the checkbox shows it, and unchecking it opts out, also
            // once the main screen resumes.
            CheckBoxPreference analytics = (CheckBoxPreference) list.getAdapter().getItem(1);
            assertTrue(analytics.isChecked());
            // Position 1 is the analytics checkbox; clicking it through the list toggles it as a
            // tap would.
            list.performItemClick(null, 1, 0);
            AnalyticsAppEventsTest.handled();
            assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, com.adobe.mobile.Config.getPrivacyStatus());

            // The privacy policy opens in the browser, and the click is tracked.
            Analytics.clearRecordedCalls();
            // Position 2 is the privacy policy row.
            list.performItemClick(null, 2, 0);
            AnalyticsAppEventsTest.handled();
            Intent browser = shadowOf(settings.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://127.0.0.1:8765/privacy", browser.getDataString());
            // The recorded calls were cleared at the start of this step, so the first one is this
            // click's.
            Analytics.Call click = Analytics.getRecordedCalls().get(0);
            assertEquals("URLClick", click.name);
            assertEquals("http://127.0.0.1:8765/privacy", click.data.get("dps.rich.url"));

            // Settings is torn down before main starts again, in the order of going back.
            settings.pause().stop().destroy();
            main.start().resume();
            AnalyticsAppEventsTest.handled();
            assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, com.adobe.mobile.Config.getPrivacyStatus());
        } finally {
            StandInServer.stop();
        }
    }

    /**
     * Depth first, it returns the first TextView whose text has the same characters as text,
     * checking a view before its children; it returns null when there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
