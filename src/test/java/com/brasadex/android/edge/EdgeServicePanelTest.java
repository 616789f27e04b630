/*
 * Exercises EdgeService's side panel under Robolectric. Each test stores preferences, creates the
 * service with start(), opens the panel with a touch on an edge window, then checks the resulting
 * views, started intents, system settings or su log. The static helpers share one default
 * preference file and drain the paused main looper one second at a time. They also install
 * launchable packages with optional usage stats and read the activities started since the last
 * read, oldest first. Commands the service runs through su are checked by polling the file named
 * by the SU_LOG environment variable, starting from a byte offset taken before the action.
 */
package com.brasadex.android.edge;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;
import com.brasadex.android.edge.pro.R;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The side panel jobs of EdgeService, one test each, from a touch, broadcast, message
 * or click, on Robolectric's 320x470 px screen at density 1. Its helpers serve EdgeServiceRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeServicePanelTest {
    /**
     * Prefix of the service's own intent actions; watcher messages and started intents are
     * compared against it.
     */
    static final String ACTION = "com.brasadex.android.edge.action.";
    final Application app = app();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the main looper's tasks that fall due within the next second of Robolectric's
        // clock, so delayed posts run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static SharedPreferences prefs() {
        // The package name plus _preferences is the default preference file, the same one the
        // service reads.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    static Set<String> set(String... entries) {
        return new HashSet<>(Arrays.asList(entries));
    }

    /** Creates the service as the system does; the licence stand-in refuses, as in the app. */
    static EdgeService start() {
        EdgeService s = Robolectric.buildService(EdgeService.class).create().get();
        idle();
        // The licence check is the first activity a new service starts, and reading it through
        // started() also clears every recorded start for the caller.
        assertEquals(ACTION + "CHECK_LICENSE", started().get(0).getAction());
        return s;
    }

    static void touch(View window, int action, int x, int y) {
        // Down and event times are both 0 for every event, and the looper is idled after each one
        // so posted panel work runs before the next assertion.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** The activities started since the last call, first started first. */
    static List<Intent> started() {
        LinkedList<Intent> started = new LinkedList<>();
        // getNextStartedActivity hands back the most recent intent still recorded, so adding each
        // one at the front restores start order and empties the record.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.addFirst(i);
        return started;
    }

    /** A launchable app, used minutes ago when minutes > 0. */
    static void install(String pkg, String label, int minutes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The icon and the MAIN/LAUNCHER filter on pkg.Main let launcher queries and icon loading
        // find the package.
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        // For example, minutes 30 stamps the first, last and last-used times 1,800,000 ms before
        // now; minutes 0 installs the package with no usage stats.
        long used = System.currentTimeMillis() - minutes * 60000L;
        if (minutes > 0) shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(used).setLastTimeStamp(used).setLastTimeUsed(used).build());
    }

    /** The names on a row's items, in view order. */
    static List<String> names(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // The tag's type decides the name: an app's label, a contact's display name or a
            // tile's key; children with any other tag are skipped.
            Object tag = row.getChildAt(i).getTag();
            String name = tag instanceof AppEntry ? ((AppEntry) tag).label
                    : tag instanceof ContactEntry ? ((ContactEntry) tag).displayName
                    : tag instanceof QuickSettingItem ? ((QuickSettingItem) tag).key : null;
            if (name != null) names.add(name);
        }
        return names;
    }

    static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static long suLogSize() throws Exception {
        // Byte size of the su log before an action, used as the start offset for assertSuLog; it
        // is 0 while no log exists.
        Path log = Paths.get(System.getenv("SU_LOG"));
        return Files.exists(log) ? Files.size(log) : 0;
    }

    /** Waits for the stubs/bin/su stand-in to log each line sent since from. */
    static void assertSuLog(long from, String... lines) throws Exception {
        Path log = Paths.get(System.getenv("SU_LOG"));
        String text = "";
        // Polls up to 50 times at 100 ms, about five seconds, until the last expected line appears
        // with its newline, reading only the text after from.
        for (int i = 0; i < 50 && !text.contains(lines[lines.length - 1] + "\n"); i++) {
            Thread.sleep(100);
            text = Files.exists(log) ? new String(Files.readAllBytes(log)).substring((int) from) : "";
        }
        // Each line is checked for presence only, so the order of the lines in the log is not
        // checked.
        for (String line : lines) assertTrue(line + " in " + text, text.contains(line + "\n"));
    }

    @Test
    public void edgeWindowsSitOnTheActiveSidesWithTabOrFirstRunHint() {
        // Active side 0 attaches only the left window; its child starts with the red left-corner
        // background and has alpha 0 once the looper is idled.
        prefs().edit().putString("pref_active_side", "0").commit();
        EdgeService s = Robolectric.buildService(EdgeService.class).create().get();
        View hint = s.leftEdgeWindow.getChildAt(0);
        assertEquals(R.drawable.round_corners_left_red, resId(hint.getBackground()));
        idle();
        assertEquals(0f, hint.getAlpha(), 0);
        // At density 1 the window is 12 px wide and 470 / 5 = 94 px high, at y = (470 - 94) / 2 =
        // 188, with type TYPE_PHONE.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) s.leftEdgeWindow.getLayoutParams();
        assertNull(s.rightEdgeWindow.getParent());
        // 6 x 2 px deep, a fifth of the screen high, centred

        assertEquals(Arrays.asList(12, 94, 188, Gravity.LEFT | Gravity.TOP, WindowManager.LayoutParams.TYPE_PHONE),
                Arrays.asList(p.width, p.height, p.y, p.gravity, p.type));

        // Side 1 with tabs shown attaches only the right window, whose tab is 6 px wide at alpha
        // 0.3.
        prefs().edit().putString("pref_active_side", "1").putBoolean("pref_show_edge_tabs", true).commit();
        s = Robolectric.buildService(EdgeService.class).create().get();
        View tab = s.rightEdgeWindow.getChildAt(0);
        assertNull(s.leftEdgeWindow.getParent());
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) s.rightEdgeWindow.getLayoutParams()).gravity);
        assertEquals(R.drawable.round_corners_right, resId(tab.getBackground()));
        assertEquals(0.3f, tab.getAlpha(), 0);
        assertEquals(6, tab.getLayoutParams().width);

        // Side 2 attaches both windows.
        prefs().edit().putString("pref_active_side", "2").commit();
        s = Robolectric.buildService(EdgeService.class).create().get();
        assertNotNull(s.leftEdgeWindow.getParent());
        assertNotNull(s.rightEdgeWindow.getParent());
    }

    @Test
    public void touchOpensPanelNamesAndRunsTheItemUnderTheFingerThenEndsFirstRun() throws Exception {
        // One Wi-Fi tile is stored at position 0, so the first tile in the row is Wi-Fi.
        prefs().edit().putStringSet("pref_quick_settings_set", Collections.singleton("Wi-Fi:ic_qs_wifi_on:0")).commit();
        EdgeService s = start();
        List<Integer> client = new ArrayList<>();
        Message hello = Message.obtain(null, 0);
        // A client registers by sending what 0 with a replyTo Messenger, and its replies land in
        // client on the main looper.
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> client.add(m.what)));
        EdgeService.messenger.send(hello);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);

        // A down at (5, 300) opens the panel, which the next check expects at x 4 and y 300 - 24 -
        // 32 - 56 - 72 = 116.
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertNotNull(s.mainPanel.getParent());
        // y less the status bar, info and tiles rows and half the apps card: the card's middle at the touch
        assertEquals(Arrays.asList(Gravity.TOP | Gravity.LEFT, 4, 300 - 24 - 32 - 56 - 72),
                Arrays.asList(s.mainLayoutParams.gravity, s.mainLayoutParams.x, s.mainLayoutParams.y));
        // Moving to (80, 180) over the first tile shows its key as the label and dims that tile to
        // alpha 0.5.
        touch(s.leftEdgeWindow, ACTION_MOVE, 80, 180);
        TextView label = s.mainPanel.findViewById(R.id.label_text);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Wi-Fi", label.getText().toString());
        assertEquals(0.5f, s.quickSettingsLayout.getChildAt(0).getAlpha(), 0);
        // Lifting the finger over the tile runs it, closes the panel, stores the first-run flag as
        // false and sends the client one reply, 13.
        touch(s.leftEdgeWindow, ACTION_UP, 80, 180);
        assertNull(s.mainPanel.getParent());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prefs().getBoolean("pref_first_run_service", true));
        assertEquals(Collections.singletonList(13), client);
    }

    @Test
    public void alternateModeOpensOnFlingAndHidesOnOutsideTouch() {
        prefs().edit().putString("pref_launch_mode", "1").commit();
        EdgeService s = start();
        // Events are dispatched with times 0, 20 and 40 ms and the looper is idled only at the
        // end, while the finger moves from x 2 to 120 along one row.
        s.leftEdgeWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 2, 300, 0));
        s.leftEdgeWindow.dispatchTouchEvent(MotionEvent.obtain(0, 20, ACTION_MOVE, 60, 300, 0));
        s.leftEdgeWindow.dispatchTouchEvent(MotionEvent.obtain(0, 40, ACTION_UP, 120, 300, 0));
        idle();
        assertNotNull(s.mainPanel.getParent());
        // Opening the panel by this gesture also starts the EDGE_GESTURE activity.
        assertEquals(ACTION + "EDGE_GESTURE", started().get(0).getAction());
        // ACTION_OUTSIDE on the panel window hides the panel.
        touch(s.mainPanel, ACTION_OUTSIDE, 0, 0);
        assertNull(s.mainPanel.getParent());
    }

    @Test
    public void infoRowShowsClockDateAndBatteryBroadcast() {
        prefs().edit().putBoolean("pref_use_12hour_format", true).commit();
        EdgeService s = start();
        // A battery broadcast with level 57 is sent before the panel opens, and the test expects
        // the text 57% with the ic_batt_50 icon.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        // With the 12-hour flag on, the time matches h:mm followed by AM or PM with no leading
        // zero, such as 9:05 PM.
        assertTrue(((TextView) s.mainPanel.findViewById(R.id.time_text)).getText().toString()
                .matches("(1[0-2]|[1-9]):[0-5]\\d [AP]M"));
        // The date text is padded with two spaces on each side and formatted in the default
        // locale.
        assertEquals(new SimpleDateFormat("  EEE, dd MMM  ").format(new Date()),
                ((TextView) s.mainPanel.findViewById(R.id.date_text)).getText().toString());
        assertEquals("57%", s.batteryText.getText().toString());
        assertEquals(R.drawable.ic_batt_50, resId(s.batteryIcon.getDrawable()));
    }

    @Test
    public void tilesShowInStoredOrderWithStateIconsAndATapRunsEach() throws Exception {
        String[] keys = app.getResources().getStringArray(R.array.quick_setting_keys);
        String[] icons = app.getResources().getStringArray(R.array.quick_setting_icons);
        // shown[i] is the icon suffix expected for keys[i] under the states set below, such as
        // wifi_off while Wi-Fi is disabled.
        String[] shown = {"wifi_off", "bluetooth_on", "silent", "rotate_off", "data_on", "flash_off", "location_on",
                "nfc_off", "brightness_high", "airplane_mode_on", "power", "back", "menu", "search",
                "expand_notifications", "screenshot"};
        Set<String> stored = new HashSet<>();
        // Every tile is stored as key:icon:index, and the test expects the row in the order of
        // keys.
        for (int i = 0; i < keys.length; i++) stored.add(keys[i] + ":" + icons[i] + ":" + i);
        prefs().edit().putStringSet("pref_quick_settings_set", stored).commit();
        ContentResolver settings = app.getContentResolver();
        // Rotation 0, manual brightness at 200 and airplane mode 1 are expected to show the
        // rotate_off, brightness_high and airplane_mode_on icons.
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().enable();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_CONNECTED);
        // flashlightOn is static, so it is set before the service starts rather than left as an
        // earlier test left it.
        QuickSettingsActions.flashlightOn = false;
        EdgeService s = start();
        // The log offset is taken before any tile runs, so only this test's su lines are searched.
        long su = suLogSize();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertEquals(Arrays.asList(keys), names(s.quickSettingsLayout));
        for (int i = 0; i < keys.length; i++) {
            View tile = s.quickSettingsLayout.getChildAt(i);
            assertEquals(keys[i], app.getResources().getIdentifier("ic_qs_" + shown[i], "drawable",
                    app.getPackageName()), resId(tile.getBackground()));
            // Each tile is clicked in turn; the panel ends up closed, but the tile views stay in
            // quickSettingsLayout for the later clicks.
            tile.performClick();
        }
        assertNull(s.mainPanel.getParent());
        // Wi-Fi, Bluetooth, the ringer, rotation and brightness mode are each flipped in place.
        assertTrue(app.getSystemService(WifiManager.class).isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, app.getSystemService(AudioManager.class).getRingerMode());
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        List<String> actions = new ArrayList<>();
        for (Intent intent : started()) actions.add(intent.getAction());
        // Four tiles open activities rather than switching a state directly.
        assertEquals(Arrays.asList(ACTION + "CAMERA_PERMISSION", Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_WIRELESS_SETTINGS, ACTION + "SCREENSHOT"), actions);
        // Data, airplane mode and the power, back, menu and search tiles go through su as shell
        // commands.
        assertSuLog(su, "svc data disable", "settings put global airplane_mode_on 0",
                "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false",
                "input keyevent 26", "input keyevent 4", "input keyevent 82", "input keyevent 84");

        // With WRITE_SETTINGS denied, the rotation tile at index 3 opens the write-settings screen
        // instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        s.quickSettingsLayout.getChildAt(3).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().get(0).getAction());
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Once camera permission and a flash are present, the tile at index 5 toggles flashlightOn
        // on and then off again.
        s.quickSettingsLayout.getChildAt(5).performClick();
        assertTrue(QuickSettingsActions.flashlightOn);
        s.quickSettingsLayout.getChildAt(5).performClick();
        assertFalse(QuickSettingsActions.flashlightOn);
    }

    @Test
    public void recentsShowNewestUsedAppsOrTheUsageAccessPrompt() {
        // Two recent slots: with no usage stats recorded, the row shows the usage access prompt,
        // and tapping it opens the usage access settings.
        prefs().edit().putInt("pref_recent_apps", 2).commit();
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertEquals(app.getString(R.string.usage_access), ((TextView) s.recentsLayout.getChildAt(1)).getText());
        s.recentsLayout.getChildAt(2).performClick();
        assertNull(s.mainPanel.getParent());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().get(0).getAction());

        install("com.x.alpha", "Alpha", 30);
        install("com.x.beta", "Beta", 20);
        install("com.x.gamma", "Gamma", 10);
        // The apps were used 30, 20, 10 and 1 minutes ago; the service's own package is left out,
        // and the two slots take the newest others, Gamma then Beta, dropping Alpha.
        install(app.getPackageName(), "Edge", 1);
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertEquals(Arrays.asList("Gamma", "Beta"), names(s.recentsLayout));
        // The second child holds Gamma, and tapping it launches com.x.gamma.
        s.recentsLayout.getChildAt(1).performClick();
        assertNull(s.mainPanel.getParent());
        assertEquals("com.x.gamma", started().get(0).getComponent().getPackageName());
    }

    @Test
    public void favoritesShowInStoredOrderAndATapLaunchesTheAppOrQuickContact() {
        install("com.x.alpha", "Alpha", 0);
        // The provider class named here serves the contacts authority, so the Data row inserted
        // below can be queried.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann: home");
        ann.put("data1", "555");
        ann.put("contact_id", 1);
        ann.put("lookup", "ann-key");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, ann);
        // A label or name may hold ':'; Bob has no contact row (renamed or deleted since).
        prefs().edit().putStringSet("pref_favorites_set",
                set("Ann: home:555:1:1", "com.x.alpha:Alpha: Pro:0:0", "Bob:777:2:1")).commit();
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        // The expected order follows the next-to-last field of each entry, 0, 1 and 2, and every
        // name keeps its ':'.
        assertEquals(Arrays.asList("Alpha: Pro", "Ann: home", "Bob"), names(s.favoritesLayout));
        ImageView annView = (ImageView) s.favoritesLayout.getChildAt(2); // Ann has no photo row
        assertEquals(R.drawable.ic_contact_generic, resId(annView.getDrawable()));
        // The favourite views sit at children 1 to 3; the app entry launches com.x.alpha and
        // closes the panel.
        s.favoritesLayout.getChildAt(1).performClick();
        assertNull(s.mainPanel.getParent());
        assertEquals("com.x.alpha", started().get(0).getComponent().getPackageName());
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        s.favoritesLayout.getChildAt(2).performClick();
        // Ann's tap opens a quick-contact intent on her lookup key, ann-key.
        Intent quickContact = started().get(0);
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, quickContact.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "ann-key"), quickContact.getData());
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        // Bob's entry has no contact row, so his tap closes the panel and starts nothing.
        s.favoritesLayout.getChildAt(3).performClick();
        assertNull(s.mainPanel.getParent());
        assertTrue(started().isEmpty());
    }

    @Test
    public void navigationButtonsCloseGoHomeSendKeysAndOpenTheDrawer() throws Exception {
        // The back and power buttons are switched on so that they can be tapped.
        prefs().edit().putBoolean("pref_back_button", true).putBoolean("pref_power_button", true).commit();
        EdgeService s = start();
        long su = suLogSize();
        // The panel is reopened before each button because each tap closes it.
        for (View button : new View[]{s.closeButton, s.homeButton, s.backButton, s.powerButton, s.appDrawerButton}) {
            touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
            button.performClick();
            assertNull(s.mainPanel.getParent());
        }
        // Only home and the drawer start activities, in that order; back and power send key events
        // 4 and 26 through su.
        List<Intent> started = started();
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_HOME));
        assertEquals(DrawerActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertSuLog(su, "input keyevent 4", "input keyevent 26");
    }

    @Test
    public void mediaButtonsSendKeyDownAndUpAndPlayShowsPauseWhileMusicPlays() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // With music active, the play button shows the pause icon when the panel opens.
        shadowOf(audio).setIsMusicActive(true);
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        assertEquals(R.drawable.ic_qs_media_pause, resId(s.mediaPlayButton.getBackground()));
        s.mediaPrevButton.performClick();
        s.mediaPlayButton.performClick();
        s.mediaNextButton.performClick();
        List<String> keys = new ArrayList<>();
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) keys.add(key.getAction() + ":" + key.getKeyCode());
        // Each button dispatches a down (0) and then an up (1), with key codes 88, 85 and 87,
        // which are Android's previous, play/pause and next media keys.
        assertEquals(Arrays.asList("0:88", "1:88", "0:85", "1:85", "0:87", "1:87"), keys);
    }

    void watcher(String action) {
        // The watcher reaches the service through this broadcast, which carries one of the
        // service's actions as its action extra.
        app.sendBroadcast(new Intent("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER")
                .putExtra("action", ACTION + action));
        idle();
    }

    @Test
    public void watcherMessagesOpenCloseRecheckCancelRateAndStop() {
        EdgeService s = start();
        watcher("OPEN_CARD");
        assertNotNull(s.mainPanel.getParent());
        assertEquals(Gravity.TOP | Gravity.LEFT, s.mainLayoutParams.gravity);
        watcher("CLOSE_CARD");
        assertNull(s.mainPanel.getParent());
        watcher("CANCEL_RATE_DIALOG");
        // Cancelling the rate dialog stores -1 both in the static counter and in the preferences.
        assertEquals(-1, EdgeService.rateDialogCounter);
        assertEquals(-1, prefs().getInt("pref_rate_dialog_counter", 0));
        // Retrying starts the licence check activity again.
        watcher("RETRY_CHECK_LICENSE");
        assertEquals(ACTION + "CHECK_LICENSE", started().get(0).getAction());
        // Each refusal stopped the service; clear that record to see CLOSE_SERVICE stop it.
        ReflectionHelpers.setField(shadowOf(s), "selfStopped", false);
        watcher("CLOSE_SERVICE");
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    Set<String> packageSetAfter(String action, boolean withAlpha) throws Exception {
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.x.alpha")));
        Set<String> set = null;
        // Polls up to 50 rounds of an idle plus a 100 ms sleep until the stored set does or does
        // not hold com.x.alpha:Alpha, and returns the last read either way.
        for (int i = 0; i < 50 && (set == null || set.contains("com.x.alpha:Alpha") != withAlpha); i++) {
            idle();
            Thread.sleep(100);
            set = prefs().getStringSet("pref_package_set", null);
        }
        return set;
    }

    @Test
    public void packageBroadcastRebuildsThePackageSet() throws Exception {
        start();
        install("com.x.alpha", "Alpha", 0);
        // Entries have the form package:label, and in both checks the service's own package is
        // listed with the label Edge.
        assertEquals(set("com.brasadex.android.edge.pro:Edge", "com.x.alpha:Alpha"),
                packageSetAfter(Intent.ACTION_PACKAGE_ADDED, true));
        // The launcher activity and the package are both removed before the broadcast, so the
        // rebuild no longer finds Alpha.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.x.alpha", "com.x.alpha.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.x.alpha");
        assertEquals(set("com.brasadex.android.edge.pro:Edge"), packageSetAfter(Intent.ACTION_PACKAGE_REMOVED, false));
    }

    @Test
    public void landscapeReflowsEdgeWindowsAndCardWidth() {
        prefs().edit().putString("pref_active_side", "2").commit();
        EdgeService s = start();
        // Landscape turns the 320 x 470 screen into one 470 wide and 320 high.
        RuntimeEnvironment.setQualifiers("+land");
        s.onConfigurationChanged(app.getResources().getConfiguration());
        for (View window : new View[]{s.leftEdgeWindow, s.rightEdgeWindow}) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Each edge is 320 / 5 = 64 px high, at y = (320 - 64) / 2 = 128.
            assertEquals(Arrays.asList(64, 128), Arrays.asList(params.height, params.y));
        }
        // The panel and the apps card are 470 - 8 = 462 px wide, the landscape width less 8.
        assertEquals(470 - 8, s.mainLayoutParams.width);
        assertEquals(470 - 8, s.appsCard.getLayoutParams().width);
        // A change that keeps the orientation, such as the font scale, leaves the edges as they are.
        Configuration fontScale = new Configuration(app.getResources().getConfiguration());
        fontScale.fontScale = 1.3f;
        s.onConfigurationChanged(fontScale);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) s.leftEdgeWindow.getLayoutParams();
        assertEquals(Arrays.asList(64, 128), Arrays.asList(params.height, params.y));
    }

    /** Camera.open on a device whose camera another app holds. */
    @Implements(Camera.class)
    public static class HeldCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void flashlightTileLeavesTheTorchOffWhileAnotherAppHoldsTheCamera() {
        // A single flashlight tile with its off icon sits at position 0, and the permission and
        // flash feature are granted so that only the open failure is left.
        prefs().edit().putStringSet("pref_quick_settings_set", set(app.getString(R.string.qs_flashlight) + ":ic_qs_flash_off:0")).commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        QuickSettingsActions.flashlightOn = false;
        EdgeService s = start();
        touch(s.leftEdgeWindow, ACTION_DOWN, 5, 300);
        // The failed open leaves flashlightOn false, yet the tap still closes the panel.
        s.quickSettingsLayout.getChildAt(0).performClick();
        assertFalse(QuickSettingsActions.flashlightOn);
        assertNull(s.mainPanel.getParent());
    }
}
