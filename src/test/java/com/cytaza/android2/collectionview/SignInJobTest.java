package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.utils.DatabaseUtils;

import java.io.File;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/**
 * Sign in from the drawer's sign-in row (stubs/content/entitlement/users.properties), errors,
 * sign out; after a restricted collection was met, both reopen the top-level content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class SignInJobTest extends WithStandInServer {

    static void signIn(final DialogFragment dialog, String user, String password) {
        ((EditText) dialog.getDialog().findViewById(R.id.authentication_et_userid)).setText(user);
        ((EditText) dialog.getDialog().findViewById(R.id.authentication_et_password)).setText(password);
        dialog.getDialog().findViewById(R.id.authentication_btn_sign_in).performClick();
    }

    /** The drawer's sign-in row, tapped when it reads Sign In; the sign-in dialog it opens, or null after a sign-out. */
    private static DialogFragment tapSignInRow(final CollectionActivity activity, final TextView signInRow) throws Exception {
        final boolean signedIn = "Sign Out".contentEquals(signInRow.getText());
        signInRow.performClick();
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return signedIn ? "Sign In".contentEquals(signInRow.getText()) : activity.getFragmentManager().findFragmentByTag("AuthDialog") != null;
            }
        });
        return signedIn ? null : (DialogFragment) activity.getFragmentManager().findFragmentByTag("AuthDialog");
    }

    /** Waits for the sign-in or sign-out to show in the row. */
    private static void waitForRow(final TextView signInRow, final String text) throws Exception {
        NavigationJobsTest.waitFor(text + " <> " + signInRow.getText(), new Callable<Boolean>() {
            @Override public Boolean call() {
                return text.contentEquals(signInRow.getText());
            }
        });
    }

    /** The screen the program started last, since the previous call, or null. */
    private static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The screen that the program starts next, once it is started. */
    private static CollectionActivity nextScreen() throws Exception {
        final Intent[] intent = new Intent[1];
        NavigationJobsTest.waitFor("no screen started", new Callable<Boolean>() {
            @Override public Boolean call() {
                intent[0] = intent[0] != null ? intent[0] : started();
                return intent[0] != null;
            }
        });
        return Robolectric.buildActivity(CollectionActivity.class, intent[0]).setup().get();
    }

    private static String error(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.authentication_tv_error)).getText().toString();
    }

    @Test
    public void signInFromTheDrawerRejectsEmptyAndWrongCredentialsThenSignsInAndOut() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        List<TextView> rows = NavigationJobsTest.openDrawer(activity);
        final TextView signInRow = rows.get(3);
        assertEquals("Sign In", signInRow.getText().toString());
        final DialogFragment dialog = tapSignInRow(activity, signInRow);

        signIn(dialog, "", "");
        assertEquals(activity.getString(R.string.authentication_error_user_empty), error(dialog));
        signIn(dialog, "reader@example.com", "");
        assertEquals(activity.getString(R.string.authentication_error_password_empty), error(dialog));

        signIn(dialog, "reader@example.com", "wrong");
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return error(dialog).length() > 0;
            }
        });
        assertEquals(activity.getString(R.string.authentication_failure), error(dialog));

        final AuthenticationModel model = MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class);
        started();
        signIn(dialog, "reader@example.com", "reader");
        // The dialog closes in the runnable that would start a screen.
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("AuthDialog") == null
                        && "Sign Out".contentEquals(signInRow.getText());
            }
        });
        assertTrue(model.isSignedIn());
        // No restricted collection was met: the screen stays where it was.
        assertNull(started());

        tapSignInRow(activity, signInRow);
        assertFalse(model.isSignedIn());
    }

    /**
     * With a restricted collection met (Extras, given a restricted map by this test's data), a
     * sign-in reopens the top-level content and marks the collection for a forced update, whose
     * next check asks the visibility again; a sign-out then does the same.
     */
    @Test
    public void afterARestrictedCollectionSignInAndSignOutReopenTheTopLevelAndForceItsUpdate() throws Exception {
        StandInServer.publishUpdate(new File("src/test/data/restricted").getAbsolutePath());
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        NavigationJobsTest.card(screen, "Extras").performClick();
        NavigationJobsTest.waitFor("the restricted article is not hidden", new Callable<Boolean>() {
            @Override public Boolean call() {
                return NavigationJobsTest.card(screen, "First preview") != null && NavigationJobsTest.card(screen, "Members only") == null;
            }
        });
        final List<UnversionedReference> restricted = new DatabaseUtils().getAllUnversionedReferenceCollectionWithHash();
        assertEquals(1, restricted.size());
        assertFalse(restricted.get(0).shouldForceAutoUpdate());
        // Refreshed, its visibility is known for a while: until then only a forced check asks it again.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        NavigationJobsTest.waitFor("no visibility expiry", new Callable<Boolean>() {
            @Override public Boolean call() {
                return restricted.get(0).getVisibilityExpireTimestamp() > System.currentTimeMillis();
            }
        });

        started();
        TextView signInRow = NavigationJobsTest.openDrawer(activity).get(3);
        signIn(tapSignInRow(activity, signInRow), "reader@example.com", "reader");
        waitForRow(signInRow, "Sign Out");
        final CollectionActivity reopened = nextScreen();
        assertTrue(restricted.get(0).shouldForceAutoUpdate());
        NavigationJobsTest.waitForTitle(reopened, "Sample Publication");

        // Opened again and refreshed, the collection's forced update check asks its visibility
        // again, which a sign-out needs to mark it again.
        NavigationJobsTest.card(reopened.getWindow().getDecorView(), "Extras").performClick();
        NavigationJobsTest.waitForTitle(reopened, "Extras");
        shadowOf(reopened).clickMenuItem(R.id.action_refresh);
        NavigationJobsTest.waitFor("no forced update check", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !restricted.get(0).shouldForceAutoUpdate();
            }
        });

        signInRow = NavigationJobsTest.openDrawer(reopened).get(3);
        tapSignInRow(reopened, signInRow);
        CollectionActivity reopenedAgain = nextScreen();
        assertTrue(restricted.get(0).shouldForceAutoUpdate());
        NavigationJobsTest.waitForTitle(reopenedAgain, "Sample Publication");
    }
}
