package com.cynovia.sitibv.dpp.russianews.library.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

/**
 * The settings screen opened from the drawer. It hosts SettingsFragment, which builds itself from
 * R.xml.preferences, over the whole content area; the up button returns to the collection.
 */
public class SettingsActivity extends DpsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// SettingsFragment is a platform PreferenceFragment. A restored activity gets its fragment
		// back from the fragment manager, so it is added only on a fresh start.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
