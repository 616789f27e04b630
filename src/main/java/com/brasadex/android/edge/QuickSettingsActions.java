/*
 * Carries out quick-setting tiles and supplies shared helpers for screen size, icon density, media
 * keys and view slide animations. handleTileClick reads the QuickSettingItem stored as the tapped
 * view's tag and compares its key with localized tile labels to pick an action: some actions
 * change system state directly, some open a settings screen, and some write shell commands into
 * one long-lived su process. Static fields keep state between taps: the open Camera and its
 * parameters for the torch, the reflected mobile-data objects, and the su process with its output
 * stream.
 */
package com.brasadex.android.edge;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.brasadex.android.edge.pro.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class QuickSettingsActions {
	
	private static final String TAG = QuickSettingsActions.class.getSimpleName();
	/**
	 * Refilled on every setMobileDataEnabled call and read by that method's later steps.
	 */
	private static Class connectivityClass;
	private static Field serviceField;
	private static Object serviceObject;
	private static Class serviceClass;
	private static Method setMobileDataMethod;
	/**
	 * The torch is switched on by one tap and off by the next, and the second tap reuses this same
	 * camera and its parameters.
	 */
	private static Camera camera;
	private static Camera.Parameters cameraParameters;
	private static SurfaceTexture previewTexture;
	
	/**
	 * Decides whether the next flashlight tap turns the torch on or off; it is set only after the
	 * preview has started.
	 */
	static boolean flashlightOn = false;
	
	// For F vs P
	private static String currentPackageSuffix;
	/**
	 * These labels and currentPackageSuffix are refilled on every getEditionFlag call and read
	 * nowhere else in this class.
	 */
	private static String labelF;
	private static String labelP;
	
	// For runRootCommand
	private static Process suProcess;
	/**
	 * If su cannot be started both fields stay null, that command is dropped, and the next call
	 * tries to start su again.
	 */
	private static DataOutputStream suOutput;
	

	
	/**
	 * Looks up every tile label from resources on each tap and compares it with the tag's key, so
	 * keys must be these same localized strings. The first match in this fixed order wins, and a
	 * key that matches no label does nothing.
	 */
	static void handleTileClick(View view, Context context) {
		Resources res = context.getResources();
		final String STR_MOBILE_DATA = res.getString(R.string.qs_mobile_data);
		final String STR_WIFI = res.getString(R.string.qs_wifi);
		final String STR_BLUETOOTH = res.getString(R.string.qs_bluetooth);
		final String STR_SOUND = res.getString(R.string.qs_sound);
		final String STR_AUTOROTATE = res.getString(R.string.qs_autorotate);
		final String STR_FLASHLIGHT = res.getString(R.string.qs_flashlight);
		final String STR_LOCATION = res.getString(R.string.qs_location);
		final String STR_NFC = res.getString(R.string.qs_nfc);
		final String STR_BRIGHTNESS = res.getString(R.string.qs_brightness);
		final String STR_POWER = res.getString(R.string.qs_power);
		final String STR_BACK = res.getString(R.string.qs_back);
		final String STR_MENU = res.getString(R.string.qs_menu);
		final String STR_SEARCH = res.getString(R.string.qs_search);
		final String STR_EXPAND_NOTIFICATIONS = res.getString(R.string.qs_expand_notifications);
		final String STR_AIRPLANE_MODE = res.getString(R.string.qs_airplane_mode);
		final String STR_SCREENSHOT = res.getString(R.string.qs_screenshot);
		// The tapped view's tag must be a QuickSettingItem, or the cast throws.
		QuickSettingItem item = (QuickSettingItem) view.getTag();
		if (item.key.equals(STR_MOBILE_DATA)) {
			toggleMobileData(context, view);
		} else if (item.key.equals(STR_WIFI)) {
			toggleWifi(context, view);
		} else if (item.key.equals(STR_BLUETOOTH)) {
			toggleBluetooth(context, view);
		} else if (item.key.equals(STR_AUTOROTATE)) {
			// Auto-rotate and brightness write system settings; without the write grant a toast is
			// shown and the grant screen is opened instead of changing anything.
			if (canWriteSettings(context)==true) {
				toggleAutoRotate(context, view);
			} else {
				Toast.makeText(context, "Edge Launcher needs permission to change settings", Toast.LENGTH_LONG).show();
				openWriteSettings(context);
			}
		} else if (item.key.equals(STR_FLASHLIGHT)) {
			toggleFlashlight(context, view);
		} else if (item.key.equals(STR_LOCATION)) {
			openLocationSettings(context, view);
		} else if (item.key.equals(STR_NFC)) {
			openNfcSettings(context, view);
		} else if (item.key.equals(STR_SOUND)) {
			toggleRingerMode(context, view);
		} else if (item.key.equals(STR_BRIGHTNESS)) {
			if (canWriteSettings(context)==true) {
				toggleBrightness(context, view);
			} else {
				Toast.makeText(context, "Edge Launcher needs permission to change settings", Toast.LENGTH_LONG).show();
				openWriteSettings(context);
			}
		} else if (item.key.equals(STR_POWER)) {
			// Power, back, menu and search each send one input keyevent command through the shared
			// su shell; the trailing newline ends the command so the shell runs it.
			runRootCommand("input keyevent 26\n");
		} else if (item.key.equals(STR_BACK)) {
			runRootCommand("input keyevent 4\n");
		} else if (item.key.equals(STR_MENU)) {
			runRootCommand("input keyevent 82\n");
		} else if (item.key.equals(STR_SEARCH)) {
			runRootCommand("input keyevent 84\n");
		} else if (item.key.equals(STR_EXPAND_NOTIFICATIONS)) {
			expandNotifications(context);
		} else if (item.key.equals(STR_SCREENSHOT)) {
			takeScreenshot(context);
		} else if (item.key.equals(STR_AIRPLANE_MODE)) {
			toggleAirplaneMode(context);
		}
	}
	
	/**
	 * The package: URI opens the write-settings screen for this app; NEW_TASK lets a context that
	 * is not an Activity start it.
	 */
	private static void openWriteSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static boolean canWriteSettings(Context context) {
		boolean possible = true; // True if < Android M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			possible = Settings.System.canWrite(context);
		} // If >= Android M, the permission has to be granted.
		return possible;
	}

    /**
     * Acts only on the connected and disconnected states, so a tap during connecting or while
     * suspended does nothing. Up to KitKat the switch goes through reflection; later versions send
     * svc data through su.
     */
    private static void toggleMobileData(Context context, View view) {
        TelephonyManager telephonyManager =
        		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        switch (telephonyManager.getDataState()) {
	        case TelephonyManager.DATA_CONNECTED: {
	    			// On KitKat and below
	    			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
	    				setMobileDataEnabled(context, false);
	    			// On Lollipop and above
	    			} else {
	    				QuickSettingsActions.runRootCommand("svc data disable\n");
	    			}
	                break;
	            }
	        case TelephonyManager.DATA_DISCONNECTED: {
	    			// On KitKat and below
	    			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
	    				setMobileDataEnabled(context, true);
	    			// On Lollipop and above
	    			} else {
	    				QuickSettingsActions.runRootCommand("svc data enable\n");
	    			}
	                break;
	            }
	    }
    }

    private static void toggleWifi(Context context, View view) {
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
    }

    /**
     * getDefaultAdapter returns null on a device without Bluetooth; the NullPointerException that
     * follows is caught, so the tap just does nothing.
     */
    private static void toggleBluetooth(Context context, View view) {
        BluetoothAdapter mBluetoothAdapter;
		try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            } else {
                mBluetoothAdapter.enable();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Any non-zero rotation value counts as on and becomes 0; 0 becomes 1. If the setting is
     * missing nothing is written.
     */
    private static void toggleAutoRotate(Context context, View view) {
        try {
            if (Settings.System.getInt( context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 0) {
                Settings.System.putInt( context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 1);
            } else {
                Settings.System.putInt( context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Normal goes to vibrate, while vibrate, silent or any other mode goes to normal, so this tile
     * never selects silent.
     */
    private static void toggleRingerMode(Context context, View view) {
    	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
    		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    	} else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
    		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	} else {
    		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	}
    }
    
    /**
     * Cycles automatic, manual at 75, 165, 255, then back to automatic. The current manual level
     * picks the next step: at 100 it lies in (75, 165] and becomes 255; at 200 the mode returns to
     * automatic and the stored level stays. A level of 0 or above 255 matches no range and nothing
     * changes.
     */
    private static void toggleBrightness(Context context, View view) {
    	int currentBrightnessMode = -1;
    	try {
			currentBrightnessMode = Settings.System.getInt(context
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			// A missing mode is treated as automatic, so the tap switches to manual at 75.
			currentBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}
    	if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
    		Settings.System.putInt(context.getContentResolver(),
    				Settings.System.SCREEN_BRIGHTNESS_MODE,
    				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 75);
    	} else if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			// If the level cannot be read, 165 is assumed, which lands in the middle range and
			// moves to 255.
			int currentBrightness = 165;
			try {
				currentBrightness = Settings.System.getInt(context
						.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			if ((currentBrightness > 0) && (currentBrightness <= 75)) {
	        	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 165);
	        } else if ((currentBrightness > 75) && (currentBrightness <= 165)) {
	        	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	        } else if ((currentBrightness > 165) && (currentBrightness <= 255)) {
	        	Settings.System.putInt(context.getContentResolver(),
	        			Settings.System.SCREEN_BRIGHTNESS_MODE,
	        			Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	        }
		}
    }
    
    /**
     * The tile does not switch location itself; it opens the system location settings screen in a
     * new task.
     */
    private static void openLocationSettings(Context context, View view) {
    	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	Intent intentSettingLoc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentSettingLoc);
    }
    
    /**
     * NFC is not toggled here; the tile opens the wireless settings screen in a new task.
     */
    private static void openNfcSettings(Context context, View view) {
    	NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    	Intent intentSettingNfc = new Intent(Settings.ACTION_WIRELESS_SETTINGS)
    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentSettingNfc);
    }

    /**
     * Acts only on Android M or later with the camera permission granted; otherwise, including
     * every device below M, a toast shows and EdgeWatcherActivity starts with the
     * camera-permission action. A device without a camera flash ignores the tap.
     */
    private static void toggleFlashlight(Context context, View view) {
    	PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        		&& context.checkSelfPermission(Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
        	if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        		if (flashlightOn == false) {
        			camera = QuickSettingsActions.openCamera();
        			// Another app holds the camera: the torch stays off.
        			if (camera == null) {
        				return;
        			}
        			cameraParameters = camera.getParameters();
		        	// The torch mode is applied, then a SurfaceTexture is attached as the preview
		        	// target and the preview started; an IOException from attaching is ignored and
		        	// the preview starts anyway.
		        	cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		        	camera.setParameters(cameraParameters);
			        previewTexture = new SurfaceTexture(0);
		        	try {
		        		camera.setPreviewTexture(previewTexture);
			        } catch (IOException ioe) {
			            // Ignore
			        }
		        	camera.startPreview();
		        	flashlightOn = true;
	        	} else {
	        		// Turning off reuses the camera and parameters saved when the torch went on,
	        		// then releases the camera so it can be opened again next time.
	        		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		        	camera.setParameters(cameraParameters);
		        	camera.stopPreview();
		        	camera.release();
		        	flashlightOn = false;
	        	}
        	}
        } else {
        	Toast.makeText(context, 
        			context.getString(R.string.edge_needs_camera_permission),
        			Toast.LENGTH_LONG).show();
        	Intent i = new Intent(context, EdgeWatcherActivity.class);
			i.setAction("com.brasadex.android.edge.action.CAMERA_PERMISSION");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
        }
	}
    
		/**
		 * Camera.open() opens the first back-facing camera and returns null when there is none; if
		 * opening throws, the error is logged and null is returned too.
		 */
		static Camera openCamera() {
		  Camera c = null;
		  try {
		       c = Camera.open(); // attempt to get a Camera instance
		  } catch (Exception e) {
		       Log.v(TAG, "Camera not available: " + e);
		  }
		  return c; // returns null if camera is unavailable
	}

    /**
     * Sends one press as a down event and an up event stamped 2 ms later, both with repeat count
     * 0. From KitKat AudioManager dispatches them; before that each goes out as an ordered
     * ACTION_MEDIA_BUTTON broadcast.
     */
    static void sendMediaKey(Context context, int key) {
	    long eventtime = SystemClock.uptimeMillis();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, key, 0));
		    mAudioManager.dispatchMediaKeyEvent(new KeyEvent(eventtime+2, eventtime+2, KeyEvent.ACTION_UP, key, 0));
		} else {
		    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		    intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, key, 0));
		    context.sendOrderedBroadcast(intent, null);
	
		    intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		    intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime+2,eventtime+2, KeyEvent.ACTION_UP, key, 0));
		    context.sendOrderedBroadcast(intent, null);
		}
    }
    
	// For toggling Mobile Data on/off
    static void setMobileDataEnabled(Context context, boolean enabled) {
     // Reaches the service object behind ConnectivityManager through its mService field and calls
     // that object's setMobileDataEnabled by reflection. Each step catches and logs its own
     // exception and carries on to the next.
     final ConnectivityManager conman = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
     try {
		connectivityClass = Class.forName(conman.getClass().getName());
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
     
	try {
		serviceField = connectivityClass.getDeclaredField("mService");
	} catch (NoSuchFieldException e) {
		e.printStackTrace();
	}
	
	serviceField.setAccessible(true);
	
	try {
		serviceObject = serviceField.get(conman);
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	}
	
     try {
		serviceClass = Class.forName(serviceObject.getClass().getName());
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
     
     try {
		// If several declared methods share this name, the last one found is used.
		for (Method m : serviceClass.getDeclaredMethods()) {
             if ("setMobileDataEnabled".equals(m.getName())) {
            	 setMobileDataMethod = m;
             }
         }
		 setMobileDataMethod.setAccessible(true);
	} catch (Exception e) {
		e.printStackTrace();
	}
     // If the single-argument call fails, retry with the package name first
     try {
         setMobileDataMethod.invoke(serviceObject, enabled);
     } catch (Exception e) {
         e.printStackTrace();
         try {
             setMobileDataMethod.invoke(serviceObject,
                     context.getPackageName(), enabled);
         } catch (Exception e1) {
             e1.printStackTrace();
         }
     }
}
    
    /**
     * getRealSize reports the full display, including areas taken by system decorations that
     * getScreenSize leaves out.
     */
    static Point getRealScreenSize(Context context) {
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    	Point realSize = new Point();
    	display.getRealSize(realSize);
    	return realSize;
    }
    
    /**
     * The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, and 1 dp at 0.75 gives 0.
     */
    static int dpToPx(Context context, int dp) {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }
    
    /**
     * Maps densityDpi to an icon size in pixels by bucket: up to medium 48, up to TV 64, up to
     * high 72, up to xhigh 96, up to xxhigh 120, above that 144. For example 240 dpi gives 72,
     * while a density below DENSITY_LOW falls through to 64.
     */
    static int getIconSizeForDensity(Context context) {
    	// LDPI
    	int density = context.getResources().getDisplayMetrics().densityDpi;
    	if (density >= DisplayMetrics.DENSITY_LOW && density <= DisplayMetrics.DENSITY_MEDIUM){
    		return 48;
    		
    	// MDPI
        } else if (density > DisplayMetrics.DENSITY_MEDIUM && density <= DisplayMetrics.DENSITY_TV){
    		return 64;
    		
    	// HDPI
        } else if (density > DisplayMetrics.DENSITY_TV && density <= DisplayMetrics.DENSITY_HIGH){
    		return 72;
    		
    	// XHDPI
        } else if (density > DisplayMetrics.DENSITY_HIGH && density <= DisplayMetrics.DENSITY_XHIGH){
    		return 96;
    		
        // XXHDPI
        } else if (density > DisplayMetrics.DENSITY_XHIGH && density <= DisplayMetrics.DENSITY_XXHIGH){
    		return 120;
    		
        // XXXHDPI
        } else if (density > DisplayMetrics.DENSITY_XXHIGH){
    		return 144;
    		
    	// Default
    	} else {
    		// MDPI
    		return 64;
    		
    	}
    }
    
    /**
     * getSize gives the area available to apps, which can be smaller than getRealScreenSize.
     */
    static Point getScreenSize(Context context) {
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	return size;
    }
    
    static int getScreenWidth(Context context) {
    	return getScreenSize(context).x;
    }
    
    static int getScreenHeight(Context context) {
    	return getScreenSize(context).y;
    }
    
    static void goHome(Context context) {
    	final Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
    
	/**
	 * Each command is written to the su shell's input and flushed at once; nothing waits for it to
	 * finish or reads its output. Callers must end every command with a newline for the shell to
	 * run it.
	 */
	static void runRootCommand(String command) {
		// The su shell is started once and kept open for later commands
		if (suProcess == null) {
			try {
				// If the su binary cannot be run, exec throws IOException and both fields stay
				// null.
				suProcess = Runtime.getRuntime().exec("su");
				suOutput = new DataOutputStream(suProcess.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        if (suOutput != null) {
            try {
            	suOutput.writeBytes(command);
            	suOutput.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
    /**
     * Reads the global airplane setting, then through su writes the opposite value and broadcasts
     * AIRPLANE_MODE with the new state; both commands go to the same shell in that order. If the
     * setting cannot be read, nothing is sent.
     */
    static void toggleAirplaneMode(Context context) {
    	try {
	    	int airplaneMode = Settings.Global.getInt(context.getContentResolver(),
	                Settings.Global.AIRPLANE_MODE_ON);
			if (airplaneMode == 0) {
	            // turn ON airplane mode
	        	QuickSettingsActions.runRootCommand("settings put global airplane_mode_on 1\n");
	            // broadcast the change
	        	QuickSettingsActions.runRootCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true\n");
	        } else {
	            // turn OFF airplane mode
	        	QuickSettingsActions.runRootCommand("settings put global airplane_mode_on 0\n");
	            // broadcast the change
	        	QuickSettingsActions.runRootCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false\n");
	        }
    	} catch (Settings.SettingNotFoundException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * StatusBarManager is not public API, so the class and its method are found by name:
     * expandNotificationsPanel from Jelly Bean MR1 on, expand before. Any failure is logged and
     * the panel stays closed.
     */
    static void expandNotifications(Context context) {
        try {
			Object statusBarService = context.getSystemService("statusbar");
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method methodToExpand = null;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        		methodToExpand = statusbarManager.getMethod("expandNotificationsPanel");
        				
        	} else {
        		methodToExpand = statusbarManager.getMethod("expand");
			}
        	methodToExpand.invoke(statusBarService);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    /**
     * Opens the store page of the given package.
     */
    static void openStorePage(Context context, String packageName) {
    	// startActivity throws ActivityNotFoundException when no installed app handles the market:
    	// scheme.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
    }

    static void takeScreenshot(Context context) {
    	// The screenshot itself is taken by EdgeWatcherActivity
    	Intent i = new Intent(context, EdgeWatcherActivity.class);
		// The action string tells EdgeWatcherActivity which job to run, as with the
		// camera-permission request in toggleFlashlight.
		i.setAction("com.brasadex.android.edge.action.SCREENSHOT");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/**
	 * Returns 1 only when the package name, after the common prefix, equals the R.string.p label;
	 * the R.string.f label or any other suffix gives 0. A package name shorter than the prefix
	 * makes substring throw.
	 */
	static int getEditionFlag(Context context) {
		// Skip the common package prefix
        currentPackageSuffix = context.getPackageName()
        		.substring("com.brasadex.android.edge.".length());
        labelF = context.getString(R.string.f);
        labelP = context.getString(R.string.p);
        // The labelF match and the final else both return 0, so only a labelP match changes the
        // result.
        if (!currentPackageSuffix.equals(labelF)) {
            if (currentPackageSuffix.equals(labelP)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
	}
	
	/**
	 * Places the view slideBy dp below its layout spot and invisible, then moves it up by the same
	 * amount while fading in. Since dpToPx truncates toward zero, dpToPx of -n is exactly minus
	 * dpToPx of n, so the view ends at translation 0.
	 */
	static void slideInFromBelow(Context context, View view,
			int slideBy, long duration, long delay) {
		view.setTranslationY(dpToPx(context, slideBy));
		view.setAlpha(0);
		view.animate()
			.translationYBy(dpToPx(context, -slideBy)).alpha(1)
			.setInterpolator(new DecelerateInterpolator(2.0F))
			.setDuration(duration)
			.setStartDelay(delay)
			.start();
	}
	
	/**
	 * Starts slideBy dp to the left and invisible, then moves right by the same amount while
	 * fading in.
	 */
	static void slideInFromLeft(Context context, View view, int slideBy,
			long duration, long delay) {
		view.setTranslationX(dpToPx(context, -slideBy));
		view.setAlpha(0);
		view.animate()
		.translationXBy(dpToPx(context, slideBy)).alpha(1)
			.setInterpolator(new DecelerateInterpolator(2.0F))
			.setDuration(duration)
			.setStartDelay(delay)
			.start();
	}
	
	/**
	 * Starts slideBy dp to the right and invisible, then moves left by the same amount while
	 * fading in.
	 */
	static void slideInFromRight(Context context, View view, int slideBy,
			long duration, long delay) {
		view.setTranslationX(dpToPx(context, slideBy));
		view.setAlpha(0);
		view.animate()
		.translationXBy(dpToPx(context, -slideBy)).alpha(1)
			.setInterpolator(new DecelerateInterpolator(2.0F))
			.setDuration(duration)
			.setStartDelay(delay)
			.start();
	}

	// A view keeps its translated position after being hidden,
	// so its translation is reset once the animation ends.
	static void slideOutDown(Context context, View view, int slideBy,
			long duration, long delay) {
		// Moves down slideBy dp from the current translation while fading out; the end action then
		// sets the translation to minus slideBy dp, for example -24 px for 16 dp at density 1.5.
		view.animate()
			.translationYBy(dpToPx(context, slideBy)).alpha(0)
			.setInterpolator(new DecelerateInterpolator(2.0F))
			.setDuration(duration)
			.setStartDelay(delay)
			.withEndAction(new TranslationResetAction(view, context, slideBy))
			.start();
	}
	

}
