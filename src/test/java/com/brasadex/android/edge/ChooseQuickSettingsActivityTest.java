/*
 * Robolectric tests for ChooseQuickSettingsActivity. They seed pref_quick_settings_set, tap grid
 * cells and press done, then check the stored strings. The first test also builds EdgeService to
 * confirm that it reads the same entries back in order, with icons loaded.
 */
package com.brasadex.android.edge;

import static com.brasadex.android.edge.EditModeTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.brasadex.android.edge.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The quick-settings chooser. */
@RunWith(RobolectricTestRunner.class)
public class ChooseQuickSettingsActivityTest {

    @Test
    public void gridOffersEveryTileAndDoneSavesWhatTheServiceReadsBack() {
        // Entries are key, icon name and position; the grid marks Wi-Fi and Sound checked whatever
        // their stored order.
        prefs().edit().putStringSet("pref_quick_settings_set",
                set("Sound:ic_qs_ring_vibrate:1", "Wi-Fi:ic_qs_wifi_on:0")).commit();
        ChooseQuickSettingsActivity a = open(ChooseQuickSettingsActivity.class);
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(16, grid.getCount());
        assertEquals(View.GONE, a.findViewById(R.id.get_pro).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rearrange).getVisibility());
        assertTrue(checked(grid, 0)); // Wi-Fi
        assertFalse(checked(grid, 1)); // Bluetooth
        assertTrue(checked(grid, 2)); // Sound

        // This tap checks Bluetooth, and the next one unchecks Wi-Fi, so Sound moves to position 0
        // and Bluetooth is saved at position 1.
        tap(grid, 1);
        tap(grid, 0);
        a.findViewById(R.id.done).performClick();

        assertTrue(a.isFinishing());
        assertEquals(set("Sound:ic_qs_ring_vibrate:0", "Bluetooth:ic_qs_bluetooth_on:1"),
                stored("pref_quick_settings_set"));
        EdgeService s = service(new Intent());
        // The service orders its tiles by the stored position, so Sound at 0 comes before
        // Bluetooth at 1.
        assertEquals("Sound", s.quickSettings.get(0).key);
        assertEquals("Bluetooth", s.quickSettings.get(1).key);
        assertNotNull(s.quickSettings.get(1).icon);
    }

    @Test
    public void freeEditionRefusesAFifthTileWithTheProDialog() {
        ChooseQuickSettingsActivity a = open(ChooseQuickSettingsActivity.class);
        // With free(a) as appContext, cells 0 to 3 are accepted and the fifth tap brings up the
        // pro dialog instead, so done saves four tiles.
        ChooseQuickSettingsActivity.appContext = free(a);
        GridView grid = a.findViewById(R.id.gridview);
        for (int i = 0; i < 5; i++) tap(grid, i);

        assertTrue(checked(grid, 3));
        assertFalse(checked(grid, 4));
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        assertEquals(a.getString(R.string.quick_settings_pro),
                ((TextView) pro.findViewById(android.R.id.message)).getText().toString());
        a.findViewById(R.id.done).performClick();
        assertEquals(4, stored("pref_quick_settings_set").size());
    }
}
