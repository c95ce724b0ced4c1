/*
 * Starts StandInServer, launches CollectionActivity from a launcher intent, and polls the main
 * looper until a visible CardView appears or a minute passes. It then prints every visible
 * non-empty text and draws the decor view into a PNG under target. The server is stopped in
 * finally, so it goes down even when launching or drawing throws. Both tree walks are depth first
 * and skip a view, with its whole subtree, whose visibility is not VISIBLE.
 */
package com.cytaza.android2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.CollectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * The program's start, as a user would launch it: the stand-in servers on this machine, then
 * CollectionActivity from the launcher. It runs until the top-level collection's cards show (or a
 * minute passes), prints the text on the screen and pictures the screen. Not part of the test
 * run: {@code mvn -B -ntp test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A 1080x1920 phone, the size of the picture below.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
            CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get();
            View screen = activity.getWindow().getDecorView();
            // Timing out does not fail the run: the screen is still printed and drawn as it
            // stands.
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (System.currentTimeMillis() < end && !shows(screen, CardView.class)) {
                // The real sleep gives background threads time to work; idleFor then moves the
                // paused main looper's clock 100 ms on and runs the tasks due by then.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }

            System.out.println("Screen text:");
            printText(screen);
            // EXACTLY specs force the decor view to 1080x1920 px, which is 360x640 dp at xxhdpi's
            // 3x density, the same size as the bitmap below.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen picture: " + file);
        } finally {
            StandInServer.stop();
        }
    }

    /**
     * True when the view or any descendant is an instance of type and every view on the path to it
     * is VISIBLE; the search stops at the first match.
     */
    private static boolean shows(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print in tree order, parents before children, so the output follows the layout's
        // nesting and not the position on screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
