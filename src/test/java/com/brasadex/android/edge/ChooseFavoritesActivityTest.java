/*
 * Robolectric tests that drive ChooseFavoritesActivity through its two pager pages. Launcher apps
 * come from the shadow package manager, contact rows are inserted through a provider registered
 * under the contacts authority, and earlier choices are seeded into shared preferences. Each test
 * taps grid cells, presses done or rearrange, and checks the strings written back to preferences;
 * the shared helpers are imported statically from EditModeTest.
 */
package com.brasadex.android.edge;

import static com.brasadex.android.edge.EditModeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import com.brasadex.android.edge.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favorites chooser: a page of launcher apps and a page of phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFavoritesActivityTest {

    /**
     * The ResolveInfo answers the MAIN and LAUNCHER intent, so the package is listed as a launcher
     * app, with activity name pkg + ".Main".
     */
    static void launcherApp(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * Arguments are read in groups of four: contact id, name, number and primary flag; a count
     * that is not a multiple of four throws when an index runs past the end. The lookup key is "k"
     * plus the id.
     */
    static void contacts(Object... idNameNumberPrimary) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < idNameNumberPrimary.length; i += 4) {
            ContentValues v = new ContentValues();
            v.put("contact_id", (Integer) idNameNumberPrimary[i]);
            v.put("lookup", "k" + idNameNumberPrimary[i]);
            v.put("display_name", (String) idNameNumberPrimary[i + 1]);
            v.put("data1", (String) idNameNumberPrimary[i + 2]);
            v.put("is_primary", (Integer) idNameNumberPrimary[i + 3]);
            v.put("times_contacted", 0);
            app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    static GridView page(ChooseFavoritesActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Switching without smooth scrolling and then idling lets the page be built before its
        // grid is read.
        pager.setCurrentItem(page, false);
        idle();
        return (GridView) pager.getChildAt(page + 1); // child 0 is the title strip
    }

    @Test
    public void listsAppsAndContactsAndDoneSavesTheToggledChoice() {
        launcherApp("a.alpha", "Alpha");
        launcherApp("b.beta", "Beta: Pro");
        // Ann has two numbers and only the second is primary, while the assertions expect one
        // entry for Ann holding 555999, the primary number with its space removed.
        contacts(1, "Ann", "(555) 123-4567", 0, 1, "Ann", "555 999", 1, 2, "Bob: work", "777-1", 0);
        // In the saved strings, the field before last follows the order of the taps (0 for Alpha,
        // 1 for Ann, 6 for the seventh app), and the last field is 0 for apps and 1 for contacts,
        // as the assertions show; labels that contain a colon are kept whole.
        prefs().edit().putStringSet("pref_favorites_set", set("b.beta:Beta: Pro:0:0", "Bob: work:7771:1:1")).commit();
        ChooseFavoritesActivity a = open(ChooseFavoritesActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.rearrange).getVisibility());

        GridView apps = page(a, 0);
        assertEquals("Alpha", ((AppEntry) apps.getItemAtPosition(0)).label);
        assertFalse(checked(apps, 0));
        assertTrue(checked(apps, 1));
        // Loading writes pref_package_set, which includes this app's own package under the label
        // Edge.
        assertEquals(set("a.alpha:Alpha", "b.beta:Beta: Pro", "com.brasadex.android.edge.pro:Edge"), stored("pref_package_set"));
        // The first tap checks Alpha and the second unchecks the seeded Beta.
        tap(apps, 0);
        tap(apps, 1);

        GridView people = page(a, 1);
        assertEquals(2, people.getCount());
        assertEquals("555999", ((ContactEntry) people.getItemAtPosition(0)).number);
        assertTrue(checked(people, 1));
        // pref_contact_set pairs each name with its contact id, one entry per contact.
        assertEquals(set("Ann:1", "Bob: work:2"), stored("pref_contact_set"));
        tap(people, 0);
        tap(people, 1);
        a.findViewById(R.id.done).performClick();

        // Only the toggled state survives: Beta and Bob are dropped, and Alpha and Ann are saved
        // in the order they were tapped.
        assertEquals(set("a.alpha:Alpha:0:0", "Ann:555999:1:1"), stored("pref_favorites_set"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void proEditionTakesAnyNumberAndRearrangeReturns16() {
        // The label G:H itself holds a colon, and it comes back whole in p7:G:H:6:0.
        prefs().edit().putBoolean("pref_first_run_activity", false).putStringSet("pref_package_set",
                set("p1:A", "p2:B", "p3:C", "p4:D", "p5:E", "p6:F", "p7:G:H")).commit();
        ChooseFavoritesActivity a = open(ChooseFavoritesActivity.class);
        GridView apps = page(a, 0);
        for (int i = 0; i < 7; i++) tap(apps, i);
        a.findViewById(R.id.rearrange).performClick();

        assertEquals(7, stored("pref_favorites_set").size());
        assertTrue(stored("pref_favorites_set").contains("p7:G:H:6:0"));
        // Rearrange saves the same way done does, then finishes with result code 16.
        assertEquals(16, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void freeEditionRefusesASixthAppAndASixthContact() {
        prefs().edit().putStringSet("pref_package_set",
                set("p1:A", "p2:B", "p3:C", "p4:D", "p5:E", "p6:F")).commit();
        contacts(1, "A", "1", 0, 2, "B", "2", 0, 3, "C", "3", 0, 4, "D", "4", 0, 5, "E", "5", 0, 6, "F", "6", 0);
        ChooseFavoritesActivity a = open(ChooseFavoritesActivity.class);
        // After the activity opens, activityContext is replaced with free(a), and from then on the
        // sixth tap on each page is refused.
        ChooseFavoritesActivity.activityContext = free(a);
        GridView apps = page(a, 0);
        for (int i = 0; i < 6; i++) tap(apps, i);
        GridView people = page(a, 1);
        for (int i = 0; i < 6; i++) tap(people, i);

        assertTrue(checked(apps, 4));
        assertFalse(checked(apps, 5));
        assertTrue(checked(people, 4));
        assertFalse(checked(people, 5));
        // One toast for each refused tap, so two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("The free edition keeps five favorites. Get Pro for more.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.done).performClick();
        // Five apps plus five contacts give 10 saved favorites.
        assertEquals(10, stored("pref_favorites_set").size());
    }
}
