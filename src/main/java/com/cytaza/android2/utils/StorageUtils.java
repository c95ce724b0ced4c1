package com.cytaza.android2.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utilities to detect and choose storage mediums (internal / external / sd cards / usb drives / etc.)
 *
 * This class is responsible for enumerating available storage devices, selecting a storage
 * path and persisting that selection.
 */
@Singleton
public class StorageUtils implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These three fields are injected only after the constructor returns, so the constructor must
     * not use them.
     */
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    StorageLocationFactory _storageLocationFactory;

    /**
     * This stays null until the first getLocations or refreshLocations call, and is only touched
     * while holding this instance's lock.
     */
    private List<StorageLocation> _locations = null;
    /**
     * A null value means the persisted id has not been read yet.
     */
    private String _selectedId = null;
    private Long _selectedCapacity = null;
    private SharedPreferences _sharedPreferences = null;

    /**
     * The handler fields are initialized before this constructor body runs, so both are non-null
     * when added to the lifecycle signals.
     */
    @Inject
    public StorageUtils(final SharedPreferencesFactory sharedPreferencesFactory,
            final BackgroundExecutor backgroundExecutor, final SignalFactory signalFactory,
            final ActivityLifecycleService activityLifecycleService) {
        // listen to activity lifecycle signals to monitor changes
        // to local storage locations (for example, SD card removed)
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
        // Receiver registration follows the activity lifecycle: register on resume, unregister on
        // pause.
        activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);

        // get preferences to store location selection
        _sharedPreferences = sharedPreferencesFactory.getSharedPreferences("StoragePrefs", Context.MODE_PRIVATE);
        // Registering here makes changes to the stored selection dispatch the storage-changed
        // signal.
        _sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // This final field is declared further down among the handlers and must be assigned here.
        _storageChangedSignal = signalFactory.<Void> createSignal();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Only the selected id triggers the signal; a change to the stored capacity alone does
        // not.
        if (key.equals("selectedStorageId")) {
            _storageChangedSignal.dispatch(null);
        }
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }

    /*
     * Changing Storage Locations
     */

    /**
     * Persists the device storage location the user has chosen
     *
     * @param value
     *            - device storage location
     */
    public void setSelectedLocationVolumeId(final String value) {
        // An unchanged value writes nothing and so fires no change event.
        if ((_selectedId == null) || !_selectedId.equals(value)) {
            _selectedId = value;
            final SharedPreferences.Editor editor = _sharedPreferences.edit();
            if (value != null) {
                editor.putString("selectedStorageId", value);
            } else {
                editor.remove("selectedStorageId");
            }
            // apply() writes to disk in the background, while the in-memory preferences update at
            // once and the listener still fires.
            editor.apply();
        }
    }

    /**
     * Gets the persisted device storage location
     *
     * @return device storage location
     */
    public String getSelectedLocationVolumeId() {
        if (_selectedId == null) {
            // When nothing is persisted, the selection defaults to the volume id "internal".
            _selectedId = _sharedPreferences.getString("selectedStorageId", "internal");
        }
        return _selectedId;
    }

    /**
     * Persists the device storage capacity of the user's selection
     *
     * @param newValue
     *            - selected device storage capacity in bytes
     */
    public void setSelectedLocationCapacity(final Long newValue) {
        // Same rule as the id: an unchanged value writes nothing.
        if ((_selectedCapacity == null) || !_selectedCapacity.equals(newValue)) {
            _selectedCapacity = newValue;
            final SharedPreferences.Editor editor = _sharedPreferences.edit();
            if (newValue != null) {
                editor.putLong("selectedStorageCapacity", newValue);
            } else {
                editor.remove("selectedStorageCapacity");
            }
            editor.apply();
        }
    }

    /**
     * Gets the persisted device storage capacity
     *
     * @return device storage capacity in bytes
     */
    public long getSelectedLocationCapacity() {
        if (_selectedCapacity == null) {
            // This defaults to 0 bytes when nothing is persisted, so the unboxing on return cannot
            // see null.
            _selectedCapacity = _sharedPreferences.getLong("selectedStorageCapacity", 0);
        }
        return _selectedCapacity;
    }

    /**
     * This returns the live list, which refreshLocations clears and refills in place. Callers
     * iterating without this lock can see it change.
     */
    public synchronized List<StorageLocation> getLocations() {
        if (_locations == null) {
            refreshLocations();
        }
        return _locations;
    }

    /**
     * Gets the storage location specified
     *
     * @param volumeId
     *            - the system volumeId for the selected device
     * @return the storage location object for the choice of device
     */
    public synchronized StorageLocation getLocation(final String volumeId) {
        // The lock is reentrant, so refreshLocations can call this while it holds the lock.
        // Objects.equal also matches null ids.
        for (final StorageLocation loc : getLocations()) {
            if (Objects.equal(loc.getVolumeId(), volumeId)) {
                return loc;
            }
        }
        return null;
    }

    /*
     * External Storage
     */

    /**
     * Finds all the alternate external storage paths available (SD cards, USB Drives for example)
     *
     * @param alternativeFolderName
     *            - folder to use instead of "files", or null
     * @return List of File objects, each of which represents an additional external storage path
     */
    public List<File> getExternalStorageDirs(final String alternativeFolderName) {

        // Each entry becomes "<storage>/Android/data/<applicationId>/files", or uses the given
        // folder in place of "files".
        final String folderName = alternativeFolderName != null ? alternativeFolderName : "files";
        final List<String> storageStrs = new ArrayList<String>();
        final List<File> locations = new ArrayList<File>();

        // SECONDARY_STORAGE may hold several roots joined by the path separator, and each root
        // gives one result slot.
        final String secondaryStoragesStr = _deviceUtils.getEnv("SECONDARY_STORAGE");
        if (!Strings.isNullOrEmpty(secondaryStoragesStr)) {
            // Split the string at ':' and add each result to secondaryStorages.
            storageStrs.addAll(Arrays.asList(secondaryStoragesStr.split(File.pathSeparator)));
        }
        final String externalStorage2Str = _deviceUtils.getEnv("EXTERNAL_STORAGE2");
        if (!Strings.isNullOrEmpty(externalStorage2Str)) {
            storageStrs.add(externalStorage2Str);
        }

        for (final String storageStr : storageStrs) {

            File location = _fileUtils.buildPath(_fileUtils.createFile(storageStr),
                    "Android", "data", _deviceUtils.getApplicationId(), folderName);
            // ensureDirExists may return a different File, so its result replaces the built path.
            location = _fileUtils.ensureDirExists(location);

            // A null slot keeps one result per storage root, so callers must skip nulls. Only the
            // primary user gets writable directories.
            if (_deviceUtils.isPrimaryUser() && _fileUtils.canWriteCompat(location)) {
                locations.add(location);
            } else {
                locations.add(null);
            }
        }

        return locations;
    }

    /*
     * Existing Image Loader Images
     */

    /**
     * Get all the cache directories in which we could possibly have ended up storing cached images
     * 1. legacy cache directories 2. potentially different modes of storing
     * 
     * @return the image loader cache directories
     */
    public List<File> getAndroidUniversalImageLoaderCacheDirectories() {
        // The order is: internal cache, external cache, secondary "cache" folders, then the fixed
        // /data/data path. Entries are "uil-images" children whose own existence is not checked,
        // and the same directory may appear twice.
        final List<File> uilCacheDirs = new ArrayList<File>();

        // legacy cache directories 1 - internal storage
        File internalCacheDir = MainApplication.getAppContext().getCacheDir();
        if (internalCacheDir != null) {
            DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal cache directory: %s", internalCacheDir.toString());
            uilCacheDirs.add(new File(internalCacheDir, "uil-images"));
        }
        // legacy cache directories 1 - external storage
        internalCacheDir = MainApplication.getAppContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable.
        if (internalCacheDir != null) {
            DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal storage cache directory: %s", internalCacheDir.toString());
            uilCacheDirs.add(new File(internalCacheDir, "uil-images"));
        }
        // legacy cache directories 1 - external storage 2nd attempt
        final List<File> externalCacheDirectories = getExternalStorageDirs("cache");
        for (final File externalCacheDirectory : externalCacheDirectories) {
            if ((externalCacheDirectory != null) && externalCacheDirectory.exists() && externalCacheDirectory.isDirectory()) {
                DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] external cache directory: %s", externalCacheDirectory.toString());
                uilCacheDirs.add(new File(externalCacheDirectory, "uil-images"));
            }
        }

        // legacy cache directories 1 - worst case scenario
        final File cacheDirectory = new File("/data/data/" + _deviceUtils.getApplicationId() + "/cache/");
        // The fixed path is only added when it exists as a directory.
        if ((cacheDirectory != null) && cacheDirectory.exists() && cacheDirectory.isDirectory()) {
            DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] worse-case-scenario directory: %s", cacheDirectory.toString());
            uilCacheDirs.add(new File(cacheDirectory, "uil-images"));
        }

        return uilCacheDirs;
    }

    /*
     * Track Storage State Changes
     */

    private void monitorStorage(final Context context) {
        // register for intents to change in shared or removable storage
        final IntentFilter filter = new IntentFilter();
        // Mount, removal, bad removal and sharing all can change which volumes are usable.
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);

        // Media broadcasts carry file: URIs, so without this data scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        // Each resumed activity registers, then triggers a rescan that catches changes made while
        // no activity was resumed.
        context.registerReceiver(_storageReceiver, filter);

        // ensure the internal and external storage volumes are in fact set up
        refreshLocations();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a pause without a matching resume is ignored.
     */
    private void stopMonitoringStorage(final Context context) {
        try {
            context.unregisterReceiver(_storageReceiver);
        } catch (final IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /*
     * Handle Intents
     */

    private BroadcastReceiver _storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DpsLog.d(DpsLogCategory.UTILS, "Storage intent: %s for %s", intent.getAction(),
                    intent.getData());
            // Any storage broadcast rebuilds the whole list and dispatches the storage-changed
            // signal.
            refreshLocations();
        }
    };

    /*
     * Lifecycle Handlers
     */

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            monitorStorage(activity);
        }
    };

    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            stopMonitoringStorage(activity);
        }
    };

    /*
     * Helpers
     */

    private synchronized void refreshLocations() {
        // The list instance is reused, so references handed out by getLocations see the refreshed
        // contents.
        if (_locations == null) {
            _locations = new ArrayList<StorageLocation>();
        }
        _locations.clear();

        // getExternalFilesDir returns null when that storage is unavailable, so no entry is added
        // then.
        final File internalStorageDir = MainApplication.getAppContext().getExternalFilesDir(null);
        if (internalStorageDir != null) {
            _locations.add(_storageLocationFactory.createStorageLocation(internalStorageDir));
        }

        final List<File> externalStorageDirs = getExternalStorageDirs(null);
        for (final File dir : externalStorageDirs) {
            if (dir != null) {
                final StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
                // The factory may reject a directory, and rejected entries are skipped.
                if (location != null) {
                    _locations.add(location);
                }
            }
        }

        // Add the current location as fake static location if its not in the physical list:

        final String id = getSelectedLocationVolumeId();
        // _locations is already non-null here, so getLocation does not recurse into
        // refreshLocations.
        if (getLocation(id) == null) {
            // This builds a placeholder from the persisted id and capacity, so the user's
            // selection stays listed while its volume is absent.
            final StorageLocation selectedLocation =
                    _storageLocationFactory.createStorageLocation(id, getSelectedLocationCapacity());
            _locations.add(selectedLocation);
        }

        // The signal fires on every refresh, even when the list is unchanged.
        _storageChangedSignal.dispatch(null);
    }

}
