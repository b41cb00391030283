/*
 * Keeps the list of storage locations where app data can live, and remembers the user's selected
 * location and its capacity. The list is built lazily by `refreshLocations` from the primary
 * external files directory plus secondary storages named in environment variables. If the selected
 * id matches none of them, a placeholder location is added for it. Activity resume and pause
 * signals register and unregister a media broadcast receiver, and each receiver event refreshes
 * the list. The storage-changed signal fires on every refresh and whenever the stored selected id
 * changes. The selection and capacity are cached in fields and persisted in the "StoragePrefs"
 * preferences.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageUtils implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Inject
	DeviceUtils _deviceUtils;
	
	@Inject
	FileUtils _fileUtils;
	
	@Inject
	StorageLocationFactory _storageLocationFactory;
	
	/**
	 * Null until the first `getLocations` or refresh; after that the same list instance is cleared
	 * and refilled, so callers holding it see its contents change.
	 */
	private List<StorageLocation> _locations = null;
	/**
	 * Null means not yet read from preferences, so the getter reloads it on next use.
	 */
	private String _selectedId = null;
	private Long _selectedCapacity = null;
	
	private SharedPreferences _sharedPreferences = null;
	/**
	 * Any media intent matching the filter built in `monitorStorage` triggers a full rebuild of
	 * the location list.
	 */
	private BroadcastReceiver _storageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			DpsLog.d(DpsLogCategory.UTILS, "Storage intent: %s for %s", intent.getAction(), intent.getData());
			refreshLocations();
		}
	};
	/**
	 * On resume the receiver is registered and the list refreshed, which catches storage changes
	 * made while the app was paused.
	 */
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity data) {
			monitorStorage(data);
		}
	};
	/**
	 * On pause the receiver is removed so it never outlives the activity it was registered with.
	 */
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity data) {
			stopMonitoringStorage(data);
		}
	};
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;
	
	
	/**
	 * The injected fields are set only after this constructor returns, so nothing here may call
	 * `refreshLocations` or any other method that uses them.
	 */
	@Inject
	public StorageUtils(
			SharedPreferencesFactory sharedPreferencesFactory,
			BackgroundExecutor backgroundExecutor,
			SignalFactory signalFactory,
			ActivityLifecycleService activityLifecycleService ) {
		
		// activity hooks
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		
		// preferences
		_sharedPreferences = sharedPreferencesFactory.getSharedPreferences("StoragePrefs", Context.MODE_PRIVATE);
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// signals
		_storageChangedSignal = signalFactory.createSignal();
		
	}
	
	@Override
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
		// Only the selected id triggers the signal; capacity changes are stored silently.
		if(key.equals("selectedStorageId")) {
			_storageChangedSignal.dispatch(null);
		}
	}
	
	public Signal<Void> getStorageChangedSignal() {
		return _storageChangedSignal;
	}
	
	public void setSelectedLocationVolumeId(String value) {
		
		// Skips the write when the value is unchanged; because null also means "not loaded", the
		// first call always writes, and setting null clears the key so the next getter call
		// returns "internal".
		if(_selectedId == null || ! _selectedId.equals(value)) {
			
			_selectedId = value;
			
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			if(value != null)	editor.putString("selectedStorageId", value);
			else				editor.remove("selectedStorageId");
			
			// `apply` writes asynchronously, and the preference listener above then dispatches the
			// storage-changed signal.
			editor.apply();
			
		}
		
	}
	
	public String getSelectedLocationVolumeId() {
		
		if(_selectedId == null) {
			
			// get from storage
			_selectedId = _sharedPreferences.getString("selectedStorageId", "internal");
			
		}
		
		return _selectedId;
		
	}
	
	public void setSelectedLocationCapacity(Long newValue) {
		
		// `Long.equals` compares the boxed values, so an equal capacity causes no preference
		// write.
		if(_selectedCapacity == null || !_selectedCapacity.equals(newValue)) {
			
			_selectedCapacity = newValue;
			
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			if(newValue != null)	editor.putLong("selectedStorageCapacity", newValue);
			else					editor.remove("selectedStorageCapacity");
			
			editor.apply();
			
		}
		
	}
	/**
	 * Returns a primitive, so a stored null is reloaded from preferences; after
	 * `setSelectedLocationCapacity(null)` removes the key, this returns 0.
	 */
	public long getSelectedLocationCapacity() {
		
		if(_selectedCapacity == null) {
			_selectedCapacity = _sharedPreferences.getLong("selectedStorageCapacity", 0);
		}
		
		return _selectedCapacity;
		
	}
	
	/**
	 * Shares its lock with `refreshLocations`, so a caller never sees the list half rebuilt; the
	 * returned list is the live instance.
	 */
	public synchronized List<StorageLocation> getLocations() {
		if(_locations == null)	refreshLocations();
		return _locations;
	}
	
	public synchronized StorageLocation getLocation(String volumeId) {
		
		for(StorageLocation location : getLocations()) {
			// `Objects.equal` treats two null ids as equal, so a location without a volume id
			// matches a null lookup.
			if(Objects.equal(location.getVolumeId(), volumeId))
				return location;
		}
		
		return null;
		
	}
	
	/**
	 * Gets a list of app directories on the secondary external storages.
	 * 
	 * If a storage is not writable, null takes its place in the list.
	 * 
	 * @param folderName The folder inside the app's data directory; "files" when null
	 * @return A list of external storage directories.
	 */
	public List<File> getExternalStorageDirs(String folderName) {
		
		if(folderName == null)	folderName = "files";
		List<String> storageStrs = new ArrayList<String>();
		List<File> dirs = new ArrayList<File>();
		
		// secondary storage (external_storage1)
		String secondaryStoragesStr = _deviceUtils.getEnv("SECONDARY_STORAGE");
		if(!Strings.isNullOrEmpty(secondaryStoragesStr)) {
			
			// `File.pathSeparator` is ":" here, so "/mnt/sdcard2:/mnt/usb" yields two candidate
			// storage roots.
			String[] secondaryStorages = secondaryStoragesStr.split(File.pathSeparator);
			for(String s : secondaryStorages) {
				storageStrs.add(s);
			}
			
		}
		
		// external_storage2
		String externalStorage2Str = _deviceUtils.getEnv("EXTERNAL_STORAGE2");
		if(!Strings.isNullOrEmpty(externalStorage2Str))	storageStrs.add(externalStorage2Str);
		
		// get each file
		for(String storageStr : storageStrs) {
			
			// Builds <storage root>/Android/data/<application id>/<folderName>, the per-app
			// directory on that storage.
			File dir = _fileUtils.buildPath(
					_fileUtils.createFile(storageStr),
					"Android",
					"data",
					_deviceUtils.getApplicationId(),
					folderName );
			
			// The returned file replaces the one built above, so later checks use whatever
			// `ensureDirExists` hands back.
			dir = _fileUtils.ensureDirExists(dir);
			
			// A null is added instead of dropping the entry, so each result stays at the same
			// index as its root in `storageStrs`; non-primary users get only nulls.
			if(_deviceUtils.isPrimaryUser() && _fileUtils.canWriteCompat(dir))
				dirs.add(dir);
			else
				dirs.add(null);
			
		}
		
		return dirs;
		
	}
	
	/**
	 * Collects candidate "uil-images" directories in priority order: internal cache, primary
	 * external cache, existing secondary-storage caches, then a fixed path under /data/data.
	 * Calling `getExternalStorageDirs` also creates the cache folders on those storages.
	 */
	public List<File> getAndroidUniversalImageLoaderCacheDirectories() {
		
		List<File> dirs = new ArrayList<File>();
		
		// internal cache
		File appCacheDir = MainApplication.getAppContext().getCacheDir();
		if(appCacheDir != null) {
			DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal cache directory: %s", appCacheDir.toString());
			dirs.add(new File(appCacheDir, "uil-images"));
		}
		
		// external cache of the primary storage
		appCacheDir = MainApplication.getAppContext().getExternalCacheDir();
		if(appCacheDir != null) {
			DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] internal storage cache directory: %s", appCacheDir.toString());
			dirs.add(new File(appCacheDir, "uil-images"));
		}
		
		// external_storage locations
		List<File> externalCacheDirectories = getExternalStorageDirs("cache");
		for(File extCacheDir : externalCacheDirectories) {
			// Null entries mark unwritable storages and are skipped, along with paths that do not
			// exist as directories.
			if(extCacheDir != null && extCacheDir.exists() && extCacheDir.isDirectory()) {
				DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] external cache directory: %s", extCacheDir.toString());
				dirs.add(new File(extCacheDir, "uil-images"));
			}
		}
		
		// absolute last hope, bail to data/data
		File fallbackCacheDir = new File("/data/data/"+_deviceUtils.getApplicationId()+"/cache/");
		if(fallbackCacheDir != null && fallbackCacheDir.exists() && fallbackCacheDir.isDirectory()) {
			DpsLog.d(DpsLogCategory.UPGRADE, "[getUIL] worse-case-scenario directory: %s", fallbackCacheDir.toString());
			dirs.add(new File(fallbackCacheDir, "uil-images"));
		}
		
		return dirs;
		
	}
	
	private void monitorStorage(Context context) {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media intents carry a file: URI as their data, and a filter without a matching data
		// scheme would not receive them.
		filter.addDataScheme("file");
		
		context.registerReceiver(_storageReceiver, filter);
		
		// Refreshing right after registering covers mounts or removals that happened while no
		// receiver was listening.
		refreshLocations();
		
	}
	
	private void stopMonitoringStorage(Context context) {
		try {
			// Unregistering a receiver that is not registered throws `IllegalArgumentException`,
			// for example after a pause with no matching resume; that case is ignored.
			context.unregisterReceiver(_storageReceiver);
		} catch(IllegalArgumentException e) {
			// receiver was not registered
		}
	}
	
	private synchronized void refreshLocations() {
		
		// Refilling the same list instance keeps references returned earlier by `getLocations`
		// valid.
		if(_locations == null)	_locations = new ArrayList<StorageLocation>();
		_locations.clear();
		
		// internal storage
		File internalStorageDir = MainApplication.getAppContext().getExternalFilesDir(null);
		// `getExternalFilesDir` returns null when primary external storage is unavailable, and
		// then no entry is added for it.
		if(internalStorageDir != null)	_locations.add(_storageLocationFactory.createStorageLocation(internalStorageDir));
		
		// external storage
		List<File> externalStorageDirs = getExternalStorageDirs(null);
		for(File dir : externalStorageDirs) {
			if(dir != null) {
				StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
				if(location != null)	_locations.add(location);
			}
		}
		
		// did we have one selected that isn't available?
		String id = getSelectedLocationVolumeId();
		if(getLocation(id) == null)
			_locations.add(_storageLocationFactory.createStorageLocation(id, getSelectedLocationCapacity()));
		
		
		// Fires on every rebuild, including the lazy first one triggered from `getLocations`.
		_storageChangedSignal.dispatch(null);
		
	}
	
	
}
