package com.cytaza.android2.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.InAppBrowserActivity;
import com.cytaza.android2.R;
import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.content.overlays.ButtonOverlayView;
import com.cytaza.android2.content.overlays.ImageOverlayView;
import com.cytaza.android2.content.overlays.MultiStateOverlayView;
import com.cytaza.android2.webview.DpsWebViewJavascriptInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/** J6, J7, J8, J11: the articles of the top collection, opened from their cards on the launcher's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticleContentTest {

    private CollectionActivity _activity;
    private View _screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void htmlArticleShowsAndItsBridgeLinksReachTheViewer() throws Exception {
        HtmlAssetView web = (HtmlAssetView) open("Welcome", HtmlAssetView.class);
        ViewGroup article = (ViewGroup) web.getParent().getParent();
        // Robolectric's WebView never finishes a page; report it as the platform would.
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle(200);
        for (int i = 0; i < article.getChildCount(); i++) {
            if (article.getChildAt(i) instanceof SplashScreenView) {
                assertEquals(View.GONE, article.getChildAt(i).getVisibility());
            }
        }

        DpsWebViewJavascriptInterface bridge =
                (DpsWebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("_adobedps_native_overlay");
        bridge.openInNewWindow("http://example.com/page");
        idle(100);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.com/page", browser.getStringExtra("url"));

        bridge.openInNewWindow("navto://pages");
        idle(1000);
        assertEquals("Pages", title());
    }

    @Test
    public void pageArticleDrawsItsPdfPageAndItsOverlaysAct() throws Exception {
        open("Pages", ScrollView2D.class);
        List<View> assets = new ArrayList<View>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !drawn(assets, "page1.pdf")) {
            idle(100);
            assets.clear();
            collect(_screen, AssetView.class, assets);
        }
        assertTrue("PDF page drawn", drawn(assets, "page1.pdf"));

        List<View> overlays = new ArrayList<View>();
        collect(_screen, MultiStateOverlayView.class, overlays);
        assertEquals(1, overlays.size());
        overlays.clear();
        collect(_screen, ImageOverlayView.class, overlays);
        assertTrue(overlays.size() >= 1);
        List<View> buttons = new ArrayList<View>();
        collect(_screen, ButtonOverlayView.class, buttons);
        assertEquals(2, buttons.size());

        // The hyperlink overlay (navto://welcome) is a button; tap it as the viewer's gesture detector does.
        ButtonOverlayView link = (ButtonOverlayView) buttons.get(0);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        link.getOnGestureListener().onDown(tap);
        link.getOnGestureListener().onUp(tap);
        idle(1000);
        assertEquals("Welcome", title());
    }

    private View open(String card, Class<?> content) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        _activity = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get();
        _screen = _activity.getWindow().getDecorView();
        waitFor(CardView.class, card).performClick();
        return waitFor(content, null);
    }

    private View waitFor(Class<?> type, String card) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            List<View> found = new ArrayList<View>();
            collect(_screen, type, found);
            for (View view : found) {
                if (card == null || card.equals(((TextView) view.findViewById(R.id.field1)).getText().toString())) {
                    return view;
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " " + card + " not shown");
    }

    private String title() {
        return String.valueOf(_activity.getSupportActionBar().getTitle());
    }

    private static boolean drawn(List<View> assets, String file) {
        for (View view : assets) {
            AssetView asset = (AssetView) view;
            if (asset.toString().contains(file) && (asset._postedBitmap != null || asset._canvasBitmap != null)) {
                return true;
            }
        }
        return false;
    }

    private static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
