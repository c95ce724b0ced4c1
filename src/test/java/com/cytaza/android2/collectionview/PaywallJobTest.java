/*
 * Reaches the paywall of the Members only article inside Extras and checks what it offers.
 * openPaywall walks from the launched card page into Extras and then into the article, waiting at
 * each step for the next view to appear; both tests build on it. One test buys the offer and
 * expects the billing-unavailable alert, with the entitlement still denied and the paywall still
 * shown. The other test signs in from the paywall and expects the paywall's sign-in button to go.
 * Every view search and wait uses NavigationJobsTest's static helpers.
 */
package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static com.cytaza.android2.collectionview.NavigationJobsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.paywall.OfferItemView;
import com.cytaza.android2.collectionview.paywall.PaywallView;
import com.cytaza.android2.entitlement.EntitlementService;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.WithStandInServer;

/** The protected article in the nested collection shows the paywall and its offer; a purchase against the unpaid store stays locked; the paywall offers sign-in only when signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PaywallJobTest extends WithStandInServer {

    /** From the launcher to the protected article's paywall, once its offer shows. */
    private static PaywallView openPaywall(CollectionActivity activity) throws Exception {
        final View screen = activity.getWindow().getDecorView();
        // This relies on launch having already shown Extras. If it has not, card returns null and
        // this click throws a NullPointerException.
        NavigationJobsTest.card(screen, "Extras").performClick();
        NavigationJobsTest.waitFor("no Members only card", new Callable<Boolean>() {
            @Override public Boolean call() {
                return NavigationJobsTest.card(screen, "Members only") != null;
            }
        });
        NavigationJobsTest.card(screen, "Members only").performClick();
        // The paywall can show before its offer does, so the wait asks for both.
        NavigationJobsTest.waitFor("no offer on a paywall", new Callable<Boolean>() {
            @Override public Boolean call() {
                PaywallView paywall = find(screen, PaywallView.class);
                return paywall != null && find(paywall, OfferItemView.class) != null;
            }
        });
        // The view is searched for again because the anonymous Callable cannot hand out what it
        // found. This search runs after the wait has succeeded.
        return find(screen, PaywallView.class);
    }

    @Test
    public void protectedArticleShowsThePaywallWithItsOfferAndAPurchaseStaysLocked() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        // find returns the first visible offer, so when there are several offers only the first is
        // checked.
        OfferItemView offer = find(openPaywall(activity), OfferItemView.class);
        assertEquals("$0.99", ((TextView) offer.findViewById(R.id.price)).getText().toString());
        // The purchase answers asynchronously, hence the wait for a dialog.
        offer.performClick();
        // PurchaseOperation alerts this message only when the store answers BILLING_UNAVAILABLE, then fails.
        NavigationJobsTest.waitFor("no unpaid answer", new Callable<Boolean>() {
            @Override public Boolean call() {
                // Any alert dialog ends this wait. The message check below tells the billing alert
                // apart from any other dialog.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(activity.getString(R.string.billing_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The service is fetched from the application graph rather than built here, so the
        // entitlement read is the application's own.
        EntitlementService entitlements = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
        // Still the service's denial (a receipt the service took would have cleared it), so the article stays locked.
        assertFalse(entitlements.getExistingEntitlement(Arrays.asList("sample.premium")).isEntitlement());
        assertNotNull("the paywall went away", find(screen, PaywallView.class));
    }

    @Test
    public void thePaywallsSignInButtonShowsSignedOutAndGoesOnceSignedIn() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        // The button is looked up inside the paywall, not across the whole screen.
        final View signIn = openPaywall(activity).findViewById(R.id.paywall_sign_in);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        NavigationJobsTest.waitFor("no sign-in dialog", new Callable<Boolean>() {
            @Override public Boolean call() {
                // The sign-in dialog is a platform DialogFragment, so it is found through
                // getFragmentManager, not the support manager that holds the pages.
                return activity.getFragmentManager().findFragmentByTag("AuthDialog") != null;
            }
        });
        // SignInJobTest's helper fills the user and password fields, then clicks the sign-in
        // button.
        SignInJobTest.signIn((DialogFragment) activity.getFragmentManager().findFragmentByTag("AuthDialog"), "reader@example.com", "reader");
        // Signing in grants nothing, so the paywall comes back, now without its sign-in button.
        NavigationJobsTest.waitFor("sign-in button still shown", new Callable<Boolean>() {
            @Override public Boolean call() {
                // The paywall is looked up afresh on each poll because a different paywall view
                // may show after sign-in. The button must be GONE, not merely invisible.
                PaywallView paywall = find(activity.getWindow().getDecorView(), PaywallView.class);
                return paywall != null && paywall.findViewById(R.id.paywall_sign_in).getVisibility() == View.GONE;
            }
        });
    }
}
