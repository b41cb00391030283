/*
 * Shows a dialog listing storage locations, with a radio button on the currently selected volume.
 * The list is loaded on a background executor and handed to the UI thread, which swaps it into the
 * adapter and triggers a redraw. The load runs once when the activity is created and again
 * whenever the storage-changed signal fires between onCreate and onDestroy. Picking a row writes
 * its volume id and capacity to StorageUtils and then closes the dialog.
 */
package com.cynovia.sitibv.dpp.russianews.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.StorageLocation;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/**
 * The fragment for a storage selection dialog.
 */
public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	@Inject
	StorageUtils _storageUtils;
	@Inject
	FileUtils _fileUtils;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	PreferencesService _preferencesService;
	/**
	 * Stays null until the first background load finishes; getCount treats null as zero rows, so
	 * the list starts out empty instead of failing.
	 */
	private List<StorageLocation> _locations;
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(final Void data) {
			refreshUi();
		}
	};
	/**
	 * Reads _locations, which refreshUi replaces on the UI thread after a background load.
	 */
	BaseAdapter _storageAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			// Inflates and caches child views only when no recycled row is passed in; a recycled
			// row reuses the holder stored in its tag.
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.list_item_two_line_radio, parent, /* attachToRoot */false);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.text1);
				holder.sizeView = (TextView) view.findViewById(R.id.text2);
				holder.radioButton = (RadioButton) view.findViewById(R.id.radio);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final StorageLocation location = (StorageLocation) getItem(position);
			if (location.isInternal()) {
				holder.titleView.setText(R.string.settings_storage_selector_title_internal);
			} else {
				holder.titleView.setText(String.format(getResources().getString(R.string.settings_storage_selector_title_external_template),
						_fileUtils.getReadableFileSize(location.getTotalBytes()).first, _fileUtils.getReadableFileSize(location.getTotalBytes()).second));
			}

			// A writable location shows its free space at full opacity. An unwritable one gets a
			// "no write" text and is dimmed to 40% alpha, and isEnabled also marks it as not
			// selectable.
			if (location.canWrite()) {
				holder.sizeView.setText(String.format(getResources().getString(R.string.settings_storage_selector_desc_template),
						_fileUtils.getReadableFileSize(location.getFreeBytes()).first, _fileUtils.getReadableFileSize(location.getFreeBytes()).second));
				view.setAlpha(1.0f);
			} else {
				holder.sizeView.setText(getResources().getString(R.string.settings_storage_selector_desc_nowrite));
				view.setAlpha(0.4f);
			}

			// Objects.equal treats two nulls as equal, so a null selected id matches a location
			// whose volume id is also null.
			if (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId())) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			return view;
		}

		@Override
		public long getItemId(final int position) {
			// Rows have no stable identity, so the position doubles as the id.
			return position;
		}

		@Override
		public Object getItem(final int position) {
			// Called only for positions below getCount, which means _locations is non-null
			// whenever this runs.
			return _locations.get(position);
		}

		@Override
		public int getCount() {
			return _locations == null ? 0 : _locations.size();
		}

		@Override
		public boolean isEnabled(final int position) {
			// ListView does not deliver clicks to disabled rows, so onItemClick only sees writable
			// locations.
			return ((StorageLocation) getItem(position)).canWrite();
		}
	};

	{
		// Runs at construction, so every injected field is set before onCreate subscribes to the
		// signal.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The subscription lasts until onDestroy, so storage changes reload the list while the
		// dialog exists.
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// Unsubscribes before super.onDestroy so the signal stops calling refreshUi on a destroyed
		// fragment.
		_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first load runs here because refreshUi needs the fragment attached to post its
		// result.
		refreshUi();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The list is inflated with no parent because the dialog's setView supplies its container.
		ListView listView = (ListView) inflater.inflate(R.layout.list_fragment_menu, null);
		listView.setAdapter(_storageAdapter);
		listView.setOnItemClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.settings_storage_selector_choose);
		builder.setView(listView);

		AlertDialog dialog = builder.create();
		// A touch outside the dialog closes it without changing the selection.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		StorageLocation location = (StorageLocation) _storageAdapter.getItem(position);
		// Internal storage is stored as a null volume id and a null capacity. An external pick
		// stores its volume id and its total bytes.
		if (location.isInternal()) {
			_storageUtils.setSelectedLocationVolumeId(null);
			_storageUtils.setSelectedLocationCapacity(null);
		} else {
			_storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
			_storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
		}

		// Allows the dismissal to go through even if the activity has already saved its state.
		dismissAllowingStateLoss();
	}

	private void refreshUi() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				// The location list is gathered off the UI thread.
				final List<StorageLocation> locations = _storageUtils.getLocations();

				// Skips posting when the fragment has been detached in the meantime, since
				// getActivity would then return null.
				if (isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The list is swapped and the adapter notified together on the UI
							// thread, so the ListView never reads a half-updated list.
							_locations = locations;
							_storageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Caches a row's three child views, so getView does not look them up again when a row is
	 * recycled.
	 */
	class ViewHolder {
		TextView titleView;
		TextView sizeView;
		RadioButton radioButton;
	}
}
