package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.paywall.OfferItemView;
import com.cytaza.android2.collectionview.paywall.PaywallView;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** J14: the protected article in the nested collection shows the paywall and its offer; a purchase stays locked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class PaywallJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The first shown view of that class, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void protectedArticleShowsThePaywallWithItsOfferAndAPurchaseStaysLocked() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        NavigationJobsTest.card(screen, "Extras").performClick();
        NavigationJobsTest.waitFor("no Members only card", new Callable<Boolean>() {
            @Override public Boolean call() {
                return NavigationJobsTest.card(screen, "Members only") != null;
            }
        });
        NavigationJobsTest.card(screen, "Members only").performClick();
        NavigationJobsTest.waitFor("no offer on a paywall", new Callable<Boolean>() {
            @Override public Boolean call() {
                PaywallView paywall = find(screen, PaywallView.class);
                return paywall != null && find(paywall, OfferItemView.class) != null;
            }
        });
        OfferItemView offer = find(find(screen, PaywallView.class), OfferItemView.class);
        assertEquals("$0.99", ((TextView) offer.findViewById(R.id.price)).getText().toString());
        offer.performClick();
        final long end = System.currentTimeMillis() + 3000;
        NavigationJobsTest.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertNotNull("the paywall went away", find(screen, PaywallView.class));
    }
}
