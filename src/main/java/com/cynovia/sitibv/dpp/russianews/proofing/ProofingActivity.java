package com.cynovia.sitibv.dpp.russianews.proofing;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

/**
 * Switches proofing on and off; ProofingService's notification opens it. Turning the switch on
 * sends ProofingService "dps.action.ENABLE_PROOFING", which announces the device and listens for
 * proofing clients; turning it off sends "dps.action.DISABLE_PROOFING", which stops both and the
 * service. The switch starts in the position of whether the service is running.
 */
public class ProofingActivity extends DpsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		Switch proofingSwitch = new Switch(this);
		proofingSwitch.setText(R.string.proofing_enable_actionbar_text);
		proofingSwitch.setChecked(isProofingServiceRunning());
		proofingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent(ProofingActivity.this, ProofingService.class);
				intent.setAction(isChecked ? "dps.action.ENABLE_PROOFING" : "dps.action.DISABLE_PROOFING");
				startService(intent);
			}
		});
		root.addView(proofingSwitch);

		TextView message = new TextView(this);
		message.setText(R.string.proofing_enable_alert_msg);
		root.addView(message);

		setContentView(root);
	}

	private boolean isProofingServiceRunning()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only this app's own services are listed on current Android versions, which is all that
		// is needed here.
		for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE))
		{
			if (ProofingService.class.getName().equals(info.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}
