/*
 * Abstract base for the app's activities that logs each lifecycle callback with the class name and
 * hex hash code, tracks whether the activity is paused, and registers itself with MainApplication
 * as the current activity while resumed. The injected purchasing service gets every activity
 * result and is told to cancel purchases on destroy. Registration happens in onResume and is
 * undone in onDestroy only if this instance is still the registered one, so other code reading
 * MainApplication.getCurrentActivity sees the most recently resumed activity.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;

import javax.inject.Inject;

/**
 * Base class for all activities
 */
public abstract class DpsActivity extends AppCompatActivity {

	/**
	 * Set directly by DpsActivity$$InjectAdapter.injectMembers, which is why it is
	 * package-visible; it stays null until injection runs, hence the null checks in onDestroy and
	 * onActivityResult.
	 */
	@Inject PurchasingService _purchasingService;

	/**
	 * False until the first onPause, then true from each onPause until the following onResume.
	 */
	private boolean _isPaused = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStart()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onResume();
		// Cleared only after super.onResume succeeds; registering here lets ExternalIntentHandler
		// launch intents from whichever activity is in front.
		_isPaused = false;
		MainApplication.setCurrentActivity(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause(), isFinishing():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()),
				isFinishing());
		super.onPause();
		// Set after super.onPause, so isPaused still reports false while the superclass pause work
		// runs.
		_isPaused = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStop(), isChangingConfigurations():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()),
				isChangingConfigurations());
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onRestart()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());

		// Runs before super.onDestroy so the global reference is dropped while this instance is
		// torn down, avoiding a dangling current activity.
		clearReferences();
		super.onDestroy();

		// Checked because injection may never have assigned the field; cancellation happens after
		// the superclass teardown.
		if (_purchasingService != null)
			_purchasingService.cancelPurchases();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());

		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded unfiltered, so the purchasing service must ignore request
		// codes it did not start.
		if (_purchasingService != null)
			_purchasingService.handleActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onSaveInstanceState()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onSaveInstanceState(outState);
	}

	/**
	 * Unregisters only when MainApplication still points at this instance; if a newer activity
	 * already resumed and registered itself, it is left in place.
	 */
	private void clearReferences() {
		Activity curActivity = MainApplication.getCurrentActivity();

		if (this.equals(curActivity))
			MainApplication.setCurrentActivity(null);
	}

	/**
	 * Reflects the last pause/resume callback; see _isPaused for the initial value.
	 */
	public boolean isPaused() {
		return _isPaused;
	}
}
