/*
 * Tests EditAppIconsActivity, the grid for picking favorite apps. Stored favorites come up
 * checked, taps toggle the checks, and Done writes pref_favorites_set with fresh order numbers and
 * finishes. A free-edition context stops at five checks with a toast and offers a store link.
 * Helpers come from EditModeTest and ChooseFavoritesActivityTest.
 */
package com.brasadex.android.edge;

import static com.brasadex.android.edge.ChooseFavoritesActivityTest.launcherApp;
import static com.brasadex.android.edge.EditModeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import com.brasadex.android.edge.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favorite app icons editor. */
@RunWith(RobolectricTestRunner.class)
public class EditAppIconsActivityTest {

    @Test
    public void gridShowsStoredFavoritesAndDoneSavesTheToggledChoice() {
        launcherApp("a.alpha", "Alpha");
        launcherApp("b.beta", "Beta: Pro");
        // The stored label itself contains a colon, and the reopened grid still shows it whole.
        prefs().edit().putStringSet("pref_favorites_set", set("b.beta:Beta: Pro:0")).commit();
        EditAppIconsActivity a = open(EditAppIconsActivity.class);
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(View.GONE, a.findViewById(R.id.get_pro).getVisibility());
        assertEquals(3, grid.getCount()); // Alpha, Beta and this app
        assertFalse(checked(grid, 0));
        assertTrue(checked(grid, 1));

        tap(grid, 0);
        // Alpha is checked on and Beta off, leaving only Alpha.
        tap(grid, 1);
        a.findViewById(R.id.done).performClick();

        // Alpha is saved alone, with order 0.
        assertEquals(set("a.alpha:Alpha:0"), stored("pref_favorites_set"));
        assertTrue(a.isFinishing());
        // Opened again, the grid comes from the cached "package:label" set, labels whole.
        grid = open(EditAppIconsActivity.class).findViewById(R.id.gridview);
        assertEquals("Beta: Pro", ((AppEntry) grid.getItemAtPosition(1)).label);
        assertTrue(checked(grid, 0));
    }

    @Test
    public void freeEditionRefusesASixthAppAndGetProOpensTheStorePage() {
        // Six cached package:label entries give the grid its six cells.
        prefs().edit().putStringSet("pref_package_set",
                set("p1:A", "p2:B", "p3:C", "p4:D", "p5:E", "p6:F")).commit();
        EditAppIconsActivity a = open(EditAppIconsActivity.class);
        // The free context is swapped in after the activity is built, so the limit check reads the
        // free package name.
        EditAppIconsActivity.appContext = free(a);
        GridView grid = a.findViewById(R.id.gridview);
        for (int i = 0; i < 6; i++) tap(grid, i);

        // The sixth tap is refused: the first five stay checked and the toast is shown.
        assertTrue(checked(grid, 4));
        assertFalse(checked(grid, 5));
        assertEquals("The free edition keeps five favorites. Get Pro for more.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.get_pro).performClick();
        // Get Pro opens the store page of the pro package.
        assertEquals("market://details?id=com.brasadex.android.edge.pro",
                shadowOf(a).getNextStartedActivity().getDataString());
    }
}
