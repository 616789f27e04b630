/*
 * Checks rules of EdgeService's side panel under Robolectric, using helpers imported from
 * EdgeServicePanelTest. Each test commits preferences or installs packages first and then starts a
 * fresh service. Where the panel is needed, it is opened with a touch on an edge window, and the
 * test asserts on the service's views and layout params. The cases cover battery icons, item order
 * on either edge, card width in both orientations, duplicate hiding and the label shown under a
 * moving finger.
 */
package com.brasadex.android.edge;

import static android.view.MotionEvent.*;
import static com.brasadex.android.edge.EdgeServicePanelTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.TextView;
import com.brasadex.android.edge.pro.R;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The rules the side panel jobs rest on; the screen is 320x470 px at density 1. */
@RunWith(RobolectricTestRunner.class)
public class EdgeServiceRulesTest {

    @Test
    public void batteryLevelShowsTheIconOfItsLowerBound() {
        EdgeService s = start();
        // Levels and icons pair up by index on both sides of each step: 98 still shows ic_batt_100
        // while 97 drops to ic_batt_95, 15 keeps ic_batt_15 while 14 drops to ic_batt_5, and 4 and
        // -1 both show ic_batt_0.
        int[] levels = {100, 98, 97, 95, 94, 90, 89, 80, 79, 70, 69, 60, 59, 50, 49, 40, 39, 30, 29, 20, 19, 15, 14, 5, 4, -1};
        int[] icons = {100, 100, 95, 95, 90, 90, 80, 80, 70, 70, 60, 60, 50, 50, 40, 40, 30, 30, 20, 20, 15, 15, 5, 5, 0, 0};
        for (int i = 0; i < levels.length; i++) {
            app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", levels[i]));
            // Idling delivers the broadcast to the service before its text and icon are read.
            idle();
            assertEquals(levels[i] + "%", s.batteryText.getText().toString());
            // The expected drawable is looked up by its name, and the "level N" message names the
            // failing pair.
            assertEquals("level " + levels[i], app().getResources().getIdentifier("ic_batt_" + icons[i], "drawable",
                    app().getPackageName()), resId(s.batteryIcon.getDrawable()));
        }
    }

    @Test
    public void orderFieldsPlaceFavoritesAndTilesAndTheRightEdgeMirrorsOnlyFavorites() {
        // Favorites sort by their third field (Ann 0, Alpha 1, Beta 2) and tiles by theirs (Menu
        // 0, Search 1). Ann's fourth field of 1 goes with the round contact image asserted below,
        // and with this active side value both edges open the panel here.
        prefs().edit().putString("pref_active_side", "2")
                .putStringSet("pref_favorites_set", set("com.x.beta:Beta:2:0", "Ann:555:0:1", "com.x.alpha:Alpha:1"))
                .putStringSet("pref_quick_settings_set", set("Search:ic_qs_search:1", "Menu:ic_qs_menu:0")).commit();
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertEquals(Arrays.asList("Ann", "Alpha", "Beta"), names(s.favoritesLayout));
        assertTrue(s.favoritesLayout.getChildAt(1) instanceof CircleImageView);
        assertEquals(Arrays.asList("Menu", "Search"), names(s.quickSettingsLayout));
        assertEquals(R.drawable.ic_qs_menu, resId(s.quickSettingsLayout.getChildAt(0).getBackground()));
        // The panel is closed before the right edge is touched, so the second open starts from a
        // hidden panel.
        s.closeButton.performClick();
        touch(s.rightEdgeWindow, ACTION_DOWN, 315, 300);
        // On the right edge the panel is anchored top right and the favorites run in reverse. The
        // favorites button moves after them to index 3, while the tiles keep their left-edge
        // order.
        assertEquals(Gravity.TOP | Gravity.RIGHT, s.mainLayoutParams.gravity);
        assertEquals(Arrays.asList("Beta", "Alpha", "Ann"), names(s.favoritesLayout));
        assertSame(s.favoritesButton, s.favoritesLayout.getChildAt(3));
        assertEquals(Arrays.asList("Menu", "Search"), names(s.quickSettingsLayout));
    }

    @Test
    public void cardWidthIsTwentiethsOfTheShortSideOrTheFullWidthLessHalfAMargin() {
        // pref_card_width, landscape only, width in portrait, width in landscape (margin 16 px)
        int[][] cases = {{21, 0, 312, 462}, {20, 0, 312, 312}, {10, 0, 152, 152}, {10, 1, 312, 152}};
        // Worked from the 320 px short side, a value n up to 20 gives 320*n/20 - 8, so 10 gives
        // 152 and 20 gives 312. A value of 21 switches to the full screen width less 8: 312 in
        // portrait and 462 in landscape. The landscape-only flag keeps the full-width 312 in
        // portrait.
        for (int landscape = 0; landscape < 2; landscape++) {
            // The qualifier is set once and stays for the whole second pass, so every case reruns
            // on the 470 x 320 landscape screen.
            if (landscape == 1) RuntimeEnvironment.setQualifiers("+land");
            for (int[] c : cases) {
                prefs().edit().putInt("pref_card_width", c[0]).putBoolean("pref_card_width_landscape_only", c[1] == 1)
                        .commit();
                EdgeService s = start();
                assertEquals(c[2 + landscape], s.mainLayoutParams.width);
                // The apps card takes the same width as the panel window.
                assertEquals(c[2 + landscape], s.appsCard.getLayoutParams().width);
            }
        }
    }

    @Test
    public void hideDuplicatesDropsSameLabelledFavoritesOrRecentsButNeverContacts() {
        install("com.x.alpha", "Alpha", 10);
        install("com.x.ann", "Ann", 20);
        // The favorite Alpha is another package with the installed Alpha's label, and the favorite
        // Ann is a contact sharing the installed Ann's label.
        prefs().edit().putStringSet("pref_favorites_set", set("com.other.alpha:Alpha:0:0", "Ann:555:1:1")).commit();
        // Mode 0 hides nothing, mode 1 drops the duplicate Alpha from favorites and mode 2 drops
        // it from recents. The contact Ann stays in favorites in every mode.
        String[][] recentsAndFavorites = {{"[Alpha, Ann]", "[Alpha, Ann]"}, {"[Alpha, Ann]", "[Ann]"}, {"[Ann]", "[Alpha, Ann]"}};
        for (int mode = 0; mode < 3; mode++) {
            prefs().edit().putString("pref_hide_duplicates", "" + mode).commit();
            EdgeService s = start();
            touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
            assertEquals(recentsAndFavorites[mode][0], names(s.recentsLayout).toString());
            assertEquals(recentsAndFavorites[mode][1], names(s.favoritesLayout).toString());
        }
    }

    @Test
    public void moveNamesTheItemInTheRowBandUnderTheFingerAndNothingOnABandEdge() {
        install("com.x.alpha", "Alpha", 10);
        prefs().edit().putStringSet("pref_quick_settings_set", set("Wi-Fi:ic_qs_wifi_on:0"))
                .putStringSet("pref_favorites_set", set("com.x.beta:Beta:0:0")).commit();
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        // Panel top 116: info to 148, tiles to 204, recents to 276, favorites to 348, buttons to 404;
        // the buttons row is navigation left of 5/8 of the 312 px card, media from there.
        Object[][] moves = {{80, 130, null}, {80, 180, "Wi-Fi"}, {80, 204, null}, {80, 240, "Alpha"}, {80, 276, null},
                {80, 300, "Beta"}, {80, 348, null}, {80, 370, "App drawer"}, {200, 370, "Previous"}, {80, 404, null}};
        TextView label = s.mainPanel.findViewById(R.id.label_text);
        // Each move either lands inside a band and names its item, or lies on a band's boundary
        // (204, 276, 348, 404) or in the info band and shows no label. An x of 200 passes 5/8 of
        // 312, which is 195, so it names the media button instead of the drawer.
        for (Object[] move : moves) {
            // Moves go to the left edge window that received the down, continuing the same
            // gesture.
            touch(s.leftEdgeWindow, ACTION_MOVE, (int) move[0], (int) move[1]);
            // With no item under the finger, the label is hidden rather than left blank.
            assertEquals(move[2] == null ? View.GONE : View.VISIBLE, label.getVisibility());
            if (move[2] != null) assertEquals(move[2], label.getText().toString());
        }
    }
}
