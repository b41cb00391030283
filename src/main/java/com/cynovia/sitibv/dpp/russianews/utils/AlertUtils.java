/*
 * Creates AlertDialog builders bound to the application's current activity, and logs an error
 * instead when no activity is current.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {

	@Inject PreferencesService _preferencesService;
	@Inject NetworkUtils _networkUtils;
	@Inject ThreadUtils _threadUtils;


	@Inject
	public AlertUtils() {
	}

	/**
	 * Returns null rather than throwing when no activity is current, so callers must check the
	 * result before building a dialog.
	 */
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder result = null;
		Activity currentActivity = MainApplication.getCurrentActivity();
		if(currentActivity != null) {
			result = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		return result;
	}
	
}
