/*
 * Checks the action calls that the app records through the Analytics class during SettingsActivity
 * lifecycles, the opt-in dialog and article navigation. The app hands events to live
 * HandlerThreads named AnalyticsEventHandler, so each test idles their loopers with handled()
 * before it reads the recorded calls. actions() reduces the recorded list to the names of calls of
 * kind action. The recorded list is static, so tests that count calls clear it first.
 */
package com.cytaza.android2.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.NavigationJobsTest;
import com.cytaza.android2.library.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * Analytics events and consent: what the app hands to the analytics SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = FreshMainApplication.class)
public class AnalyticsAppEventsTest {

    @Test
    public void appStartupOnceAndBackgroundWhenTheLastActivityStops() {
        Analytics.clearRecordedCalls();
        // setup() runs create, start and resume, which gives one AppStartup once the analytics
        // thread has run.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        handled();
        assertEquals("[AppStartup]", actions().toString());
        assertEquals("sample", Analytics.getRecordedCalls().get(0).data.get("dps.app.pubId"));

        // Pausing alone sends nothing; only stopping the last activity sends AppSentToBackground.
        screen.pause();
        handled();
        assertEquals("[AppStartup]", actions().toString());
        screen.stop();
        handled();
        assertEquals("[AppStartup, AppSentToBackground]", actions().toString());
        // Coming back after a background counts as a new start, so a second AppStartup follows.
        screen.start().resume();
        handled();
        assertEquals("[AppStartup, AppSentToBackground, AppStartup]", actions().toString());
    }

    @Test
    public void theOptInAnswerHoldsForTheNextStart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AnalyticsTracker tracker = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
        tracker.showEnableUsageTrackerPrompt(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work first; handled() then lets the analytics thread apply
        // the answer.
        shadowOf(Looper.getMainLooper()).idle();
        handled();
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, Config.getPrivacyStatus());
        assertTrue(!tracker.isOptInDialogRequired());

        // A new process's tracker, as the main screen's resume calls it, keeps the stored answer.
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
        // A new tracker, not the graph's instance, so only what was stored can carry the earlier
        // answer over.
        AnalyticsTracker next = new AnalyticsTracker();
        MainApplication.getApplication().getApplicationGraph().inject(next);
        // With a null status the tracker is given no answer; the asserts below check that it took
        // the stored opt-in.
        next.setPrivacyStatus(null);
        handled();
        assertTrue(next.isOptedIn());
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, Config.getPrivacyStatus());
    }

    /** Opening an article from its card records its click and its view, under the events' own names. */
    @Test
    public void openingAnArticleRecordsArticleClickAndArticleView() throws Exception {
        StandInServer.start();
        try {
            View screen = NavigationJobsTest.launch().getWindow().getDecorView();
            // Cleared after launch, so only the events from the click are looked for.
            Analytics.clearRecordedCalls();
            NavigationJobsTest.card(screen, "Welcome").performClick();
            NavigationJobsTest.waitFor("no ArticleView", () -> actions().contains("ArticleView"));
            // The list is the failure message, so a miss shows which actions were recorded.
            assertTrue(actions().toString(), actions().contains("ArticleClick"));
        } finally {
            StandInServer.stop();
        }
    }

    /** The screens hand their events to the analytics thread: while it is held, none reaches the SDK. */
    @Test
    public void eventsReachTheSdkOnTheAnalyticsThread() {
        Analytics.clearRecordedCalls();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        handled();
        final CountDownLatch held = new CountDownLatch(1);
        // Parks each analytics thread on the latch; events posted after this runnable queue behind
        // it.
        for (HandlerThread thread : analyticsThreads()) {
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override public void run() {
                    try {
                        held.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        // This stop would send AppSentToBackground, but the event waits in the blocked queue, so
        // the list still holds only the startup.
        screen.pause().stop();
        assertEquals("[AppStartup]", actions().toString());
        // Releasing the latch lets the queued event run, and handled() waits for it.
        held.countDown();
        handled();
        assertEquals("[AppStartup, AppSentToBackground]", actions().toString());
    }

    /** Waits until the analytics handler threads have handled the events sent so far. */
    public static void handled() {
        // With no live analytics thread the loop does nothing and returns at once.
        for (HandlerThread thread : analyticsThreads()) {
            shadowOf(thread.getLooper()).idle();
        }
    }

    private static List<HandlerThread> analyticsThreads() {
        List<HandlerThread> threads = new ArrayList<HandlerThread>();
        // Every live thread is scanned, so each HandlerThread with that name is returned, not just
        // the first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "AnalyticsEventHandler".equals(thread.getName()) && thread.isAlive()) {
                threads.add((HandlerThread) thread);
            }
        }
        return threads;
    }

    private static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Analytics.Call call : Analytics.getRecordedCalls()) {
            // Calls of other kinds, such as the media ones, are left out.
            if ("action".equals(call.kind)) {
                actions.add(call.name);
            }
        }
        return actions;
    }
}
