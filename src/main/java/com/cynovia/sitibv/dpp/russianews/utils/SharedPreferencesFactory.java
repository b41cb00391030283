/*
 * Thin layer over Android's SharedPreferences lookup. Both methods resolve through the application
 * context from MainApplication, so callers such as PreferencesService need no Context of their
 * own.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory {

	@Inject
	public SharedPreferencesFactory() {
	}

	public SharedPreferences getSharedPreferences(String preferenceName, int operatingMode) {
		return MainApplication.getAppContext().getSharedPreferences(preferenceName, operatingMode);
	}

	public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
	}
}
