/*
 * Reads and writes string and boolean settings in the app's default SharedPreferences. The
 * preferences object is fetched from the injected SharedPreferencesFactory on first use and cached
 * for later calls. The int overloads turn an Android string resource id into the key through the
 * application context, then delegate to the String overloads. Writes use apply, so they are
 * committed asynchronously.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.SharedPreferences;

import com.cynovia.sitibv.dpp.russianews.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {

	private SharedPreferences _sharedPreferences = null;
	private SharedPreferencesFactory _sharedPreferencesFactory = null;

	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
		_sharedPreferencesFactory = sharedPreferencesFactory;
	}

	public SharedPreferences getSharedPreferences() {
		
		if (_sharedPreferences == null)
		{
			_sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
		}
		
		return _sharedPreferences;
	}

	public void setString(String key, String value) {
		
		getSharedPreferences().edit()
			.putString(key, value)
			.apply();
	}

	public void setBoolean(int settingsKeyId, boolean value) {
		
		String settingsKey = MainApplication.getAppContext().getString(settingsKeyId);
		setBoolean(settingsKey, value);
	}

	public void setBoolean(String settingsKey, boolean value) {
		
		getSharedPreferences().edit()
			.putBoolean(settingsKey, value)
			.apply();
	}

	public String getString(String settingsKey) {
		
		// An absent key gives null, so callers can tell an unset value from a stored one.
		if (!getSharedPreferences().contains(settingsKey)) {
			return null;
		} else {
			return getSharedPreferences().getString(settingsKey, null);
		}
	}

	public Boolean getBoolean(int settingsKeyId) {
		
		String settingsKey = MainApplication.getAppContext().getString(settingsKeyId);
		return getBoolean(settingsKey);
		
	}

	public Boolean getBoolean(String settingsKey) {
		
		// The result has three states: null when the key is absent, otherwise the stored value.
		// Unlike the two-argument overload below, a missing key is reported rather than replaced
		// by a default.
		if (!getSharedPreferences().contains(settingsKey)) {
			return null;
		} else {
			return getSharedPreferences().getBoolean(settingsKey, false);
		}
	}

	public boolean getBoolean(String settingsKey, final boolean defaultValue) {
		
		return getSharedPreferences().getBoolean(settingsKey, defaultValue);
	}
	
}
