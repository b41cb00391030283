package com.cynovia.sitibv.dpp.russianews.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

/**
 * Debug screen opened from the drawer's test row. A row of buttons on top switches the area below
 * between the placeholder fragments: the test settings, the download task tester and the sdcard
 * browser. The test settings show first.
 */
public class TestActivity extends DpsActivity
{
	/**
	 * A fixed id, so the fragment manager finds the container again after a restore.
	 */
	private static final int CONTAINER_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		addButton(buttons, "Settings", TestSettingsFragment.class);
		addButton(buttons, "Downloads", TestDpsDownloadTaskFragment.class);
		addButton(buttons, "Sdcard", SdcardBrowserFragment.class);

		setContentView(root);

		if (savedInstanceState == null)
		{
			show(TestSettingsFragment.class);
		}
	}

	private void addButton(LinearLayout buttons, String label, final Class<? extends Fragment> fragmentClass)
	{
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				show(fragmentClass);
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	private void show(Class<? extends Fragment> fragmentClass)
	{
		try
		{
			getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, fragmentClass.newInstance()).commit();
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			throw new IllegalStateException("Cannot create " + fragmentClass.getSimpleName(), e);
		}
	}
}
