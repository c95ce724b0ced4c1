/*
 * Drives CollectionActivity through Robolectric the way a reader would. launch() starts it from a
 * launcher intent and waits for the card page; the tests then open cards, swipe, use the drawer,
 * tap the screen and press back, checking the action bar title, the fragment back stack and the
 * views after each step. Every wait goes through waitFor, which polls a condition while advancing
 * the main looper, so work posted to the main thread runs between checks. find and card search the
 * view tree depth first and skip anything not visible; the other tests in this package reuse these
 * static helpers.
 */
package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.view.EntityView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.WithStandInServer;

/**
 * From the launcher, open a card, swipe through the collection and back; jump from the
 * drawer; tap the HUD in and out. Then the back key's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class NavigationJobsTest extends WithStandInServer {

    /**
     * setup() takes the activity through create, start and resume. The method then waits until a
     * visible card titled Extras appears, so callers get a card page whose content is ready to be
     * clicked.
     */
    public static CollectionActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return card(activity.getWindow().getDecorView(), "Extras") != null;
            }
        });
        return activity;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("timed out", condition);
    }

    /**
     * Polls for up to 30 seconds of wall time. Each round sleeps 50 ms of real time, which lets
     * background threads progress, then idles the main looper by 50 ms of its clock, so posted and
     * delayed main-thread work runs. An exception thrown by the condition propagates out.
     */
    public static void waitFor(String message, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more rather than trusting the loop, so a condition that
        // turns true just at the deadline still passes.
        assertTrue(message, condition.call());
    }

    static void waitForTitle(final CollectionActivity activity, final String title) throws Exception {
        // The message is built once, when waitFor is called. On a timeout it therefore shows the
        // expected title against the title at the start of the wait, not the last title seen.
        waitFor(title + " <> " + activity.getSupportActionBar().getTitle(), new Callable<Boolean>() {
            @Override public Boolean call() {
                CharSequence shown = activity.getSupportActionBar().getTitle();
                // A null title counts as not yet shown instead of throwing.
                return shown != null && title.equals(shown.toString());
            }
        });
    }

    /** The first shown view of that class, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // An invisible or gone view hides its whole subtree, so nothing under it is returned. The
        // check comes before the type test, so a hidden match is skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Children are searched in order, depth first, so the first visible match reached wins,
        // even when later children also match.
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

    /** The visible card titled so, or null. */
    public static CardView card(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A CardView ends the search of its branch whether or not its title matches, so cards
        // nested inside a card are never examined. A card without a field1 TextView never matches.
        if (view instanceof CardView) {
            TextView field = (TextView) view.findViewById(R.id.field1);
            // contentEquals compares characters, so spanned or other CharSequence text matches a
            // plain title.
            return field != null && title.contentEquals(field.getText()) ? (CardView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CardView found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger dragged from right to left across most of the screen. */
    private static void swipeLeft(CollectionActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The finger moves from 90% to 10% of the decor view's width along its vertical middle. On
        // a 480-pixel-wide window, for example, it goes from x 432 to x 48.
        drag(activity, root.getWidth() * 0.9f, root.getHeight() / 2f, root.getWidth() * 0.1f, root.getHeight() / 2f);
    }

    /** A finger dragged in ten steps between two points of the window. */
    public static void drag(Activity activity, float fromX, float fromY, float toX, float toY) {
        // All events share this down time, as the events of one gesture must. Each move waits 20
        // ms first, so the event times grow between moves.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(20);
            // Each step covers a tenth of the distance. With fromX 432 and toX 48, step 5 lands on
            // x 240 and step 10 on 48 exactly, the point the up then repeats.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A finger put down and lifted at one spot, then the double-tap timeout passing. */
    static void tap(CollectionActivity activity, float x, float y) {
        // The up comes 50 ms after the down, well short of a long press.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper past the double-tap timeout lets any handling delayed by that
        // timeout run before the caller checks the result. Two calls in a row therefore act as two
        // separate taps.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    private static void pressBack(CollectionActivity activity) {
        // A down followed by an up, as a real key press sends them; the platform's activity back
        // handling acts on the up that follows a tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The texts of the drawer's rows, opened through the HUD's home button. */
    static List<TextView> openDrawer(CollectionActivity activity) throws Exception {
        // Clicking the home item through the shadow reaches the activity's options-item handling,
        // just as the action bar's home button would.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        final ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.drawer_view);
        final List<TextView> rows = new ArrayList<TextView>();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The list is rebuilt on each poll, so it never keeps rows from an earlier poll or
                // holds the same row twice. Only direct children of drawer_view that are TextViews
                // with some text count as rows.
                rows.clear();
                for (int i = 0; i < drawer.getChildCount(); i++) {
                    if (drawer.getChildAt(i) instanceof TextView && ((TextView) drawer.getChildAt(i)).getText().length() > 0) {
                        rows.add((TextView) drawer.getChildAt(i));
                    }
                }
                // Five or more rows end the wait. The drawer test asserts exactly five, so an
                // extra row would pass this wait but fail that assertion.
                return rows.size() >= 5;
            }
        });
        return rows;
    }

    static List<String> texts(List<TextView> rows) {
        List<String> texts = new ArrayList<String>();
        for (TextView row : rows) {
            texts.add(row.getText().toString());
        }
        return texts;
    }

    @Test
    public void drawerListsTheCollectionAndItsRowsAndAnEntryNavigates() throws Exception {
        CollectionActivity activity = launch();
        List<TextView> rows = openDrawer(activity);
        // This order fixes the indices used elsewhere: index 1 is Pages and index 3 is the sign-in
        // row.
        assertEquals(Arrays.asList("Welcome", "Pages", "Extras", "Sign In", "Settings"), texts(rows));
        // performClick runs the row's click listener directly, without touch events.
        rows.get(1).performClick();
        waitForTitle(activity, "Pages");
    }

    @Test
    public void cardOpensItsArticleSwipeMovesOnAndBackReturns() throws Exception {
        final CollectionActivity activity = launch();
        // From Welcome, which has one page: a swipe on Pages, once laid out, moves to its own second page.
        card(activity.getWindow().getDecorView(), "Welcome").performClick();
        waitForTitle(activity, "Welcome");
        swipeLeft(activity);
        waitForTitle(activity, "Pages");
        final View screen = activity.getWindow().getDecorView();
        // The opened page covers the whole screen, opaque: nothing of the card page under it shows.
        View page = activity.getSupportFragmentManager().findFragmentByTag("fragment_tag").getView();
        assertTrue("the card page shows through", page.getBackground() != null && page.getBackground().getOpacity() == PixelFormat.OPAQUE
                && page.getWidth() == screen.getWidth() && page.getHeight() == screen.getHeight());
        // The opened card page and the swipe to Pages together leave one entry, so back pops to
        // the card page, not to Welcome.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // onBackPressed is called directly here, unlike pressBack, which sends key events.
        activity.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The wait also needs the Welcome card to be visible again, so it lasts until the
                // card page is shown, not merely until the pop.
                return activity.getSupportFragmentManager().getBackStackEntryCount() == 0 && card(screen, "Welcome") != null;
            }
        });
        // The card page is titled with the publication again, not with the page left.
        waitForTitle(activity, "Sample Publication");
        // It paints its layout's background colour (stubs' grid.json).
        Drawable background = find(screen, EntityView.class).getBackground();
        // A background that is not a ColorDrawable gives 0, which fails against the expected ARGB
        // value and shows both values.
        assertEquals(0xfff2f2f2, background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0);
    }

    @Test
    public void tapShowsAndHidesTheHud() throws Exception {
        CollectionActivity activity = launch();
        final ActionBar hud = activity.getSupportActionBar();
        // The HUD shows at launch and hides after a delay; this wait absorbs that delay.
        waitFor("HUD still shown after its delay", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !hud.isShowing();
            }
        });
        // Below the cards.
        View root = activity.getWindow().getDecorView();
        // At 95% of the height the tap lands below the cards, so no card takes it; on an
        // 800-pixel-high window that is y 760.
        tap(activity, root.getWidth() / 2f, root.getHeight() * 0.95f);
        // No wait is needed: tap has already idled the looper past the double-tap timeout.
        assertTrue(hud.isShowing());
        // The touch on a shown HUD hides it, and its tap does not show it again.
        tap(activity, root.getWidth() / 2f, root.getHeight() * 0.95f);
        assertFalse(hud.isShowing());
    }

    @Test
    public void backKeyUndoesALinkJumpThenLeavesThePageThenFinishesAtTheTop() throws Exception {
        final CollectionActivity activity = launch();
        card(activity.getWindow().getDecorView(), "Pages").performClick();
        waitForTitle(activity, "Pages");
        CollectionFragment page = (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag");
        // The navigation controller is called directly with a navto URI, which gives the link jump
        // that the next back must undo.
        page.getCollectionContext().getNavigationController().handleNavToUri(Uri.parse("navto://welcome"));
        waitForTitle(activity, "Welcome");
        pressBack(activity);
        waitForTitle(activity, "Pages");
        // Back undoes the jump first, leaving the opened page and its single back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        pressBack(activity);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.getSupportFragmentManager().getBackStackEntryCount() == 0;
            }
        });
        // The second back pops the page, and the activity stays because the card page remains.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // With the back stack empty, back finishes the activity. isFinishing is read at once,
        // since finish sets that flag before returning.
        assertTrue(activity.isFinishing());
    }
}
