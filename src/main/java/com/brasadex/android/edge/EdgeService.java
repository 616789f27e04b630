/*
 * Runs as a long-lived service that places thin touch strips on the screen edges through
 * WindowManager and, when the edge gesture detector sees a fling, adds a floating panel of
 * quick-setting toggles, recent apps, favorites, navigation and media buttons. onCreate builds
 * everything in a fixed order: system services, dimensions, screen size, preferences, views,
 * stored lists, buttons, gestures, then broadcast receivers. showPanel fills every section from
 * shared fields (preferences, the favorites and quickSettings lists, the alignment and edit
 * flags), and hidePanel takes the panel off screen. A bound client sends Messenger codes that open
 * an edit mode for favorites or quick settings, whose order is written back to preferences by
 * exitEditMode.
 */
package com.brasadex.android.edge;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.android.edge.pro.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the edge overlays and the panel. Listener, receiver and runnable objects are built with
 * this instance so they can read and change its fields; many settings are static, so they live on
 * the class rather than on one instance.
 */
public class EdgeService extends Service {

    static final String TAG = EdgeService.class.getSimpleName();
    /**
     * Filled by loadPreferences. activeSide is 0 for the left edge, 1 for the right and 2 for
     * both; hideDuplicates is 0 to keep both rows, 1 to drop favorites whose label matches a
     * recent app, and 2 to drop recents whose label matches a favorite.
     */
    private static int cardColor, iconMargin, edgeHeight, edgeSensitivity, edgePosition, activeSide, settingsColor,
            textColor, hideDuplicates;
    /**
     * rateDialogCounter counts panel closes, and -1 turns both the counting and the rate prompt
     * off. iconSize is the pixel edge length of every recent and favorite icon.
     */
    static int rateDialogCounter = 0, iconSize;
    /**
     * Number of recent apps asked of the loader; 0 hides the recents row except in edit mode.
     */
    public static int recentAppsCount = 0;
    /**
     * hasFavorites and hasQuickSettings are true only when the stored string set holds at least
     * one entry.
     */
    private static boolean mediaButtonsEnabled, powerButtonEnabled, backButtonEnabled, vibrateEnabled, showTimeDateBattery,
            cardWidthLandscapeOnly, use12HourFormat, hasFavorites, hasQuickSettings;
    static boolean isFirstRun;
    public static int textSize;
    /**
     * When true, the edge strips get the gesture-based touch listener and the panel gets its own
     * touch listener; otherwise the item touch listener is used.
     */
    static boolean isLaunchModeAlt = false;
    static SharedPreferences prefs;
    /**
     * Receives the codes sent by bound clients; it is set to null in onDestroy.
     */
    static MessageHandler handler;
    static Messenger messenger = null;
    static Context appContext;
    public static boolean showEdgeTabs;
    /**
     * The replyTo of the latest incoming message and the target of sendToClient; onUnbind clears
     * it.
     */
    static Messenger clientMessenger = null;
    /**
     * Recomputed by every loadScreenSize call; true only when the width is greater than the
     * height.
     */
    private static boolean isLandscape = false;
    /**
     * Pixel width derived by loadCardWidthPrefs; callers read it through getCardWidth, which can
     * replace it in portrait.
     */
    private static int cardWidth;
    /**
     * Stays 0 when the platform has no status bar dimension; showPanel subtracts it from the touch
     * position.
     */
    private int statusBarHeight = 0;
    //Replace with the app's own random salt
    private static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Section heights in pixels. The favorites, recents and quick-settings heights drop to 0 while
     * their section is hidden and are reloaded from dimens when it is shown again, and showPanel's
     * vertical offset uses whatever values they hold.
     */
    int navigationHeight, favoritesHeight, quickSettingsHeight, infoHeight, recentsHeight, rowHeight;
    WindowManager windowManager;
    private int screenWidth, smallMargin, mediumMargin;
    int screenHeight, largeMargin;
    /**
     * The two edge windows are overlay containers for the edge strips; mainPanel is the inflated
     * panel added on each show and removed on each hide.
     */
    RelativeLayout leftEdgeWindow, rightEdgeWindow, mainPanel;
    HorizontalScrollView quickSettingsScroll, recentsScroll, favoritesScroll;
    CardView appsCard;
    private RevealFrameLayout appsReveal;
    ImageView appDrawerButton, closeButton, homeButton, recentsButton, favoritesButton,
            powerButton, backButton, mediaPrevButton, mediaPlayButton, mediaNextButton;
    View progressBar;
    private View leftEdgeView, rightEdgeView;
    private RelativeLayout infoLayout;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private BluetoothAdapter bluetoothAdapter;
    private NfcAdapter nfcAdapter;
    private LocationManager locationManager;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private LayoutInflater layoutInflater;
    private Handler uiHandler;
    private PackageManager packageManager;
    /**
     * Matches every activity shown in the launcher; PackageSetUpdateTask queries with it.
     */
    private Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null)
            .addCategory(Intent.CATEGORY_LAUNCHER);
    ArrayList<QuickSettingItem> quickSettings;
    ArrayList<FavoriteItem> favorites;
    /**
     * leftAligned mirrors every row of the panel; editMode keeps hidden sections visible and turns
     * duplicate filtering off.
     */
    boolean leftAligned, editMode = false;
    ActivityOptions animationOptions;
    LinearLayout quickSettingsLayout, navigationLayout, recentsLayout,
            favoritesLayout, mediaLayout;
    /**
     * One set of window parameters reused for every addView of mainPanel; showPanel rewrites its
     * gravity, x and y each time.
     */
    WindowManager.LayoutParams mainLayoutParams;
    private WindowManager.LayoutParams leftEdgeParams, rightEdgeParams;
    private View.OnLongClickListener onIconLongClick = new IconLongClickListener(this);
    private View.OnKeyListener keyListener = new NoOpKeyListener(this);
    private View.OnDragListener dragListener = new CardDragListener(this);
    private View.OnTouchListener edgeTouchListener = new ItemTouchListener(this);
    private View.OnTouchListener edgeTouchListenerAlt = new GestureTouchListener(this);
    private View.OnTouchListener mainTouchListener = new BackKeyTouchListener(this);
    /**
     * Runnables posted on uiHandler; cancelPendingHide removes both before the panel goes away.
     */
    private Runnable showProgressRunnable = new ScaleInRunnable(this), hideProgressRunnable = new HideRunnable(this);
    GestureDetector gestureDetector;
    private TextView labelText, timeText, dateText;
    TextView batteryText;
    ImageView batteryIcon;
    Button removeButton, doneButton;
    private View.OnClickListener navClickListener = new ButtonActionsListener(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    private BroadcastReceiver messageReceiver = new WatcherMessageReceiver(this);
    private LicenseCallback callback;
    private LicenseChecker licenseChecker;

    @Override
    public void onCreate() {
        super.onCreate();

        //Initialize Messenger
        handler = new MessageHandler();
        // onBind hands this Messenger's binder to clients, and sendToClient stamps it as replyTo
        // so clients can answer.
        messenger = new Messenger(handler);

        //SET appContext
        appContext = this;

        //Get android_id
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //Licensing
        callback = new WatcherCallback();
        licenseChecker = new LicenseChecker(this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(salt, getPackageName(), android_id)),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgSaYBFjDorCubybD4kEPW3JuyzX1zJYHk8ez/NPdmhdj08htYc7ktXwb2zk4zu6e0LQ1MQFBChVT9wTiTMXySUF1rj03F2bQHjokQaPJwllwzSOmVJsFR1VIwJj7Gyw+X3atsFkMfENGoPv0fLPVpPo3gVpCrp3OMD6zndAQtKhdRTJbbts+HPz4bRJUdklyjRm3toCM23eWClkBL93j321JShLMtR0pnDxHxmGQ88fA/+zcafat1z7pLuIGypyB7FGFdgY/GaZ35Kc664tcvOz22XpV8EJ7lklcswK9n4LCL03gNQtFNiod7hK80fRj6/sLDR9jX6l8xrUvcA4OGwIDAQAB");

        //Order is important here!
        initSystemServices();
        // initSystemServices goes first because it opens prefs and windowManager and uses
        // appContext, which is assigned above. loadDimensions supplies the margins that card width
        // uses, loadScreenSize must precede loadPreferences because default edge height, edge
        // position and card width come from the screen size, and createViews reads all of these.
        loadDimensions();
        loadScreenSize();
        loadPreferences();
        createViews();

        // A service created in landscape reflows the edge windows and card at once;
        // reflowForOrientation needs the windows and layout params made by createViews.
        if (isLandscape) {
            Log.v(TAG, "is landscape: " + isLandscape);
            reflowForOrientation();
        }

        // The stored lists are read here and rendered later by the loaders that showPanel calls.
        loadFavoritesPrefs();
        loadQuickSettingsPrefs();

        // Buttons must exist before any showPanel, because loadNavigation and loadMedia add these
        // same ImageView instances on each show.
        createNavButtons();
        createMediaButtons();
        // Runs after createViews because it attaches listeners to the edge windows and to
        // mainPanel.
        setupGestures();

        //Register Broadcast Receivers
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(messageReceiver, new IntentFilter("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER"));

        // Package broadcasts carry a package: URI, so the filter needs the "package" data scheme
        // or none of these actions would be delivered.
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed; the intent's
        // content is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The int extra under the R.string.MSG key picks the same actions as message codes 1 and
        // 2: reload favorites or quick settings, show the panel centred on the screen, and enter
        // that edit mode. The binder is returned whatever the code.
        if (intent.getExtras() != null) {
            switch (intent.getExtras().getInt(getString(R.string.MSG))) {
                case 0:
                    break;
                case 1:
                    editMode = true;
                    loadFavoritesPrefs();
                    showPanel(screenWidth / 2, screenHeight / 2);
                    enterEditMode(1);
                    break;
                case 2:
                    editMode = true;
                    loadQuickSettingsPrefs();
                    showPanel(screenWidth / 2, screenHeight / 2);
                    enterEditMode(2);
                    break;
            }
        }
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no client messenger, sendToClient does nothing until a new message arrives.
        clientMessenger = null;
        return super.onUnbind(intent);
    }

    void sendToClient(int msg) {
        // replyTo carries this service's messenger so the client can reply to the handler; a
        // failed delivery is only printed.
        Message message = Message.obtain(null, msg);
        message.replyTo = messenger;
        if (clientMessenger != null)
            try {
                clientMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    private void initSystemServices() {
        // Package name plus "_preferences" is the file the default shared preferences use, opened
        // in the multi-process mode.
        prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_MULTI_PROCESS);
        packageManager = getPackageManager();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // getDefaultAdapter gives null on hardware without Bluetooth; refreshQuickSettingStates
        // then shows Bluetooth off.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        NfcManager nfcManager = (NfcManager) appContext.getSystemService(Context.NFC_SERVICE);
        // When no NfcManager is returned, nfcAdapter stays null and the NFC toggle is drawn as
        // off.
        if (nfcManager != null) {
            nfcAdapter = nfcManager.getDefaultAdapter();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created on the thread running onCreate, the main thread, so every runnable posted on it
        // touches views safely.
        uiHandler = new Handler();
        // Fade in and fade out animations passed when this service starts activities, such as the
        // rate dialog.
        animationOptions = ActivityOptions.makeCustomAnimation(appContext
                , R.anim.fade_in, R.anim.fade_out);
        Intent homeScreenIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        homeScreenIntent.resolveActivityInfo(packageManager, 0);

        //License Check
        if (QuickSettingsActions.getEditionFlag(appContext) == 1) {
            checkLicense();
        }
    }

    private void loadPreferences() {
        // The launch mode is stored as a string; only "1" selects the alternate mode.
        isLaunchModeAlt = (Integer.valueOf(prefs.getString(getString(R.string.pref_launch_mode),
                "0"))) == 1;
        vibrateEnabled = prefs.getBoolean(getString(R.string.pref_vibrate), true);
        recentAppsCount = prefs.getInt(getString(R.string.pref_recent_apps), 5);
        showTimeDateBattery = prefs.getBoolean(getString(R.string.pref_time_date_battery), true);
        mediaButtonsEnabled = prefs.getBoolean(getString(R.string.pref_media_buttons), true);
        backButtonEnabled = prefs.getBoolean(getString(R.string.pref_back_button), false);
        powerButtonEnabled = prefs.getBoolean(getString(R.string.pref_power_button), false);
        loadCardWidthPrefs();
        // Scales the density icon size by (5 + pref / 2) / 10 in integer steps, multiplying before
        // dividing. With a base of 48 px: pref 10 gives 48 × 10 / 10 = 48, pref 7 gives 7 / 2 = 3,
        // so 48 × 8 / 10 = 38, and pref 20 gives 72.
        iconSize = QuickSettingsActions.getIconSizeForDensity(appContext)
                * (5 + (prefs.getInt(getString(R.string.pref_icon_size), 10) / 2)) / 10;
        iconMargin = Integer.valueOf(prefs.getString(getString(R.string.pref_icon_margin), "8"));
        // The default height is a fifth of the long side; on a 1080 × 1920 portrait screen, 1920 /
        // 5 = 384 px.
        edgeHeight = prefs.getInt(getString(R.string.pref_edge_height),
                (isLandscape ? screenWidth : screenHeight) / 5);
        // The default position centres the strip on the long side: 1920 / 2 − 384 / 2 = 768 px.
        edgePosition = prefs.getInt(getString(R.string.pref_edge_position),
                ((isLandscape ? screenWidth : screenHeight) / 2) - (edgeHeight / 2));
        edgeSensitivity = prefs.getInt(getString(R.string.pref_edge_sensitivity), 6);
        showEdgeTabs = prefs.getBoolean(getString(R.string.pref_show_edge_tabs), false);
        activeSide = Integer.valueOf(prefs.getString(getString(R.string.pref_active_side), "0"));
        // Integer.toHexString drops leading zeros, so a colour with alpha below 0x10 comes out
        // shorter than 8 digits. The loops pad it back to AARRGGBB for Color.parseColor, for
        // example 0x00fafafa gives "fafafa", which becomes "00fafafa".
        String cardColorString = Integer.toHexString(prefs.getInt(getString(R.string.pref_card_color), 0xfffafafa));
        String settingsColorString = Integer.toHexString(prefs.getInt(getString(R.string.pref_settings_color), 0xfffafafa));
        String textColorString = Integer.toHexString(prefs.getInt((getString(R.string.pref_text_color)), 0xfffafafa));
        while (!(cardColorString.length() == 8))
            cardColorString = "0" + cardColorString;
        while (!(settingsColorString.length() == 8))
            settingsColorString = "0" + settingsColorString;
        while (!(textColorString.length() == 8))
            textColorString = "0" + textColorString;
        cardColor = Color.parseColor("#" + cardColorString);
        settingsColor = Color.parseColor("#" + settingsColorString);
        textColor = Color.parseColor("#" + textColorString);
        // Text size is stored as a string and applied in sp by createViews.
        textSize = Integer.valueOf(prefs.getString(getString(R.string.pref_text_size), "16"));
        use12HourFormat = prefs.getBoolean(getString(R.string.pref_use_12hour_format), false);
        hideDuplicates = Integer.valueOf(prefs.getString(getString(R.string.pref_hide_duplicates), "0"));
        isFirstRun = prefs.getBoolean(getString(R.string.pref_first_run_service), true);
        rateDialogCounter = prefs.getInt(getString(R.string.pref_rate_dialog_counter), 0);
    }

    private void loadCardWidthPrefs() {
        // A width of 21 or more means the full screen width; smaller values are twentieths of the
        // short side. On a 1080 px wide portrait screen with a 48 px medium margin, width 10 gives
        // 1080 × 10 / 20 − 24 = 516 px.
        int width = prefs.getInt(getString(R.string.pref_card_width), 21);
        cardWidthLandscapeOnly = prefs.getBoolean(getString(R.string.pref_card_width_landscape_only),
                false);
        if (width >= 21) {
            cardWidth = (screenWidth - mediumMargin / 2);
        } else {
            cardWidth = (((isLandscape ? screenHeight : screenWidth) * width) / 20) - (mediumMargin / 2);
        }
    }

    private void maybeShowRateDialog() {
        // hidePanel increments the counter before calling this, so the prompt opens when the count
        // reaches 100, 200, 300 or 400, and never once it passes 400 or is -1.
        if (rateDialogCounter != -1 && rateDialogCounter % 100 == 0 && rateDialogCounter < 401) {
            Intent intent = new Intent(appContext, EdgeWatcherActivity.class);
            intent.setAction("com.brasadex.android.edge.action.RATE_DIALOG");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent, animationOptions.toBundle());
        }
    }

    final int getCardWidth() {
        // With the landscape-only option, portrait uses the full screen width less half the medium
        // margin, and the stored width applies only in landscape.
        if (cardWidthLandscapeOnly) {
            if (isLandscape) return cardWidth;
            else return screenWidth - mediumMargin / 2;
        } else
            return cardWidth;
    }

    private void loadDimensions() {
        // getDimension returns pixels as a float; the cast truncates.
        infoHeight = (int) getResources().getDimension(R.dimen.info_height);
        quickSettingsHeight = (int) getResources().getDimension(R.dimen.quick_settings_height);
        recentsHeight = (int) getResources().getDimension(R.dimen.recents_height);
        favoritesHeight = (int) getResources().getDimension(R.dimen.favorites_height);
        navigationHeight = (int) getResources().getDimension(R.dimen.navigation_height);

        // getIdentifier returns 0 when the platform has no such dimension, and then
        // statusBarHeight stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // 2, 16 and 32 dp margins plus a 48 dp row height, all converted to pixels for this
        // density.
        smallMargin = QuickSettingsActions.dpToPx(appContext, 2);
        mediumMargin = QuickSettingsActions.dpToPx(appContext, 16);
        largeMargin = QuickSettingsActions.dpToPx(appContext, 32);
        rowHeight = QuickSettingsActions.dpToPx(appContext, 48);
    }

    private void loadScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display, including areas that system decorations cover.
        display.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // A square display counts as portrait.
        if (screenWidth > screenHeight) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    private void createViews() {
        // The height of 100 is overridden with WRAP_CONTENT at once, so the panel takes the height
        // of its content.
        mainLayoutParams = new OverlayLayoutParams(getCardWidth(), 100);
        mainLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mainPanel = (RelativeLayout) layoutInflater.inflate(R.layout.main, null);

        //Setup drag handling on card
        mainPanel.setOnDragListener(dragListener);

        //Setup key handling
        mainPanel.setFocusable(true);
        mainPanel.setOnKeyListener(keyListener);

        //Info section
        infoLayout = (RelativeLayout) mainPanel
                .findViewById(R.id.info);
        labelText = (TextView) mainPanel
                .findViewById(R.id.label_text);
        timeText = (TextView) mainPanel
                .findViewById(R.id.time_text);
        dateText = (TextView) mainPanel
                .findViewById(R.id.date_text);
        batteryText = (TextView) mainPanel
                .findViewById(R.id.battery_text);
        batteryIcon = (ImageView) mainPanel
                .findViewById(R.id.battery);

        //Set && Adjust text size & color
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        batteryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        labelText.setTextColor(textColor);
        timeText.setTextColor(textColor);
        dateText.setTextColor(textColor);
        batteryText.setTextColor(textColor);
        batteryIcon.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY));

        //Quick Settings section
        quickSettingsLayout = (LinearLayout) mainPanel
                .findViewById(R.id.quick_settings);
        quickSettingsScroll = (HorizontalScrollView) mainPanel
                .findViewById(R.id.quick_settings_scroll);

        //Apps card
        appsCard = (CardView) mainPanel.findViewById(R.id.apps_card);
        appsCard.setCardBackgroundColor(cardColor);
        //Adjust card size
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                getCardWidth(), recentsHeight * 2);
        // The initial card height of two recents rows is replaced whenever the show and hide
        // methods for recents and favorites run.
        appsCard.setLayoutParams(cardLayoutParams);

        //Recently used apps section
        recentsLayout = (LinearLayout) mainPanel
                .findViewById(R.id.recents);
        recentsScroll = (HorizontalScrollView) mainPanel
                .findViewById(R.id.recents_scroll);

        //Favorites section
        favoritesLayout = (LinearLayout) mainPanel
                .findViewById(R.id.favorites);
        favoritesScroll = (HorizontalScrollView) mainPanel
                .findViewById(R.id.favorites_scroll);

        //Navigation section
        navigationLayout = (LinearLayout) mainPanel
                .findViewById(R.id.navigation);

        //Media controls section
        mediaLayout = (LinearLayout) mainPanel
                .findViewById(R.id.media);

        appsReveal = (RevealFrameLayout) mainPanel.findViewById(R.id.apps_reveal);

        //More button for recents
        recentsButton = new ImageView(appContext);
        recentsButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.btn_recents));
        recentsButton.setBackgroundResource(R.drawable.btn_transparent);
        //More button for favorites
        favoritesButton = new ImageView(appContext);
        favoritesButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.btn_favorites));
        favoritesButton.setBackgroundResource(R.drawable.btn_transparent);
        // The favorites button carries an empty AppEntry as its tag, so code that reads tags finds
        // an AppEntry on it too.
        favoritesButton.setTag(new AppEntry());


        //Progress layout
        progressBar = mainPanel.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        //Done and remove buttons
        doneButton = (Button) mainPanel
                .findViewById(R.id.btn_done);
        removeButton = (Button) mainPanel
                .findViewById(R.id.btn_remove);

        //Edge window setup
        //Edge windows are always vertical positioned
        leftEdgeParams = new EdgeLayoutParams(edgeSensitivity * smallMargin, edgeHeight, edgePosition, Gravity.LEFT);
        rightEdgeParams = new EdgeLayoutParams(edgeSensitivity * smallMargin, edgeHeight, edgePosition, Gravity.RIGHT);
        leftEdgeWindow = new RelativeLayout(appContext);
        rightEdgeWindow = new RelativeLayout(appContext);

        //Create edge views
        leftEdgeView = new View(appContext);
        rightEdgeView = new View(appContext);

        //Add edge windows depending on active side
        if (activeSide == 0 || activeSide == 2) {
            windowManager.addView(leftEdgeWindow, leftEdgeParams);
        }
        if (activeSide == 1 || activeSide == 2) {
            windowManager.addView(rightEdgeWindow, rightEdgeParams);
        }
        //Add the edge views to their containers
        leftEdgeWindow.addView(leftEdgeView);
        rightEdgeWindow.addView(rightEdgeView);

        //Style edge views depending on preference
        if (showEdgeTabs) {
            leftEdgeView.setBackgroundResource(R.drawable.round_corners_left);
            rightEdgeView.setBackgroundResource(R.drawable.round_corners_right);
            leftEdgeView.setAlpha(0.3f);
            rightEdgeView.setAlpha(0.3f);
            leftEdgeView.getLayoutParams().width = smallMargin * 3;
            ((RelativeLayout.LayoutParams) leftEdgeView.getLayoutParams())
                    .addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightEdgeView.getLayoutParams().width = smallMargin * 3;
            ((RelativeLayout.LayoutParams) rightEdgeView.getLayoutParams())
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            //Show hint red line if first run
            if (isFirstRun) {
                showFirstRunHint();
            }
        }
    }

    private void showFirstRunHint() {
        //Show temporary red hint as first run
        leftEdgeView.setBackgroundResource(R.drawable.round_corners_left_red);
        rightEdgeView.setBackgroundResource(R.drawable.round_corners_right_red);
        leftEdgeView.setAlpha(1.0f);
        rightEdgeView.setAlpha(1.0f);
        leftEdgeView.animate().alpha(0.0f).setDuration(1500).start();
        rightEdgeView.animate().alpha(0.0f).setDuration(1500).start();
    }

    private void setupGestures() {
        // The detector reports flings to EdgeFlingListener, which opens the panel.
        gestureDetector = new GestureDetector(appContext,
                new EdgeFlingListener());

        //Setup gesture handling
        leftEdgeWindow.setOnTouchListener(isLaunchModeAlt ? edgeTouchListenerAlt :
                edgeTouchListener);
        rightEdgeWindow.setOnTouchListener(isLaunchModeAlt ? edgeTouchListenerAlt :
                edgeTouchListener);
        // The panel's own touch listener is installed only in the alternate launch mode.
        if (isLaunchModeAlt) {
            mainPanel.setOnTouchListener(mainTouchListener);
        }

        //Check premium status
        if (recentAppsCount > 5 && QuickSettingsActions.getEditionFlag(appContext) == 0) {
            scheduleRefresh(false);
        }
        if (activeSide == 2 && QuickSettingsActions.getEditionFlag(appContext) == 0) {
            scheduleRefresh(false);
        }
    }

    final void vibrateFeedback() {
        if (vibrateEnabled) {
            // A 25 ms pulse, only when the vibrate preference is on.
            vibrator.vibrate(25);
        }
    }

    final void showPanel(int x, int y) {
        //Set gravity and position
        mainLayoutParams.gravity = leftAligned ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
        // Centres the app rows on the touch point. With y = 1000, a 72 px status bar, info 100,
        // quick settings 150, recents 200 and favorites 200, y becomes 1000 − 72 − 100 − 150 − 200
        // = 478. The heights are those left by the previous load, since the loaders run after
        // this.
        mainLayoutParams.y = y - statusBarHeight - infoHeight - quickSettingsHeight
                - ((recentsHeight + favoritesHeight) / 2);
        mainLayoutParams.x = mediumMargin / 4;
        //Add main panel view
        windowManager.addView(mainPanel, mainLayoutParams);
        // A new layout listener is registered on the card each time the panel is shown.
        appsCard.getViewTreeObserver().addOnGlobalLayoutListener(
                new PanelLayoutListener(this));

        //Start loading content
        //Refresh quick settings
        refreshQuickSettingStates();
        //Load and show recents
        loadRecents();
        loadFavorites();
        loadQuickSettings(true);
        loadNavigation();
        loadMedia();
        updateClock();

        //Dim panel using WindowManager params
        //for 18 and lower devices
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mainLayoutParams.dimAmount = 0.85f;
            uiHandler.postDelayed(new DimPanelRunnable(this), 100);
        }

        if (isLaunchModeAlt) {
        }
    }

    final void hidePanel() {
        // Pending progress runnables are cleared before the panel is detached, then the watcher is
        // told to close.
        cancelPendingHide();
        removePanel();
        sendBroadcast(new Intent("com.brasadex.android.edge.action.CLOSE_WATCHER"));
        if (rateDialogCounter != -1) {
            rateDialogCounter++;
            maybeShowRateDialog();
        }
    }

    private void loadRecents() {
        // Unused index; the actual button position is chosen inline below.
        int buttonAlign = 0;
        if ((recentAppsCount == 0) && !editMode) {
            hideRecents();
        } else {
            showRecents();
            recentsLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    iconSize, iconSize);
            // iconMargin is in dp and applied on both sides of each icon.
            layoutParams.leftMargin = QuickSettingsActions.dpToPx(appContext, iconMargin);
            layoutParams.rightMargin = QuickSettingsActions.dpToPx(appContext, iconMargin);

            // Favorites are reloaded so filterDuplicates compares against the stored list, and
            // option 1 filters that freshly loaded list.
            loadFavoritesPrefs();
            List<AppEntry> recentApps = (new RecentAppsLoader(appContext))
                    .loadRecentApps(recentAppsCount);
            // Edit mode shows both rows unfiltered.
            if (!editMode) {
                filterDuplicates(recentApps);
            }
            // From Lollipop, an empty result with a non-zero count adds a label three fifths of
            // the card wide and an arrow tagged with this package and the usage access label.
            if ((recentAppsCount > 0) && (recentApps.size() == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextView usageAccessLabel = (TextView) layoutInflater.inflate(R.layout.usage_access, null);
                usageAccessLabel.setLayoutParams(new LinearLayout.LayoutParams((getCardWidth() / 5) * 3,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                recentsLayout.addView(usageAccessLabel);
                ImageView arrowView = new ImageView(appContext);
                AppEntry appEntry = new AppEntry();
                appEntry.packageName = getPackageName();
                appEntry.label = getString(R.string.usage_access_settings);
                appEntry.icon = getResources().getDrawable(R.drawable.ic_arrow_usage_access);
                arrowView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_arrow_usage_access));
                arrowView.setTag(appEntry);
                arrowView.setOnClickListener(new UsageAccessClickListener(this));
                recentsLayout.addView(arrowView);
            }
            for (int i = 0; i < recentApps.size(); i++) {
                // Right-aligned rows run back to front, so item 0 always sits nearest the aligned
                // edge. Three apps give children 2, 1, 0.
                final int launchIndex = leftAligned ? i : recentApps.size() - i - 1;
                final ImageView app = new ImageView(appContext);
                app.setBackgroundDrawable(recentApps.get(launchIndex).icon);
                app.setTag(recentApps.get(launchIndex));
                app.setOnClickListener(new AppLaunchClickListener(this, app));
                recentsLayout.addView(app, layoutParams);
            }
            // The more button goes first when left-aligned and last otherwise, so it is always on
            // the aligned edge.
            recentsLayout.addView(recentsButton, leftAligned ? buttonAlign : recentsLayout.getChildCount(), layoutParams);
            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) recentsScroll.getLayoutParams();
            scrollLayoutParams.addRule(leftAligned ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            recentsScroll.setLayoutParams(scrollLayoutParams);
            recentsLayout.setHorizontalGravity(leftAligned ? Gravity.LEFT : Gravity.RIGHT);
            // The scroll is posted 100 ms later so it runs after the new children have been laid
            // out.
            recentsScroll.postDelayed(new RecentsScrollRunnable(this), 100);
        }
    }

    /**
     * Matches only app favorites and compares labels, not package names. Option 1 removes from the
     * favorites field, which loadFavorites renders next; option 2 removes from the list passed in.
     * An item matched twice is listed twice, and removeAll drops it once either way.
     */
    private void filterDuplicates(List<AppEntry> recentApps) {
        List<FavoriteItem> toRemove = new ArrayList<>();
        switch (hideDuplicates) {
            case 1:
                //Hide favorites
                for (FavoriteItem favoriteItem : favorites) {
                    for (AppEntry recentApp : recentApps) {
                        if (favoriteItem.isApp() && ((AppEntry) favoriteItem).label
                                .equals(recentApp.label))
                            toRemove.add(favoriteItem);
                    }
                }
                favorites.removeAll(toRemove);
                break;
            case 2:
                //Hide recents
                for (AppEntry recentApp : recentApps) {
                    for (FavoriteItem favoriteItem : favorites) {
                        if (favoriteItem.isApp() && recentApp.label
                                .equals(((AppEntry) favoriteItem).label)) {
                            toRemove.add(recentApp);
                        }
                    }
                }
                recentApps.removeAll(toRemove);
                break;
            case 0:
                break;
        }
    }

    /**
     * The row is shown when any favorite exists or edit mode is on, and is hidden otherwise.
     */
    final void loadFavorites() {
        int buttonAlign = 0;
        if (!hasFavorites && !editMode) {
            hideFavorites();
        } else {
            showFavorites();
            favoritesLayout.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    iconSize, iconSize);
            layoutParams.leftMargin = QuickSettingsActions.dpToPx(appContext, iconMargin);
            layoutParams.rightMargin = QuickSettingsActions.dpToPx(appContext, iconMargin);

            for (int i = 0; i < favorites.size(); i++) {
                // Right-aligned rows are filled back to front, the same as recents. The selected
                // and shifted flags of a drag are cleared on every reload.
                final int launchIndex = leftAligned ? i : favorites.size() - i - 1;
                FavoriteItem favoriteItem = favorites.get(launchIndex);
                favoriteItem.dragging = false;
                favoriteItem.shifted = false;
                ImageView favoriteView;
                //Differentiate views
                if (favoriteItem.isApp()) {
                    favoriteView = new ImageView(appContext);
                } else {
                    favoriteView = new CircleImageView(appContext);
                }

                if (favoriteItem.isApp()) {
                    favoriteView.setImageDrawable(((AppEntry) favoriteItem).icon);
                } else if (favoriteItem.isContact()) {
                    favoriteView.setImageDrawable(((ContactEntry) favoriteItem).photo);
                }
                favoriteView.setTag(favoriteItem);
                // Every favorite gets its own click listener and the shared long-click listener.
                favoriteView.setOnClickListener(new FavoriteClickListener(this, favoriteView));
                favoriteView.setOnLongClickListener(onIconLongClick);

                favoritesLayout.addView(favoriteView, layoutParams);
            }

            // Same rule as recents: the more button goes on the aligned edge.
            favoritesLayout.addView(favoritesButton, leftAligned ? buttonAlign : favoritesLayout.getChildCount(), layoutParams);

            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) favoritesScroll.getLayoutParams();
            scrollLayoutParams.addRule(leftAligned ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            favoritesScroll.setLayoutParams(scrollLayoutParams);
            favoritesLayout.setHorizontalGravity(leftAligned ? Gravity.LEFT : Gravity.RIGHT);
            // In edit mode no scroll is posted here; enterEditMode posts its own.
            if (!editMode)
                favoritesScroll.postDelayed(new FavoritesScrollRunnable(this), 100);
        }
    }

    private void hideFavorites() {
        favoritesScroll.setVisibility(View.GONE);
        // A hidden section's height drops to 0, so the card shrinks to the other row and
        // showPanel's offset leaves it out.
        favoritesHeight = 0;
        appsCard.setLayoutParams(new FrameLayout.LayoutParams(
                getCardWidth(),
                recentsHeight + favoritesHeight));
    }

    private void showFavorites() {
        favoritesHeight = (int) getResources().getDimension(R.dimen.favorites_height);
        appsCard.setLayoutParams(new FrameLayout.LayoutParams(
                getCardWidth(),
                recentsHeight + favoritesHeight));
        favoritesScroll.setVisibility(View.VISIBLE);
    }

    private void hideRecents() {
        recentsScroll.setVisibility(View.GONE);
        recentsHeight = 0;
        appsCard.setLayoutParams(new FrameLayout.LayoutParams(
                getCardWidth(),
                recentsHeight + favoritesHeight));
        // The separators belong to the recents row and follow its visibility.
        View sep1 = mainPanel.findViewById(R.id.sep1);
        View sep2 = mainPanel.findViewById(R.id.sep2);
        sep1.setVisibility(View.GONE);
        sep2.setVisibility(View.GONE);
    }

    private void showRecents() {
        recentsHeight = (int) getResources().getDimension(R.dimen.recents_height);
        appsCard.setLayoutParams(new FrameLayout.LayoutParams(
                getCardWidth(),
                recentsHeight + favoritesHeight));
        recentsScroll.setVisibility(View.VISIBLE);
        View sep1 = mainPanel.findViewById(R.id.sep1);
        View sep2 = mainPanel.findViewById(R.id.sep2);
        sep1.setVisibility(View.VISIBLE);
        sep2.setVisibility(View.VISIBLE);
    }

    private void hideQuickSettings() {
        quickSettingsScroll.setVisibility(View.GONE);
        quickSettingsHeight = 0;
    }

    private void showQuickSettings() {
        quickSettingsHeight = (int) getResources().getDimension(R.dimen.quick_settings_height);
        quickSettingsScroll.setVisibility(View.VISIBLE);
    }

    void loadQuickSettings(boolean animate) {
        if (!hasQuickSettings && !editMode) {
            hideQuickSettings();
        } else {
            showQuickSettings();
            quickSettingsLayout.removeAllViews();
            // Cells are card width divided by the item count, capped at 8; an empty list uses 8,
            // which avoids dividing by zero. Five settings on a 1032 px card give cells of 206 px.
            int columns = quickSettings.size() < 8 && quickSettings.size() > 0 ? quickSettings.size() : 8;
            LinearLayout.LayoutParams settingsLayoutParams = new LinearLayout.LayoutParams(
                    getCardWidth() / columns, rowHeight);
            if (!editMode) {
                // Outside edit mode the row returns to its start on every show.
                quickSettingsScroll.smoothScrollTo(0, 0);
            }
            for (int i = 0; i < quickSettings.size(); i++) {
                ImageView quickSettingView = new ImageView(appContext);
                quickSettingView.setBackgroundDrawable(quickSettings.get(i).icon);
                quickSettingView.getBackground()
                        .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
                QuickSettingItem quickSettingItem = quickSettings.get(i);
                quickSettingItem.dragging = false;
                quickSettingItem.shifted = false;
                quickSettingView.setTag(quickSettingItem);
                quickSettingView.setOnClickListener(new ServiceClickListener(this));
                quickSettingView.setOnLongClickListener(onIconLongClick);
                // The first 8 icons start transparent and shifted 25 px toward the aligned edge,
                // then slide back over 70 ms, each 40 ms apart. Left-aligned rows start at index
                // 0; right-aligned ones give index 7 no delay and index 0 a delay of 280 ms.
                if (i < 8 && animate) {
                    quickSettingView.setAlpha(0f);
                }
                if (i < 8 && animate) {
                    quickSettingView.setTranslationX(leftAligned ? -25 : 25);
                }
                quickSettingsLayout.addView(quickSettingView, settingsLayoutParams);
                if (i < 8 && animate) {
                    quickSettingView.animate().alpha(1)
                            .translationXBy(leftAligned ? 25 : -25)
                            .setDuration(70).setStartDelay(leftAligned ? i * 40 : (7 - i) * 40).start();
                }
            }
        }
    }

    private void loadNavigation() {
        navigationLayout.removeAllViews();

        LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(
                getCardWidth() / 8, rowHeight);

        // Buttons are 1/8 of the card wide each and start transparent for the staggered fade in
        // below.
        navigationLayout.setGravity(leftAligned ? Gravity.LEFT : Gravity.RIGHT);
        closeButton.setAlpha(0f);
        homeButton.setAlpha(0f);
        appDrawerButton.setAlpha(0f);
        if (powerButtonEnabled)
            powerButton.setAlpha(0f);
        if (backButtonEnabled)
            backButton.setAlpha(0f);

        closeButton.getBackground()
                .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
        homeButton.getBackground()
                .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
        appDrawerButton.getBackground()
                .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
        if (powerButtonEnabled)
            powerButton.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
        if (backButtonEnabled)
            backButton.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));

        // Close goes in first, and each later button is appended when left-aligned or inserted at
        // index 0 otherwise. Left-aligned gives close, power, back, home, drawer; right-aligned
        // gives the reverse, so close always ends on the aligned edge.
        navigationLayout.addView(closeButton, 0, navLayoutParams);
        if (powerButtonEnabled)
            navigationLayout.addView(powerButton, leftAligned ? navigationLayout.getChildCount() : 0, navLayoutParams);
        if (backButtonEnabled)
            navigationLayout.addView(backButton, leftAligned ? navigationLayout.getChildCount() : 0, navLayoutParams);
        navigationLayout.addView(homeButton, leftAligned ? navigationLayout.getChildCount() : 0, navLayoutParams);
        navigationLayout.addView(appDrawerButton, leftAligned ? navigationLayout.getChildCount() : 0, navLayoutParams);

        // Left-aligned rows use a delay of i × 40 ms. Right-aligned rows use (count − i) × 40, so
        // with 5 buttons the rightmost waits 40 ms and the leftmost 200 ms.
        for (int i = 0; i < navigationLayout.getChildCount(); i++) {
            navigationLayout.getChildAt(i).setTranslationX(leftAligned ? -25 : 25);
            navigationLayout.getChildAt(i).animate().alpha(1)
                    .translationXBy(leftAligned ? 25 : -25)
                    .setDuration(70)
                    .setStartDelay(leftAligned ? i * 40 : (navigationLayout.getChildCount() - i) * 40).start();
        }
    }

    private void loadMedia() {
        if (mediaButtonsEnabled) {
            mediaLayout.removeAllViews();

            LinearLayout.LayoutParams mediaLayoutParams = new LinearLayout.LayoutParams(
                    getCardWidth() / 8, rowHeight);

            // Media buttons sit on the side opposite the navigation buttons.
            mediaLayout.setGravity(leftAligned ? Gravity.RIGHT : Gravity.LEFT);
            mediaPrevButton.setAlpha(0f);
            mediaPlayButton.setAlpha(0f);
            mediaNextButton.setAlpha(0f);

            mediaPrevButton.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
            mediaPlayButton.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));
            mediaNextButton.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(settingsColor, PorterDuff.Mode.MULTIPLY));

            mediaLayout.addView(mediaPrevButton, mediaLayoutParams);
            mediaLayout.addView(mediaPlayButton, mediaLayoutParams);
            mediaLayout.addView(mediaNextButton, mediaLayoutParams);

            for (int i = 0; i < mediaLayout.getChildCount(); i++) {
                mediaLayout.getChildAt(i).setTranslationX(leftAligned ? -25 : 25);
                mediaLayout.getChildAt(i).animate().alpha(1)
                        .translationXBy(leftAligned ? 25 : -25)
                        .setDuration(70)
                        .setStartDelay(leftAligned ? i * 40 : (mediaLayout.getChildCount() - i) * 40).start();
            }
        }
    }

    final void revealAnimation(CardView reveal, int x, int y, int radius, boolean show) {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        // Showing grows the circle from 0 to radius and hiding shrinks it back, over 180 ms.
        int startRadius = show ? 0 : radius;
        int endRadius = show ? radius : 0;
        SupportAnimator animation = ViewAnimationUtils.createCircularReveal(reveal, x, y, startRadius, endRadius);
        animation.setInterpolator(interpolator);
        animation.setDuration(180);
        animation.start();

        //Native animators and the compat animator take different listeners
        if (animation.isNativeAnimator()) {
            ((Animator) animation.get()).addListener(new AnimationEndListener(this, show));
        } else {
            ((com.nineoldandroids.animation.Animator) animation.get())
                    .addListener(new ServiceAnimatorListener(this, show));
        }
    }

    final void removePanel() {
        // WindowManager.removeView throws for a view that is not attached, so the panel is removed
        // only while it has a parent.
        if (mainPanel.getParent() != null)
            windowManager.removeView(mainPanel);
        // Only asks the runtime for a collection.
        System.gc();
    }

    final void launchEdgeGesture() {
        Intent edgeGestureIntent = new Intent(appContext,
                EdgeWatcherActivity.class);
        // The watcher activity is started 100 ms later with this action; the new-task flag is
        // needed because a Service starts it.
        edgeGestureIntent.setAction("com.brasadex.android.edge.action.EDGE_GESTURE");
        edgeGestureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions.makeCustomAnimation(appContext, 0, 0);
        uiHandler.postDelayed(new StartActivityRunnable(this, edgeGestureIntent), 100);
    }

    private void enterEditMode(int mode) {
        editMode = true;
        // The edge strips lose their touch listeners, so no gesture can open a second panel during
        // editing.
        leftEdgeWindow.setOnTouchListener(null);
        rightEdgeWindow.setOnTouchListener(null);
        progressBar.setVisibility(View.GONE);
        // Edit mode always lays the panel out left-aligned.
        leftAligned = true;
        // Mode 2 hides the app card and shows quick settings without animation; mode 1 hides
        // recents and quick settings and shows favorites.
        if (mode == 2) {
            hideFavorites();
            hideRecents();
            appsCard.setVisibility(View.GONE);
            loadQuickSettings(false);
        } else if (mode == 1) {
            hideRecents();
            hideQuickSettings();
            loadFavorites();
        }
        mediaLayout.setVisibility(View.GONE);
        navigationLayout.setVisibility(View.GONE);
        favoritesScroll.postDelayed(new ScrollToEndRunnable(this), 100);
        showHoldHint();
        // The done button starts transparent and one medium margin lower, then slides up and fades
        // in over 200 ms.
        doneButton.setAlpha(0f);
        doneButton.setTranslationY(mediumMargin);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.animate().translationYBy(-mediumMargin).alpha(1f).setDuration(200).start();
        doneButton.setOnClickListener(new ActionClickListener(this));
    }

    final void exitEditMode() {
        // Restores the sections that have content, puts the edge listeners back and closes the
        // panel.
        editMode = false;
        doneButton.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.VISIBLE);
        navigationLayout.setVisibility(View.VISIBLE);

        if (hasFavorites) {
            showFavorites();
        }
        if (hasQuickSettings) {
            showQuickSettings();
        }
        if (recentAppsCount != 0) {
            showRecents();
        }

        appsCard.setVisibility(View.VISIBLE);
        hideLabel();
        leftEdgeWindow.setOnTouchListener(isLaunchModeAlt ? edgeTouchListenerAlt :
                edgeTouchListener);
        rightEdgeWindow.setOnTouchListener(isLaunchModeAlt ? edgeTouchListenerAlt :
                edgeTouchListener);
        hidePanel();
        // Both lists are written back whichever one was edited, then code 4 goes to the bound
        // client.
        saveFavorites();
        saveQuickSettings();
        sendToClient(4);
    }

    private void showHoldHint() {
        // Info texts are hidden while the label shows; red hint text appears only in edit mode.
        labelText.setVisibility(View.VISIBLE);
        hideInfoTexts();
        if (editMode) {
            labelText.setTextColor(Color.RED);
            labelText.setText(R.string.hold_and_drag_icons_to_rearrange);
        }
    }

    final void hideLabel() {
        // Restores the normal text colour, which the edit hint turned red.
        labelText.setTextColor(textColor);
        labelText.setVisibility(View.GONE);
        showInfoTexts();
    }

    private void hideInfoTexts() {
        timeText.setVisibility(View.INVISIBLE);
        dateText.setVisibility(View.INVISIBLE);
        batteryText.setVisibility(View.INVISIBLE);
        batteryIcon.setVisibility(View.INVISIBLE);
    }

    private void showInfoTexts() {
        // Turning the preference off keeps the time, date and battery views invisible.
        if (showTimeDateBattery) {
            timeText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
        } else {
            hideInfoTexts();
        }
    }

    private void updateClock() {
        showInfoTexts();
        Calendar currentTime = Calendar.getInstance();
        // Time uses "h:mm a" or "HH:mm" by preference; the date shows the abbreviated weekday, day
        // and month with two spaces on each side.
        SimpleDateFormat timeFormat = new SimpleDateFormat(use12HourFormat ? "h:mm a" : "HH:mm"),
                dateFormat = new SimpleDateFormat("  EEE, dd MMM  ");
        String clock = timeFormat.format(currentTime.getTime());
        String date = dateFormat.format(currentTime.getTime());
        timeText.setText(clock);
        dateText.setText(date);
    }

    void showLabel(String text) {
        // Reuses the hint layout, so outside edit mode the label keeps its current colour.
        showHoldHint();
        labelText.setText(text);
    }

    private void cancelPendingHide() {
        uiHandler.removeCallbacks(showProgressRunnable);
        uiHandler.removeCallbacks(hideProgressRunnable);
        progressBar.animate().cancel();
        // Scale is reset to 0 so the next scale-in starts from nothing.
        progressBar.setScaleX(0f);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fades the progress bar out after delay ms, then hides it and restores its alpha for the
     * next showing.
     */
    final void fadeOutProgressBar(int delay) {
        progressBar.animate().alpha(0f).setStartDelay(delay).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setAlpha(1f);
                    }
                }).start();
    }

    private void loadFavoritesPrefs() {
        // Every call replaces the favorites list with a new one built from preferences.
        favorites = new ArrayList<>();
        Set<String> favoritesSet = prefs.getStringSet(getString(R.string.pref_favorites_set), null);
        if (favoritesSet != null && favoritesSet.size() > 0) {
            hasFavorites = true;
            FavoriteItem[] tempArray = new FavoriteItem[favoritesSet.size()];
            for (String s : favoritesSet) {
                AppEntry appFavorite = new AppEntry();
                ContactEntry contactFavorite = new ContactEntry();
                String[] favoritePrefs = FavoriteItem.splitStored(s);
                //packageName:label:order:0{FOR APP ENTRY}
                if (favoritePrefs.length >= 4) {
                    if (!favoritePrefs[3].equals("0")) {
                        //displayName:number:order:1{FOR CONTACT ENTRY}
                        if (favoritePrefs[3].equals("1")) {
                            contactFavorite.displayName = favoritePrefs[0];
                            contactFavorite.number = favoritePrefs[1];
                            // A contact with no stored photo gets the generic contact drawable.
                            contactFavorite.photo = contactFavorite.loadPhoto(appContext);
                            if (contactFavorite.photo == null)
                                contactFavorite.photo = getResources().getDrawable(R.drawable.ic_contact_generic);
                            // The order field is used as the array index, so the stored orders
                            // must be 0 to size − 1 for each entry to fit.
                            tempArray[Integer.valueOf(favoritePrefs[2])] = contactFavorite;
                        }
                        continue;
                    }
                }
                appFavorite.packageName = favoritePrefs[0];
                appFavorite.label = favoritePrefs[1];
                appFavorite.sortOrder = -1;
                try {
                    // When the package is no longer installed, the exception is printed and the
                    // entry keeps AppEntry's default icon.
                    appFavorite.icon = packageManager
                            .getApplicationIcon(appFavorite.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                tempArray[Integer.valueOf(favoritePrefs[2])] = appFavorite;
            }
            // Copying the array rebuilds the list in stored order.
            Collections.addAll(favorites, tempArray);
        } else hasFavorites = false;
    }

    /**
     * The order field is the list position renumbered from 0, because a preference string set does
     * not keep insertion order and loadFavoritesPrefs sorts on this field.
     */
    private void saveFavorites() {
        Set<String> stringSet = new LinkedHashSet<String>();
        int count = 0;
        for (FavoriteItem item : favorites) {
            if (item.isApp()) {
                stringSet.add(((AppEntry) item).packageName
                        + ":" + ((AppEntry) item).label
                        + ":" + count
                        + ":0");
            } else if (item.isContact()) {
                stringSet.add(((ContactEntry) item).displayName
                        + ":" + ((ContactEntry) item).number
                        + ":" + count
                        + ":1");
            } else {
                stringSet.add(null);
            }
            count++;
        }
        prefs.edit().putStringSet(getString(R.string.pref_favorites_set), stringSet).apply();
    }

    private void saveQuickSettings() {
        Set<String> stringSet = new LinkedHashSet<String>();
        int count = 0;
        for (QuickSettingItem item : quickSettings) {
            // Stored as key:iconName:order, which loadQuickSettingsPrefs splits on ":".
            stringSet.add(item.key + ":" + item.iconName + ":" + count);
            count++;
        }
        prefs.edit().putStringSet(getString(R.string.pref_quick_settings_set),
                stringSet).apply();
    }

    private void loadQuickSettingsPrefs() {
        quickSettings = new ArrayList<>();
        // Every call replaces quickSettings with a new list; an empty or missing set hides the
        // row.
        Set<String> settingsSet = prefs.getStringSet(getString(R.string.pref_quick_settings_set), null);
        if (settingsSet != null && settingsSet.size() > 0) {
            hasQuickSettings = true;
            QuickSettingItem[] tempArray = new QuickSettingItem[settingsSet.size()];
            for (String s : settingsSet) {
                QuickSettingItem qsSetting = new QuickSettingItem();
                String[] qsPrefs = s.split(":");
                qsSetting.key = qsPrefs[0];
                qsSetting.iconName = qsPrefs[1];
                // The icon is found by its drawable name, so the stored name must match a drawable
                // in this package.
                qsSetting.icon = getResources().getDrawable(getResources()
                        .getIdentifier(qsPrefs[1], "drawable", getPackageName()));
                tempArray[Integer.valueOf(qsPrefs[2])] = qsSetting;
            }
            Collections.addAll(quickSettings, tempArray);
        } else hasQuickSettings = false;
    }

    private void createNavButtons() {
        // Each navigation button carries a QuickSettingItem tag holding its action key and icon,
        // and all of them share navClickListener.
        closeButton = new ImageView(appContext);
        homeButton = new ImageView(appContext);
        appDrawerButton = new ImageView(appContext);
        QuickSettingItem closeAction = new QuickSettingItem();
        closeAction.key = getResources().getString(R.string.nav_close);
        closeAction.icon = getResources().getDrawable(R.drawable.ic_qs_close);
        closeButton.setTag(closeAction);
        QuickSettingItem homeAction = new QuickSettingItem();
        homeAction.key = getResources().getString(R.string.nav_home);
        homeAction.icon = getResources().getDrawable(R.drawable.ic_qs_home);
        homeButton.setTag(homeAction);
        QuickSettingItem appDrwAction = new QuickSettingItem();
        appDrwAction.key = getResources().getString(R.string.nav_app_drawer);
        appDrwAction.icon = getResources().getDrawable(R.drawable.ic_qs_app_drawer);
        appDrawerButton.setTag(appDrwAction);
        closeButton.setBackgroundDrawable(closeAction.icon);
        homeButton.setBackgroundDrawable(homeAction.icon);
        appDrawerButton.setBackgroundDrawable(appDrwAction.icon);
        closeButton.setOnClickListener(navClickListener);
        homeButton.setOnClickListener(navClickListener);
        appDrawerButton.setOnClickListener(navClickListener);
        // Power and back buttons are created only when their preference is on, and loadNavigation
        // uses them under the same flags.
        if (powerButtonEnabled) {
            powerButton = new ImageView(appContext);
            QuickSettingItem powerAction = new QuickSettingItem();
            powerAction.key = getResources().getString(R.string.nav_power);
            powerAction.icon = getResources().getDrawable(R.drawable.ic_qs_power);
            powerButton.setTag(powerAction);
            powerButton.setBackgroundDrawable(powerAction.icon);
            powerButton.setOnClickListener(navClickListener);
        }
        if (backButtonEnabled) {
            backButton = new ImageView(appContext);
            QuickSettingItem backAction = new QuickSettingItem();
            backAction.key = getResources().getString(R.string.nav_back);
            backAction.icon = getResources().getDrawable(R.drawable.ic_qs_back);
            backButton.setTag(backAction);
            backButton.setBackgroundDrawable(backAction.icon);
            backButton.setOnClickListener(navClickListener);
        }
    }

    private void createMediaButtons() {
        if (mediaButtonsEnabled) {
            mediaPrevButton = new ImageView(appContext);
            mediaPlayButton = new ImageView(appContext);
            mediaNextButton = new ImageView(appContext);
            QuickSettingItem mediaPrevAction = new QuickSettingItem();
            mediaPrevAction.key = getResources().getString(R.string.media_prev);
            mediaPrevAction.icon = getResources().getDrawable(R.drawable.ic_qs_media_prev);
            mediaPrevButton.setTag(mediaPrevAction);
            QuickSettingItem mediaPlayAction = new QuickSettingItem();
            mediaPlayAction.key = getResources().getString(R.string.media_play);
            mediaPlayAction.icon = getResources().getDrawable(R.drawable.ic_qs_media_play);
            mediaPlayButton.setTag(mediaPlayAction);
            QuickSettingItem mediaNextAction = new QuickSettingItem();
            mediaNextAction.key = getResources().getString(R.string.media_next);
            mediaNextAction.icon = getResources().getDrawable(R.drawable.ic_qs_media_next);
            mediaNextButton.setTag(mediaNextAction);
            mediaPrevButton.setBackgroundDrawable(mediaPrevAction.icon);
            mediaPlayButton.setBackgroundDrawable(mediaPlayAction.icon);
            mediaNextButton.setBackgroundDrawable(mediaNextAction.icon);
            mediaPrevButton.setOnClickListener(navClickListener);
            mediaPlayButton.setOnClickListener(navClickListener);
            mediaNextButton.setOnClickListener(navClickListener);
        }
    }

    private void refreshQuickSettingStates() {
        // Each known key gets the icon for the current system state; unknown keys keep their
        // stored icon.
        for (QuickSettingItem quickSettingItem : quickSettings) {
            if (quickSettingItem.key.equals(getResources().getString(R.string.qs_mobile_data))) {
                // Only the connected and disconnected states change the icon; connecting or
                // suspended leaves the previous icon.
                if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_data_on);
                } else if (telephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_data_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_wifi))) {
                if (wifiManager.isWifiEnabled()) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_wifi_on);
                } else {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_wifi_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_bluetooth))) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_bluetooth_on);
                } else {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_bluetooth_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_location))) {
                // Each provider query is guarded separately, and either provider being on shows
                // location on.
                boolean gpsEnabled = false;
                boolean networkEnabled = false;
                try {
                    gpsEnabled = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    networkEnabled = locationManager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gpsEnabled && networkEnabled) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_location_on);
                } else if (gpsEnabled && !networkEnabled) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_location_on);
                } else if (!gpsEnabled && networkEnabled) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_location_on);
                } else {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_location_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_brightness))) {
                // Defaults to automatic, so a missing mode setting shows the auto icon.
                int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                int brightness;
                try {
                    mode = Settings.System.getInt(appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_brightness_auto);
                } else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    try {
                        brightness = Settings.System.getInt(appContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                        // A missing manual value counts as 165, the top of the medium band.
                        brightness = 165;
                    }
                    // Manual values 1–75 show low, 76–165 medium and 166–255 high; 0 matches no
                    // band and keeps the previous icon.
                    if (brightness > 0 && brightness <= 75) {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_brightness_low);
                    } else if (brightness > 75 && brightness <= 165) {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_brightness_medium);
                    } else if (brightness > 165 && brightness <= 255) {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_brightness_high);
                    }
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_flashlight))) {
                if (QuickSettingsActions.flashlightOn) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_flash_on);
                } else {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_flash_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_sound))) {
                // Normal ringer mode uses the ring-and-vibrate icon.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_ring_vibrate);
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_silent);
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_vibrate);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_autorotate))) {
                try {
                    // A value of 0 means auto-rotate is off; when the setting is missing, the icon
                    // is left as it was.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_rotate_off);
                    } else {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_rotate_on);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_nfc))) {
                if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_nfc_on);
                } else {
                    quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_nfc_off);
                }
            } else if (quickSettingItem.key.equals(getResources().getString(R.string.qs_airplane_mode))) {
                try {
                    // A non-zero value means airplane mode is on; when the setting is missing, the
                    // icon is left as it was.
                    if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) == 0) {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_airplane_mode_off);
                    } else {
                        quickSettingItem.icon = getResources().getDrawable(R.drawable.ic_qs_airplane_mode_on);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mediaButtonsEnabled) {
            // The play button shows pause while music is playing.
            if (audioManager.isMusicActive()) {
                mediaPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_qs_media_pause));
            } else {
                mediaPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_qs_media_play));
            }
        }
    }

    final void checkLicense() {
        licenseChecker.checkLicense(callback);
    }

    private void scheduleRefresh(final boolean premium) {
        // Posted rather than run directly, so the runnable runs later on the main thread.
        uiHandler.post(new LicenseCheckRunnable(this, premium));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //Calls and handles orientation change; other changes keep the edges as they are
        boolean wasLandscape = isLandscape;
        loadScreenSize();
        if (isLandscape != wasLandscape) {
            reflowForOrientation();
        }
        Log.v(TAG, "is landscape: " + isLandscape);
        super.onConfigurationChanged(newConfig);
    }

    private void reflowForOrientation() {
        loadScreenSize();

        //Adjust height and y position to fit screen in an aspect ratio corresponding the device orientation
        edgeHeight = edgeHeight * screenHeight / screenWidth;
        edgePosition = edgePosition * screenHeight / screenWidth;

        leftEdgeParams.height = edgeHeight;
        leftEdgeParams.y = edgePosition;
        rightEdgeParams.height = edgeHeight;
        rightEdgeParams.y = edgePosition;

        // Only windows currently on screen are updated, because updateViewLayout needs an attached
        // view.
        if (leftEdgeWindow.getParent() != null) {
            windowManager.updateViewLayout(leftEdgeWindow, leftEdgeParams);
        }
        if (rightEdgeWindow.getParent() != null) {
            windowManager.updateViewLayout(rightEdgeWindow, rightEdgeParams);
        }

        //Adjust card width depending on preference and orientation
        loadCardWidthPrefs();
        mainLayoutParams.width = getCardWidth();
        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams)
                appsCard.getLayoutParams();
        cardParams.width = getCardWidth();
        appsCard.setLayoutParams(cardParams);

        Log.v(TAG, "is landscape: " + isLandscape);

        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each overlay is removed only if attached, then every receiver registered in onCreate is
        // unregistered.
        if (mainPanel.getParent() != null)
            windowManager.removeView(mainPanel);
        if (leftEdgeWindow.getParent() != null)
            windowManager.removeView(leftEdgeWindow);
        if (rightEdgeWindow.getParent() != null)
            windowManager.removeView(rightEdgeWindow);

        unregisterReceiver(batteryReceiver);
        unregisterReceiver(messageReceiver);
        unregisterReceiver(packageReceiver);
        handler = null;
    }

    /**
     * Receives license results and turns each action into a scheduled refresh.
     */
    private class WatcherCallback implements LicenseCallback {
        @Override
        public void onStateStart(int futureState) {
        }

        @Override
        public void onAction(int action) {
            // premium is true only when the action code is 291.
            scheduleRefresh(action == 291);
        }

        @Override
        public void onStateEnd(int newState) {
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message replaces the reply target, including with null when the sender set no
            // replyTo.
            clientMessenger = msg.replyTo;
            switch (msg.what) {
                case 0:
                    break;
                // Codes 1 and 2 match the extras handled in onBind.
                case 1:
                    editMode = true;
                    loadFavoritesPrefs();
                    showPanel(screenWidth / 2, screenHeight / 2);
                    enterEditMode(1);
                    break;
                case 2:
                    editMode = true;
                    loadQuickSettingsPrefs();
                    showPanel(screenWidth / 2, screenHeight / 2);
                    enterEditMode(2);
                    break;
                case 3:
                    break;
                case 5:
                    // Code 5 replays the red hint unless edge tabs are visible outside edit mode.
                    if (showEdgeTabs && !editMode) break;
                    showFirstRunHint();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs off the main thread and writes every launcher app as "package:label" into the
     * package_set preference.
     */
    class PackageSetUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            //Populate package_set
            Log.v(TAG, "UpdatePackageSetTask: " + "updating package_set");
            Set<String> appSet = new TreeSet<>();
            List<AppEntry> appList = new ArrayList<>();
            // Queries every activity that matches the launcher intent.
            List<ResolveInfo> appResInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
            for (int i = 0; i < appResInfoList.size(); i++) {
                AppEntry appEntry = new AppEntry();
                appEntry.label = appResInfoList.get(i).loadLabel(packageManager).toString();
                appEntry.packageName = appResInfoList.get(i).activityInfo.packageName;
                appList.add(appEntry);
            }
            Collections.sort(appList);
            for (int i = 0; i < appList.size(); i++) {
                appSet.add(appList.get(i).packageName + ":" + appList.get(i).label);
            }
            // apply writes the set in the background.
            prefs.edit().putStringSet(getString(R.string.pref_package_set), appSet).apply();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.v(TAG, "UpdatePackageSetTask: " + "package_set updated");
        }
    }

    private class EdgeFlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //Recognized the swipe fling action
            if (Math.abs(e1.getX() - e2.getX()) > mediumMargin) {

                final int touchX = (int) e1.getRawX();
                final int touchY = (int) e1.getRawY();

                //Vibrate
                vibrateFeedback();
                //Show panel and set sizes
                showPanel(touchX, touchY);
            }
            // Returns false, so the fling is never reported as consumed.
            return false;
        }
    }
}
