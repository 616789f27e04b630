/*
 * Runs the same start as StartTest but asserts nothing, driving the launcher, service and watcher
 * by hand. After each screen, snap() idles the looper, draws the view into a bitmap and writes it
 * as a PNG. step() prints a tagged trace line for each stage.
 */
package com.brasadex.android.edge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: a new user opens the launcher, reads the intro and presses start. EdgeService
 * starts, the licence stand-in refuses its check, and the licence dialog follows. Each screen is
 * written to target/start-N-*.png. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        snap(launcher.getWindow().getDecorView(), "start-1-intro.png");
        // The tip bubble is dismissed first, as StartTest does before pressing start.
        EdgeActivity.tipBubble1.performClick();
        launcher.findViewById(com.brasadex.android.edge.pro.R.id.start).performClick();
        snap(launcher.getWindow().getDecorView(), "start-2-settings.png");
        // The start press only records the service intent; the service is then built from that
        // intent by hand.
        Intent service = shadowOf(app).getNextStartedService();
        step("pressed start; started " + service.getComponent().getShortClassName());
        // Flags 0 and start id 1 deliver one start command after create.
        Robolectric.buildService(EdgeService.class, service).create().startCommand(0, 1);
        // Idling runs the work the service posted, which starts the watcher.
        ShadowLooper.idleMainLooper();
        Intent watcher = shadowOf(app).getNextStartedActivity();
        step("EdgeService created; its licence check was refused; started " + watcher.getAction());
        Robolectric.buildActivity(EdgeWatcherActivity.class, watcher).setup();
        // The dialog shown during the watcher's setup is drawn from its own window.
        snap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "start-3-licence.png");
    }

    private static void snap(View view, String name) throws Exception {
        // Pending layout runs first, and the view must then have a non-zero width and height,
        // since createBitmap rejects zero.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("screen written to target/" + name);
    }

    private static void step(String line) {
        System.out.println("[start] " + line);
    }
}
