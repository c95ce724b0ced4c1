package com.cytaza.android2.collectionview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.browseview.view.CardView;

import java.util.ArrayList;
import java.util.Arrays;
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

/** J2: the launcher shows the top-level collection's cards, fetched from the stand-in delivery server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class CollectionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void launcherShowsTheTopCollectionsCards() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        View screen = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get().getWindow().getDecorView();
        // In the order of stubs/content/view/top/elements.json, each through its card template.
        List<String> expected = Arrays.asList("Welcome", "Pages", "Extras", "Read the welcome page");
        List<String> titles = new ArrayList<String>();
        long end = System.currentTimeMillis() + 30000;
        while (!titles.equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            titles.clear();
            cardTitles(screen, titles);
        }
        assertEquals(expected, titles);
    }

    private static void cardTitles(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CardView) {
            out.add(((TextView) view.findViewById(R.id.field1)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cardTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
