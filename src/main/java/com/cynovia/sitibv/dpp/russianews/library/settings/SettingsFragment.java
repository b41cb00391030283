/*
 * Builds the app's settings screen from a preference XML resource and prunes entries that do not
 * apply to the current configuration. Injected services decide what stays: the privacy policy
 * needs a configured URL, the analytics toggle is hidden in preview builds, and the push toggle
 * also needs push to be enabled. Storage, metered-download and hidden developer entries are always
 * removed. Kept toggles are seeded from the analytics tracker and push service, and their change
 * listeners write user choices straight back to them. A tap on the storage preference opens
 * StorageSelectorFragment. refreshUi describes the selected storage location and enables the
 * choice only when there is more than one place to store data.
 */
package com.cynovia.sitibv.dpp.russianews.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.push.PushService;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.AlertUtils;
import com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.StorageLocation;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The settings fragment.
 */
public class SettingsFragment extends PreferenceFragment {
	@Inject
	AnalyticsTracker _analyticsTracker;
	@Inject
	StorageUtils _storageUtils;
	@Inject
	FileUtils _fileUtils;
	@Inject
	BackdoorUtils _backdoorUtils;
	@Inject
	AlertUtils _alertUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	PushService _pushService;
	@Inject
	DeviceUtils _deviceUtils;

	/**
	 * The preference references start null and are filled by findPreference in onCreate, so the
	 * lifecycle callbacks that follow can assume they are set.
	 */
	private PreferenceScreen _mainPreferenceScreen = null;
	private PreferenceGroup _generalPreferenceGroup = null;
	private Preference _analyticsEnabledPreference = null;
	private Preference _pushEnabledPreference = null;
	private Preference _meteredDownloadPreference = null;
	private Preference _storageLocationPreference = null;
	private Preference _privacyPolicyPreference = null;
	private PreferenceGroup _aboutPreferenceGroup = null;
	private Preference _versionPreference = null;
	private Preference _buildPreference = null;

	// Hidden
	private ListPreference _configServiceListPreference = null;
	private ListPreference _publicationIdListPreference = null;

	private AlertDialog _clearDataDialog = null;

	private Toast _clearDataToastReminder = null;

	/**
	 * When dispatched, this handler recomputes the storage summary and enabled state through
	 * refreshUi.
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			refreshUi();
		}
	};

	{
		// Runs during construction, before any lifecycle callback, so every @Inject field is
		// already set by the time onCreate reads it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Constructs an instance of this class.
	 */
	public SettingsFragment() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The XML has to be inflated before any findPreference lookup below; otherwise the lookups
		// return null and the casts and removals fail.
		addPreferencesFromResource(R.xml.preferences);

		// Load backdoor settings
		_backdoorUtils.loadBackdoorFile();

		// Get the preferences as objects
		_mainPreferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.settings_section_root));
		_generalPreferenceGroup = (PreferenceGroup) findPreference(getResources().getString(R.string.settings_section_general_key));
		_meteredDownloadPreference = findPreference(getResources().getString(R.string.settings_general_metered_key));
		_analyticsEnabledPreference = findPreference(getResources().getString(R.string.settings_general_analytics_key));
		_pushEnabledPreference = findPreference(getResources().getString(R.string.settings_push_notification_key));
		_storageLocationPreference = findPreference(getResources().getString(R.string.settings_general_storage_key));
		_privacyPolicyPreference = findPreference(getResources().getString(R.string.settings_about_privacypolicy_key));
		_aboutPreferenceGroup = (PreferenceGroup) findPreference(getResources().getString(R.string.settings_section_about_key));
		_versionPreference = findPreference(getResources().getString(R.string.settings_about_version_key));
		_buildPreference = findPreference(getResources().getString(R.string.settings_about_build_key));

		// Set up Privacy Policy button if we have config data for it
		if (Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl"))) {
			_generalPreferenceGroup.removePreference(_privacyPolicyPreference);
		} else {
			_privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// The URL is read again at click time rather than captured when the listener
					// is created.
					Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					// The click is recorded with the analytics tracker before the browser activity
					// starts.
					_analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);

					startActivity(intent);
					return true;// Return true to indicate that we have handled the click
				}
			});
		}

		// not provide option to change analytics/push settings in preview
		if (_settingsService.isPreview()) {
			// In preview mode the analytics checkbox is removed. Otherwise its checked state
			// mirrors the tracker's current opt-in before any listener is attached.
			_generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
		} else {
			// Analytics
			((CheckBoxPreference) _analyticsEnabledPreference).setChecked(_analyticsTracker.isOptedIn());
			_analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Only Boolean values reach the tracker. Returning true in every case lets the
					// CheckBoxPreference keep and store the new value.
					if (newValue instanceof Boolean) {
						_analyticsTracker.setPrivacyStatus(((Boolean) newValue).booleanValue());
					}
					return true;
				}
			});
		}

		// Push opt-in is offered only when the build is not a preview and push is enabled in
		// settings; either condition alone removes the checkbox.
		if (_settingsService.isPreview() || !_settingsService.isPushEnabled()) {
			_generalPreferenceGroup.removePreference(_pushEnabledPreference);
		} else {
			// Push notification
			((CheckBoxPreference) _pushEnabledPreference).setChecked(_pushService.isUserOptedIn());
			_pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (newValue instanceof Boolean) {
						// The Boolean is handed to the push service as the user's opt-in choice;
						// non-Boolean values are ignored but still accepted.
						_pushService.setUserPushOptIn((Boolean) newValue);
					}

					return true;
				}
			});
		}

		// Removing Download over mobile network preference
		_generalPreferenceGroup.removePreference(_storageLocationPreference);
		// Both entries leave the general group on every call, whatever the storage or network
		// state.
		_generalPreferenceGroup.removePreference(_meteredDownloadPreference);

		// Grabbing the version and build data into the about screen
		String version = _deviceUtils.getMarketingVersion();
		// Version and build come from separate DeviceUtils calls and are shown as the summaries of
		// two separate About entries.
		String build = _deviceUtils.getClientVersion();

		_versionPreference.setSummary(version);
		_buildPreference.setSummary(build);

		// Hidden settings
		_configServiceListPreference = (ListPreference) findPreference(getResources().getString(R.string.settings_hidden_config_service_key));
		// These list preferences are looked up only so that the next lines can remove them from
		// the general group.
		_publicationIdListPreference = (ListPreference) findPreference(getResources().getString(R.string.settings_hidden_publication_key));

		// Since we're not using these, remove them
		_generalPreferenceGroup.removePreference(_configServiceListPreference);
		_generalPreferenceGroup.removePreference(_publicationIdListPreference);

		// Drops the section header when pruning has emptied the group. For example, in preview
		// with no privacy URL the analytics, push and privacy entries are gone, so if the group
		// held nothing else the whole section disappears.
		if (_generalPreferenceGroup.getPreferenceCount() == 0) {
			_mainPreferenceScreen.removePreference(_generalPreferenceGroup);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// refreshUi runs here rather than in onCreate because it checks isAdded and reads
		// resources, which needs an attached activity.
		refreshUi();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Only the storage preference opens the selector. The tag lookup stops a second tap from
		// stacking a duplicate dialog.
		if (preference == _storageLocationPreference) {
			if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
				StorageSelectorFragment storageSelectorFragment = new StorageSelectorFragment();
				// executePendingTransactions commits the show at once, so the tag is findable if
				// the user taps again before the next frame.
				storageSelectorFragment.show(getFragmentManager(), "storageSelectorFragmentTag");

				// force execution of all pending transactions
				getFragmentManager().executePendingTransactions();
			}
		}
		// Return false to indicate that we have not handled the click
		return false;
	}

	/**
	 * Does nothing when the fragment is detached, or when getLocation returns no location for the
	 * selected volume id; in either case the summary and enabled state are left unchanged.
	 */
	private void refreshUi() {
		if (isAdded()) {
			StorageLocation selectedStorage = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

			if (selectedStorage != null) {
				// There are three summaries. Internal storage gets a fixed text, writable external
				// storage gets a template filled with the two parts returned by
				// getReadableFileSize for its total bytes, and unwritable external storage gets a
				// "no write" text.
				if (selectedStorage.isInternal()) {
					_storageLocationPreference.setSummary(R.string.settings_storage_selected_desc_internal);
				} else if (selectedStorage.canWrite()) {
					_storageLocationPreference.setSummary(String.format(getResources().getString(R.string.settings_storage_selected_desc_external_template),
							_fileUtils.getReadableFileSize(selectedStorage.getTotalBytes()).first, _fileUtils.getReadableFileSize(selectedStorage.getTotalBytes()).second));
				} else {
					_storageLocationPreference.setSummary(R.string.settings_storage_selected_desc_external_nowrite);
				}

				// we only want to disable this option if we have less than two storage options to select from.
				List<File> externalStorageDirs = _storageUtils.getExternalStorageDirs(null);
				// Null entries are stripped so the size counts only real directories. For example,
				// [null, dirA] becomes [dirA], size 1.
				externalStorageDirs.removeAll(Collections.singleton(null));

				// The preference is enabled when an external directory exists or the current
				// selection is external, so the user can always switch back. With internal storage
				// selected and no external directories, it is disabled.
				_storageLocationPreference.setEnabled(externalStorageDirs.size() > 0 || !selectedStorage.isInternal());
			}
		}
	}
}
