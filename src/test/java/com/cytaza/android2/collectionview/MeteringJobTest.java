/*
 * Limits previews to one before the class runs, then reads the Extras collection's two metered
 * articles in turn. The first counts as a preview once its pages are reported finished and
 * EntitlementService, from the app graph, shows one consumed. After going back, the second must
 * show a visible paywall titled with its name. Cards and paywalls arrive asynchronously, so each
 * step polls through NavigationJobsTest.waitFor.
 */
package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.paywall.PaywallView;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.entitlement.EntitlementService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.WithStandInServer;

/** A metered article reads while a preview lasts; once the previews run out, the next one shows the paywall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class MeteringJobTest extends WithStandInServer {

    @BeforeClass
    public static void allowOnePreview() {
        // With a threshold of 1, the first metered article uses the only preview and the second is
        // over the limit.
        StandInServer.setPreviewThreshold(1);
    }

    /**
     * Depth first, including the root, with no visibility check; paywalls() filters afterwards.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * card returns null until the card exists, so clicking before the poll sees it would fail.
     */
    private static void openCard(final View screen, final String title) throws Exception {
        NavigationJobsTest.waitFor("no card " + title, new Callable<Boolean>() {
            @Override public Boolean call() {
                return NavigationJobsTest.card(screen, title) != null;
            }
        });
        NavigationJobsTest.card(screen, title).performClick();
    }

    @Test
    public void aMeteredArticleReadsUntilThePreviewsRunOutThenTheNextShowsThePaywall() throws Exception {
        final CollectionActivity activity = NavigationJobsTest.launch();
        final View screen = activity.getWindow().getDecorView();
        // Taken once from the app graph; the poll reads its consumed count directly.
        final EntitlementService entitlementService = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
        openCard(screen, "Extras");
        openCard(screen, "First preview");
        NavigationJobsTest.waitForTitle(activity, "First preview");
        // Robolectric's WebView never finishes a page; report it as the platform would. The article
        // then shows and, after the dwell time (15 s on a phone), counts as previewed.
        final Set<HtmlAssetView> finished = Collections.newSetFromMap(new IdentityHashMap<HtmlAssetView, Boolean>());
        NavigationJobsTest.waitFor("no preview counted", new Callable<Boolean>() {
            @Override public Boolean call() {
                List<HtmlAssetView> pages = new ArrayList<HtmlAssetView>();
                collect(screen, HtmlAssetView.class, pages);
                for (HtmlAssetView page : pages) {
                    // Null until the page has started loading, so pages without a URL are left for
                    // a later poll.
                    String url = shadowOf(page).getLastLoadedUrl();
                    // The identity set lets each page get onPageFinished only once, even across
                    // polls.
                    if (url != null && finished.add(page)) {
                        page.getWebViewClient().onPageFinished(page, url);
                    }
                }
                // Exactly one: the first metered article's preview.
                return entitlementService.getConsumedPreviews() == 1;
            }
        });
        // The counted preview article itself shows no paywall.
        assertEquals(0, paywalls(screen, "First preview"));

        // Back to the Extras collection, where the second card is.
        activity.onBackPressed();
        openCard(screen, "Second preview");
        NavigationJobsTest.waitFor("no paywall on the second metered article", new Callable<Boolean>() {
            @Override public Boolean call() {
                return paywalls(screen, "Second preview") == 1;
            }
        });
    }

    /** The number of shown paywalls with that title. */
    private static int paywalls(View screen, String title) {
        List<PaywallView> paywalls = new ArrayList<PaywallView>();
        collect(screen, PaywallView.class, paywalls);
        int count = 0;
        for (PaywallView paywall : paywalls) {
            // Hidden or detached paywalls in the tree do not count; contentEquals compares the
            // title's CharSequence as text.
            if (paywall.getVisibility() == View.VISIBLE && paywall.isAttachedToWindow()
                    && title.contentEquals(((TextView) paywall.findViewById(R.id.paywall_title)).getText())) {
                count++;
            }
        }
        return count;
    }
}
