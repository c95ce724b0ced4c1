/*
 * Runs the preflight login, drawer and profile activities under Robolectric, each started with a
 * launcher intent. The first test signs out the shared auth manager and signs in through the login
 * screen against StandInServer. It then waits for the drawer's project list, opens a project and
 * signs out from the profile. The finally block logs out and stops the server, so later tests
 * start signed out. The second test checks that the drawer sends a signed-out user to login. texts
 * gathers the non-empty TextView texts depth first, and the list assertions compare that form.
 */
package com.cytaza.android2.preflightview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * The preflight screens, started as the launcher would start them, against the sign-in
 * stand-in and the stand-in permissions server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PreflightActivitiesTest {

    @Test
    public void loginListsThePermittedProjectsOpensOneAndTheProfileSignsOut() throws Exception {
        StandInServer.start();
        // The auth manager is shared across tests, so it is logged out first; otherwise the first
        // press would find an existing session.
        AdobeUXAuthManager auth = AdobeUXAuthManager.getSharedAuthManager();
        auth.logout();
        try {
            // isPreflight() is false, so no session helper hears the login: the first press signs
            // in through the sign-in stand-in, the second finds the session and opens the drawer.
            PreflightLoginActivity login = Robolectric.buildActivity(PreflightLoginActivity.class, launcher(PreflightLoginActivity.class)).setup().get();
            // This first press must leave the manager authenticated.
            login.findViewById(R.id.preflightlogin_signinbutton).performClick();
            assertTrue(auth.isAuthenticated());
            login.findViewById(R.id.preflightlogin_signinbutton).performClick();
            // The second press must start the drawer and finish the login activity.
            Intent drawerIntent = shadowOf(login).getNextStartedActivity();
            assertEquals(PreflightDrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
            assertTrue(login.isFinishing());

            // The permissions answer: "Reader Only" holds no producer permission and is dropped;
            // the admin account keeps its publication without one.
            PreflightDrawerActivity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class, drawerIntent).setup().get();
            // Polls up to 100 times, 100 ms each, until the project list shows any text.
            RecyclerView projects = (RecyclerView) drawer.findViewById(R.id.preflight_projects);
            for (int i = 0; i < 100 && texts(projects).isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            // The texts must match exactly and in order, so any change in the order or labels of
            // the projects fails this assertion.
            assertEquals("[Sample Master, Sample Publication, Admin Master, Admin Sample]", texts(projects).toString());
            RecyclerView side = (RecyclerView) drawer.findViewById(R.id.mczf_drawer_list);
            assertEquals("[Local user, Guide, Feedback, FAQ, Sign Out]", texts(side).toString());

            // Clicking the list's second child must start CollectionActivity and store "sample"
            // under PreflightPublication.
            projects.getChildAt(1).performClick();
            assertEquals(CollectionActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
            assertEquals("sample", MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class).getString("PreflightPublication"));

            // The first entry of the side list opens the profile, which must show the same "Local
            // user" name.
            side.getChildAt(0).performClick();
            Intent profileIntent = shadowOf(drawer).getNextStartedActivity();
            PreflightProfileActivity profile = Robolectric.buildActivity(PreflightProfileActivity.class, profileIntent).setup().get();
            assertEquals("Local user", ((TextView) profile.findViewById(R.id.preflight_profile_name)).getText().toString());
            // Sign-out opens an AlertDialog; its positive button confirms, and the looper is idled
            // so the sign-out runs before the checks.
            profile.findViewById(R.id.preflight_sign_out_text).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(auth.isAuthenticated());
            assertTrue(profile.isFinishing());
        } finally {
            auth.logout();
            StandInServer.stop();
        }
    }

    @Test
    public void drawerSendsASignedOutUserToLogin() {
        // No server is started here. The drawer, finding no session, must start login and finish
        // itself.
        AdobeUXAuthManager.getSharedAuthManager().logout();
        PreflightDrawerActivity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class, launcher(PreflightDrawerActivity.class)).setup().get();
        assertEquals(PreflightLoginActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(drawer.isFinishing());
    }

    private static Intent launcher(Class<?> activity) {
        // ACTION_MAIN with the launcher category and an explicit component in the test
        // application, so each activity is started as the launcher would start it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activity));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views with empty text are skipped, so unlabelled views do not add blank entries to the
        // compared lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
