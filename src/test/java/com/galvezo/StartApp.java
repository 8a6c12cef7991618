/*
 * Starts the replacement server, launches the splash activity as a user would, and waits until the
 * splash starts its next activity. That activity is built from the recorded intent, and the looper
 * runs until a shown list in its window has data rows. The test then prints the visible texts and
 * draws the window's decor view into a PNG under target. Native graphics mode makes drawing
 * produce real pixels, so the screenshot shows the screen as rendered.
 */
package com.galvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (the host's part only): the replacement server, then the launcher activity as a user starts it, the
 * looper run until the root screen shows the feed; prints the texts on screen and writes target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        AppHost.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records started activities instead of launching them, so peeking tells when
        // the splash is done without taking the intent off the list; the next line takes it off.
        AppHost.idleUntil("the splash to finish", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The root class is read from the started intent rather than fixed, so whatever screen the
        // splash chose is built, with that intent's extras.
        Class<? extends Activity> rootClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity root = Robolectric.buildActivity(rootClass, next).setup().get();
        View decor = root.getWindow().getDecorView();
        // The feed counts as loaded once any shown list has at least one data row; a list that
        // holds only a header or footer still gives zero.
        AppHost.idleUntil("the feed", () -> feedRows(decor) > 0);
        AppHost.idle(1000);

        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen " + root.getClass().getSimpleName() + ":\n" + texts);
        // The bitmap takes the decor's laid-out size; if layout had not run, width or height would
        // be zero and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    /**
     * Sums the data rows of shown ListViews found depth-first; a shown list returns at once
     * without searching inside it, while a hidden list is not counted itself and only its child
     * views are searched.
     */
    private static int feedRows(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            // getCount includes header and footer views, so both are taken off: 12 entries with
            // one header and one footer give 10 rows.
            return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += feedRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Depth-first in child order; isShown also checks ancestors, so a hidden subtree is skipped
     * whole, and newlines are flattened so each text takes one indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
