/*
 * Follows a new user from the launcher's intro to the licence dialog in one test, asserting at
 * each hand-off. The tip bubble hides on click, and pressing start seeds the first four quick
 * settings tiles and clears the first-run flag. The started service intent then yields a
 * CHECK_LICENSE watcher with RETRY 0 while the service stops itself, and that watcher shows the
 * unlicensed message.
 */
package com.brasadex.android.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import com.brasadex.android.edge.pro.R;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: a new user opens the launcher and presses start; the licence check follows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartsTheServiceAndMeetsTheLicenceDialog() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
        EdgeActivity launcher = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        assertEquals(View.VISIBLE, EdgeActivity.tipBubble1.getVisibility());
        EdgeActivity.tipBubble1.performClick();
        assertEquals(View.GONE, EdgeActivity.tipBubble1.getVisibility());

        launcher.findViewById(R.id.start).performClick();
        String[] keys = app.getResources().getStringArray(R.array.quick_setting_keys);
        String[] icons = app.getResources().getStringArray(R.array.quick_setting_icons);
        Set<String> tiles = new HashSet<>();
        // The expected tiles are the first four entries of the parallel key and icon arrays, each
        // stored as key:icon:index.
        for (int i = 0; i < 4; i++) tiles.add(keys[i] + ":" + icons[i] + ":" + i);
        assertEquals(tiles, prefs.getStringSet(app.getString(R.string.pref_quick_settings_set), null));
        // The default of true makes a false read proof that start wrote the flag.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_first_run_activity), true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EdgeService.class.getName(), started.getComponent().getClassName());

        ServiceController<EdgeService> service = Robolectric.buildService(EdgeService.class, started).create();
        ShadowLooper.idleMainLooper();
        Intent watcher = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brasadex.android.edge.action.CHECK_LICENSE", watcher.getAction());
        assertEquals(0, watcher.getIntExtra(app.getString(R.string.RETRY), -1));
        // The refusal leaves the service stopped by its own call.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Robolectric.buildActivity(EdgeWatcherActivity.class, watcher).setup();
        // The watcher's setup shows the dialog, which is read back as the latest one.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.get_pro_text);
        assertEquals(app.getString(R.string.unlicensed_dialog_message), text.getText().toString());
    }
}
