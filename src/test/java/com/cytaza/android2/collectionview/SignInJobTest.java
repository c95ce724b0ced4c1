package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.auth.AuthenticationModel;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WithStandInServer;

/** J13: sign in from the drawer's sign-in row (stubs/content/entitlement/users.properties), errors, sign out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class SignInJobTest extends WithStandInServer {

    static void signIn(final DialogFragment dialog, String user, String password) {
        ((EditText) dialog.getDialog().findViewById(R.id.authentication_et_userid)).setText(user);
        ((EditText) dialog.getDialog().findViewById(R.id.authentication_et_password)).setText(password);
        dialog.getDialog().findViewById(R.id.authentication_btn_sign_in).performClick();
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
        signInRow.performClick();
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("AuthDialog") != null;
            }
        });
        final DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AuthDialog");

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
        signIn(dialog, "reader@example.com", "reader");
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("AuthDialog") == null
                        && "Sign Out".contentEquals(signInRow.getText());
            }
        });
        assertTrue(model.isSignedIn());

        signInRow.performClick();
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Sign In".contentEquals(signInRow.getText());
            }
        });
        assertFalse(model.isSignedIn());
    }
}
