package com.cytaza.android2.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.InAppBrowserActivity;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.NavigationJobsTest;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.content.overlays.AudioOverlayView;
import com.cytaza.android2.content.overlays.ButtonOverlayView;
import com.cytaza.android2.content.overlays.ImageOverlayView;
import com.cytaza.android2.content.overlays.ImageSequenceOverlayView;
import com.cytaza.android2.content.overlays.MultiStateOverlayView;
import com.cytaza.android2.content.overlays.ScrollableFrameOverlayView;
import com.cytaza.android2.content.overlays.StateView;
import com.cytaza.android2.webview.DpsWebViewJavascriptInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.WithStandInServer;

/**
 * The articles of the top collection, opened from their cards on the launcher's screen.
 * Native graphics: the legacy bitmap shadow ignores inBitmap, so the app's pooled image decodes would fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleContentTest extends WithStandInServer {

    private CollectionActivity _activity;
    private View _screen;

    @Test
    public void htmlArticleShowsAndItsBridgeLinksReachTheViewer() throws Exception {
        HtmlAssetView web = (HtmlAssetView) open("Welcome", HtmlAssetView.class);
        // A page from a file may read no other origin.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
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

        // The page's other links: another scheme goes to the outside app that takes it, or nowhere.
        addOutsideApp("mailto:news@example.com");
        bridge.openInNewWindow("mailto:news@example.com");
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("mailto:news@example.com", outside.getDataString());
        bridge.openInNewWindow("tel:+15550100");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A web link to a file that is not HTML goes to the outside app that views it.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        addOutsideApp("http://example.com/guide.pdf");
        bridge.openInNewWindow("http://example.com/guide.pdf");
        assertEquals("http://example.com/guide.pdf", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        bridge.openInNewWindow("goto://collection/extras");
        idle(1000);
        assertEquals("Extras", title());
        bridge.openInNewWindow("navto://pages");
        idle(1000);
        assertEquals("Pages", title());

        // The in-app browser loads the page, and its external button hands it to an outside browser.
        InAppBrowserActivity inApp = Robolectric.buildActivity(InAppBrowserActivity.class, browser).setup().get();
        WebView page = (WebView) inApp.findViewById(R.id.web_view);
        assertEquals("http://example.com/page", shadowOf(page).getLastLoadedUrl());
        addOutsideApp("http://example.com/page");
        // A finger on the button, through the activity.
        drag(inApp, inApp.findViewById(R.id.button_external), 0, 0);
        assertEquals("http://example.com/page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // On its first page back and forward read as disabled (grey); after a followed link, back as enabled.
        View back = inApp.findViewById(R.id.button_back);
        assertEquals(DISABLED, imageColour(back));
        assertEquals(DISABLED, imageColour(inApp.findViewById(R.id.button_forward)));
        shadowOf(page).pushEntryToHistory("http://example.com/page");
        shadowOf(page).pushEntryToHistory("http://example.com/next");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(Color.rgb(0x45, 0x5A, 0x64), imageColour(back));
    }

    private static final int DISABLED = Color.rgb(0xE0, 0xE0, 0xE0);

    /** The colour an image button draws near the top left corner of its image. */
    private static int imageColour(View button) {
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(button.getPaddingLeft() + 6, button.getPaddingTop() + 6);
    }

    /** An app outside this one that views the uri. */
    private static void addOutsideApp(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.outside";
        app.activityInfo.name = "com.example.outside.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void pageArticleDrawsItsPdfAndImagePagesZoomsAndItsOverlaysAct() throws Exception {
        ScrollView2D scroll = (ScrollView2D) open("Pages", ScrollView2D.class);
        List<View> assets = waitDrawn("page1.pdf");
        // The PDF page's audio overlay shows its play artwork (green), not its pause artwork.
        AudioOverlayView audio = (AudioOverlayView) only(AudioOverlayView.class);
        assertEquals(Color.rgb(60, 160, 60), centreColour(audio));
        // Tapped, it plays a 10 s track and shows its pause artwork (red) within a second; paused, its play artwork.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ((AudioOverlay) audio.getData()).uri),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        audio.getOnDoubleTapListener().onSingleTapConfirmed(tap);
        idle(1000);
        assertEquals(Color.rgb(200, 60, 60), centreColour(audio));
        audio.getOnDoubleTapListener().onSingleTapConfirmed(tap);
        idle(500);
        assertEquals(Color.rgb(60, 160, 60), centreColour(audio));
        // Not the first element of its collection, the article still fills the screen.
        assertEquals(_screen.getWidth(), scroll.getWidth());

        // A double tap zooms in: the content doubles and the zoomed part of the PDF page is drawn again.
        int width = scroll.getContentView().getWidth();
        MotionEvent doubleTap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 700, 0);
        scroll.getOnDoubleTapListener().onDoubleTap(doubleTap);
        idle(1000);
        assertEquals(2 * width, scroll.getContentView().getWidth());
        assets.clear();
        collect(_screen, AssetView.class, assets);
        assertEquals(2, count(assets, "page1.pdf"));
        scroll.getOnDoubleTapListener().onDoubleTap(doubleTap);
        scroll.scrollToScaledPosition(scroll.getWidth(), 0, false, true);
        idle(200);
        assets.clear();
        collect(_screen, AssetView.class, assets);
        assertTrue("image page drawn", drawn(assets, "page2.png"));

        List<View> overlays = new ArrayList<View>();
        collect(_screen, MultiStateOverlayView.class, overlays);
        assertEquals(1, overlays.size());
        View gallery = overlays.get(0);
        overlays.clear();
        collect(_screen, ImageOverlayView.class, overlays);
        assertTrue(overlays.size() >= 1);
        List<View> buttons = new ArrayList<View>();
        collect(_screen, ButtonOverlayView.class, buttons);
        assertEquals(2, buttons.size());

        // The next button moves the slideshow from its first slide to its second.
        assertEquals("slide-a.png", slide(gallery));
        ButtonOverlayView next = (ButtonOverlayView) buttons.get(1);
        next.getOnGestureListener().onDown(tap);
        next.getOnGestureListener().onUp(tap);
        idle(1000);
        assertEquals("slide-b.png", slide(gallery));
        // The slide left behind loses focus, and the slide shown has it.
        assertFalse(((StateView) ((ViewGroup) gallery).getChildAt(0)).getLifecycleDelegate().isFocused());
        assertTrue(((StateView) ((ViewGroup) gallery).getChildAt(1)).getLifecycleDelegate().isFocused());

        // Dragged up inside the scrollable frame, its taller image scrolls; dragged sideways, the
        // 360 sequence steps on from its first frame (red) to a later one (green or blue).
        View frame = only(ScrollableFrameOverlayView.class);
        drag(_activity, frame, 0, -frame.getHeight() / 2f);
        assertTrue("frame scrolled", frame.getScrollY() > 0);
        View turn = only(ImageSequenceOverlayView.class);
        assertEquals(Color.rgb(200, 60, 60), centreColour(turn));
        drag(_activity, turn, -turn.getWidth() * 0.8f, 0);
        assertTrue("sequence stepped", centreColour(turn) != Color.rgb(200, 60, 60));
        // Tapped, the image pan shows its image, larger than the pan, which a drag then moves over.
        List<View> scrolls = new ArrayList<View>();
        collect(_screen, ScrollView2D.class, scrolls);
        scrolls.remove(scroll);
        View pan = scrolls.get(0);
        View image = ((ScrollView2D) pan).getContentView();
        assertEquals(View.INVISIBLE, image.getVisibility());
        drag(_activity, pan, 0, 0);
        assertEquals(View.VISIBLE, image.getVisibility());
        int y = pan.getScrollY();
        drag(_activity, pan, 0, -pan.getHeight() / 2f);
        assertTrue("image panned", pan.getScrollY() > y);

        // The hyperlink overlay (navto://welcome) is a button; tap it as the viewer's gesture detector does.
        ButtonOverlayView link = (ButtonOverlayView) buttons.get(0);
        link.getOnGestureListener().onDown(tap);
        link.getOnGestureListener().onUp(tap);
        idle(1000);
        assertEquals("Welcome", title());
    }

    /** The SD card browser's legacy branch: the folder it sideloads holds a Folio.xml, read by FolioXmlReader. */
    @Test
    public void sideloadedFolioArticleShowsItsPageAndOverlay() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Sideload/Legacy");
        folder.mkdirs();
        for (String file : new String[] { "sideload/legacy/Folio.xml", "article/pages/page2.png", "article/pages/photo.png" }) {
            Files.copy(new File("stubs/content", file).toPath(), new File(folder, new File(file).getName()).toPath());
        }
        Intent sideload = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class).putExtra("load_at",
                new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, new ArrayList<String>(Arrays.asList(folder.getAbsolutePath()))));
        _activity = Robolectric.buildActivity(CollectionActivity.class, sideload).setup().get();
        _screen = _activity.getWindow().getDecorView();
        waitDrawn("page2.png", "photo.png");
    }

    /** The asset views once each file is drawn by one of them. */
    private List<View> waitDrawn(String... files) throws Exception {
        List<View> assets = new ArrayList<View>();
        for (int i = 0; i < files.length; i++) {
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !drawn(assets, files[i]); ) {
                idle(100);
                assets.clear();
                collect(_screen, AssetView.class, assets);
            }
            assertTrue(files[i] + " drawn", drawn(assets, files[i]));
        }
        return assets;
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

    private View only(Class<?> type) {
        List<View> found = new ArrayList<View>();
        collect(_screen, type, found);
        assertEquals(type.getSimpleName(), 1, found.size());
        return found.get(0);
    }

    /** A drag from the middle of a view, through the activity as a finger's. */
    private static void drag(Activity activity, View view, float dx, float dy) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        NavigationJobsTest.drag(activity, x, y, x + dx, y + dy);
        idle(500);
    }

    /** The colour a view draws at its middle, once its decoded bitmap is there. */
    private static int centreColour(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) == 0; i++) {
            idle(50);
            view.draw(new Canvas(bitmap));
        }
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private String title() {
        return String.valueOf(_activity.getSupportActionBar().getTitle());
    }

    private static boolean drawn(List<View> assets, String file) {
        return count(assets, file) > 0;
    }

    private static int count(List<View> assets, String file) {
        int drawn = 0;
        for (View view : assets) {
            AssetView asset = (AssetView) view;
            drawn += asset.toString().contains(file) && (asset._postedBitmap != null || asset._canvasBitmap != null) ? 1 : 0;
        }
        return drawn;
    }

    /** The file of the slide a multi-state overlay shows. */
    private static String slide(View overlay) {
        List<View> shown = new ArrayList<View>();
        collect(overlay, ImageOverlayView.class, shown);
        assertEquals(1, shown.size());
        String name = shown.get(0).toString();
        return name.substring(name.lastIndexOf('/') + 1);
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
