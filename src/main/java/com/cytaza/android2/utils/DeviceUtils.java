/*
 * Answers device and app questions for the rest of the program: display size, density and
 * orientation, device and version names, memory limits, system bar sizes, user state and
 * accessibility state. Most methods read the system through MainApplication's static app context
 * rather than the injected fields. The injected SettingsService and PreferencesService feed the
 * orientation methods. The orientation path runs from
 * setOrientationFromPreflightOrientationThenAppSettings to setOrientationFromAppSettings to
 * setRequestedOrientation, which uses getCurrentOrientation and, through it,
 * getUsableScreenDimensions. Being a singleton binding, one instance is shared by every injection
 * site.
 */
package com.cytaza.android2.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.SupportedOrientations;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {
	/**
	 * Memory tiers, each holding an upper bound in megabytes; HIGH uses Integer.MAX_VALUE so it
	 * has no practical ceiling.
	 */
	public enum MemoryProfile {
		LOW(180),
		MEDIUM(240),
		HIGH(Integer.MAX_VALUE);

		private final int _maxMemoryMB;

		MemoryProfile(int maxMemoryMB) {
			_maxMemoryMB = maxMemoryMB;
		}
	}

	/**
	 * Filled by DeviceUtils$$InjectAdapter after construction, so it is null on an instance made
	 * with plain new.
	 */
	@Inject
	PreferencesService _preferencesService;

	@Inject
	Resources _resources;

	@Inject
	SettingsService _settingsService;

	private MemoryProfile _memoryProfile = null;

	private Dimension _portraitDisplaySpace = null;

	private Dimension _landscapeDisplaySpace = null;

	@Inject
	public DeviceUtils() {
	}

	/**
	 * Reads a boolean resource through the app context, so the answer follows whichever resource
	 * set the system picks for the current configuration.
	 */
	public boolean isTablet() {
		return MainApplication.getAppContext().getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * Lower-cases both values with Locale.US so the result doesn't depend on the device locale. It
	 * then prefixes the manufacturer only when the model doesn't already start with it:
	 * manufacturer "abc" and model "Xyz 1" give "abc xyz 1", while model "ABC X" gives "abc x".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
		String model = Build.MODEL.toLowerCase(Locale.US);
		if (!model.startsWith(manufacturer)) {
			model = manufacturer + " " + model;
		}
		return model;
	}

	/**
	 * Unlike getDeviceName, keeps the original case apart from the first letter, and the prefix
	 * test is case-sensitive. When the model is blank it falls back to the manufacturer alone, so
	 * the result is empty only when both are blank.
	 */
	public String getDeviceReadableName() {
		String manufacturer = this.getCapitalizedString(Build.MANUFACTURER).trim();
		String model = this.getCapitalizedString(Build.MODEL).trim();

		if (model.isEmpty()) {
			model = manufacturer;
		}
		// Only use the manufacturer if it's not empty and the
		// model name doesn't also include the manufacturer.
		else if (!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
			model = manufacturer + " " + model;
		}

		return model;
	}

	/**
	 * Null becomes the empty string; otherwise only the first character is upper-cased, so "abc
	 * def" becomes "Abc def".
	 */
	private String getCapitalizedString(String str) {
		if (str == null) {
			str = "";
		} else if (!str.isEmpty()) {
			str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
		}

		return str;
	}

	public float getDeviceDensity() {
		return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Compares the pixel width and height of the default display; a square display counts as
	 * portrait because the test is strictly greater-than.
	 */
	public Orientation getCurrentOrientation() {
		Dimension dimension = this.getUsableScreenDimensions();
		return dimension.width > dimension.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	// Returns true if there was a change in orientation and the activity
	// needs to recreate.
	public boolean setRequestedOrientation(final Activity activity, SupportedOrientations orientations, boolean checkManifest) {
		// Returns false without touching the activity when checkManifest is set and the manifest
		// fixes an orientation. A failed lookup is only logged, and the request goes ahead.
		int requestedOrientation;

		// Leave the orientation alone if the manifest already fixes it.
		if (checkManifest) {
			try {
				ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
				if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					return false;
				}
			} catch (PackageManager.NameNotFoundException ex) {
				DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Unable to determine whether to lock the screen orientation.");
			}
		}

		// Captured before the request is posted, so the return value compares the new lock with
		// the orientation the screen had at call time.
		Orientation currentOrientation = this.getCurrentOrientation();
		switch (orientations) {
			case LANDSCAPE_ONLY:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
				break;

			case PORTRAIT_ONLY:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
				break;

			case BOTH:
				DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				break;

			// Throw an error if the orientation isn't defined.
			default:
				throw new IllegalArgumentException("Unable to set device orientation to " + orientations);
		}

		// Always set the orientation on the UI thread.
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		// Copied into a final local because the anonymous Runnable can only capture final
		// variables, and requestedOrientation is assigned inside the switch.
		final int orientationValue = requestedOrientation;
		// The request is posted with only a weak reference to the activity, so the pending task
		// doesn't keep it alive, and a collected activity is skipped.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = activityRef.get();
				if (activity != null) {
					activity.setRequestedOrientation(orientationValue);
				}
			}
		});

		// The return below is true only for a real flip. A portrait screen asked for
		// LANDSCAPE_ONLY gives true, the same screen asked for PORTRAIT_ONLY gives false, and BOTH
		// always gives false.
		DpsLog.d(DpsLogCategory.ACTIVITY, "Activity needs to rotate and recreate. currentOrientation:%s, requestedOrientation:%d", currentOrientation, requestedOrientation);

		// Return true if the orientation changed and the
		// activity needs to recreate. This only determines a change
		// when going from portrait to landscape or vice versa.
		return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE && currentOrientation == Orientation.PORTRAIT
			|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT && currentOrientation == Orientation.LANDSCAPE;
	}

	/**
	 * Picks the tablet or phone setting by isTablet and skips the manifest check. A value equal to
	 * Orientation.LANDSCAPE's string ignoring case locks landscape; any other value, including
	 * null, locks portrait.
	 */
	public boolean setOrientationFromAppSettings(Activity activity) {
		String orientation;
		if (this.isTablet()) {
			orientation = this._settingsService.getString("ScreenOrientation/Tablet");
		} else {
			orientation = this._settingsService.getString("ScreenOrientation/Phone");
		}

		boolean orientationChanged;

		// Change the orientation.
		if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
			orientationChanged = this.setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false);
		} else {
			orientationChanged = this.setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
		}

		return orientationChanged;
	}

	public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
		// In preflight, an orientation stored in the preferences
		// overrides the one from the app settings.
		String orientation = this._preferencesService.getString("PreflightOrientation");

		// In preflight, a stored value matching either orientation wins; any other value,
		// including null, falls through to the app settings. Outside preflight the preference is
		// read but not used.
		if (MainApplication.isPreflight()) {
			boolean orientationChanged;

			// Change the orientation.
			if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
				orientationChanged = this.setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false);
			} else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
				orientationChanged = this.setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
			} else {
				orientationChanged = this.setOrientationFromAppSettings(activity);
			}

			return orientationChanged;
		} else {
			return this.setOrientationFromAppSettings(activity);
		}
	}

	/**
	 * Returns the package's versionName, or the empty string when the package lookup fails.
	 */
	public String getMarketingVersion() {
		String clientVersion = "";
		try {
			PackageInfo packageInfo = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
			clientVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
		}

		return clientVersion;
	}

	public String getApplicationId() {
		return MainApplication.getAppContext().getPackageName();
	}

	/**
	 * Returns a fixed string instead of reading the package info as getMarketingVersion does.
	 */
	public String getClientVersion() {
		return "2015.8.0 (7309297)";
	}

	@SuppressWarnings("deprecation")
	public Dimension getUsableScreenDimensions() {
		WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		return new Dimension(width, height);
	}

	/**
	 * Converts the VM heap limit from bytes to megabytes by integer division, then caps it at the
	 * large memory class and floors it at zero. A 256 MB heap with a large class of 512 gives 256.
	 */
	public int getMaxMemory() {
		Runtime runtime = Runtime.getRuntime();
		int maxMemoryMB = (int) (runtime.maxMemory() / 1024L / 1024L);

		ActivityManager activityManager = (ActivityManager) MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		int heapLimitMB = activityManager.getLargeMemoryClass();
		maxMemoryMB = Math.max(0, Math.min(heapLimitMB, maxMemoryMB));

		return maxMemoryMB;
	}

	/**
	 * Returns bytes, not megabytes: the heap currently allocated minus its free part, with the
	 * long cast to int.
	 */
	public int getCurrentMemoryUsage() {
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long usedMemory = totalMemory - freeMemory;

		return (int) usedMemory;
	}

	/**
	 * Before API 17 every caller counts as the primary user, and a null UserManager is also
	 * treated as primary.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isPrimaryUser() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			UserManager userManager = (UserManager) MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);

			// Devices running as the primary user have a serial number of 0.
			return userManager == null || userManager.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0;
		} else {
			return true;
		}
	}

	/**
	 * Returns null when the variable is not set.
	 */
	public String getEnv(String name) {
		return System.getenv(name);
	}

	/**
	 * Treats the lack of a hardware HOME key as the sign of an on-screen navigation bar.
	 */
	public boolean hasSoftNavigationBar() {
		boolean hasSoftNavigationBar = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		return hasSoftNavigationBar;
	}

	/**
	 * Zero when no soft bar is detected; otherwise the platform dimension, which is also zero when
	 * the system doesn't define it.
	 */
	public int getSoftNavigationBarHeight() {
		if (!this.hasSoftNavigationBar()) {
			return 0;
		} else {
			return this.getResourceDimension("navigation_bar_height");
		}
	}

	public int getSoftNavigationBarWidth() {
		if (!this.hasSoftNavigationBar()) {
			return 0;
		} else {
			return this.getResourceDimension("navigation_bar_width");
		}
	}

	/**
	 * Looks up a dimension by name in the platform's "android" package. getIdentifier returns 0
	 * when no such resource exists, and that maps to 0 pixels.
	 */
	private int getResourceDimension(String resourceName) {
		Resources resources = MainApplication.getAppContext().getResources();
		int resourceID = resources.getIdentifier(resourceName, "dimen", "android");
		return resourceID > 0 ? resources.getDimensionPixelSize(resourceID) : 0;
	}

	/**
	 * Same lookup as getResourceDimension but with no soft-bar check, so the status bar height is
	 * read whenever the platform defines it.
	 */
	public int getStatusBarHeight() {
		Resources resources = MainApplication.getAppContext().getResources();
		int resourceID = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceID > 0 ? resources.getDimensionPixelSize(resourceID) : 0;
	}

	/**
	 * Resolves actionBarSize against the activity's theme, defaulting to 0 when it is unset; the
	 * typed array must be recycled after reading.
	 */
	public int getActionBarHeight(Activity activity) {
		// Get the action bar height in pixels.
		TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[] {
			R.attr.actionBarSize
			});
		int height = (int) typedArray.getDimension(0, 0);
		typedArray.recycle();
		return height;
	}

	/**
	 * Requires both a soft navigation bar and KitKat or later.
	 */
	public boolean isImmersiveModeEnabled() {
		return this.hasSoftNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public AccessibilityManager getAccessibilityManager() {
		return (AccessibilityManager) MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	/**
	 * True only when accessibility is enabled and touch exploration is on.
	 */
	public boolean isTalkbackEnabled() {
		return this.getAccessibilityManager().isEnabled() && this.getAccessibilityManager().isTouchExplorationEnabled();
	}
}
