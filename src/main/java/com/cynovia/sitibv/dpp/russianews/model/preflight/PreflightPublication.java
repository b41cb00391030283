/*
 * Represents a publication listed for an account and links it to a stored Publication reference.
 * Construction and deserialization both end in init, which injects dependencies and builds a fresh
 * logo-change signal, fresh flags and the update task. getEdsPublication loads or creates the
 * reference once. refreshEdsPublication runs the update task on the network executor, which
 * refreshes or checks the publication, applies the result and signals a changed logo href.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication>
{
	//
	//	Static
	//

	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 1L;

	//
	//	Fields
	//

	@Inject EntityFactory _entityFactory;
	@Inject NetworkExecutor _netExecutor;
	@Inject SettingsService _settingsService;
	@Inject static SignalFactory _signalFactory;

	/**
	 * This field is never written by writeObject; each init creates a new signal, so listeners
	 * added before serialization are absent on a deserialized copy.
	 */
	private SignalFactory.SignalImpl<String> _logoHrefChanged = null;
	private ArrayList<String> _permissions = null;
	private AtomicBoolean _isRecent = new AtomicBoolean(false);
	private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
	private AtomicBoolean _isEdsPublicationUpdating = new AtomicBoolean(false);
	private UnversionedReference<Publication> _edsPublication = null;
	private Runnable _updateEdsPublicationRunnable;

	private String _id;
	private String _title;
	private String _name;
	private String _href;

	//
	//	Constructors
	//

	public PreflightPublication(String xId, String xTitle, String xName, String xHref, ArrayList<String> xPermissions)
	{
		_id = xId;
		_title = xTitle;
		_name = xName;
		// A null href defaults to a path built from the id, so id "abc" gives "/publication/abc".
		if (xHref != null)
			_href = xHref;
		else _href = "/publication/"+xId;
		_permissions = xPermissions;

		init();
		// init must come first because it injects _settingsService; continuing the example, the
		// href becomes "/publication/abc?deviceSegment=" followed by the segment name, and
		// readObject restores this stored href without appending the suffix again.
		_href = _href+"?deviceSegment="+_settingsService.getSegmentName();
	}

	//
	//	Private Methods
	//

	/**
	 * Shared by the constructor and readObject, since deserialization skips the
	 * constructor and the dependencies have to be injected again
	 */
	private void init()
	{
		// This is member injection through the application graph; the static _signalFactory used
		// below must already have been set by static injection.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_logoHrefChanged = _signalFactory.createSignal();
		_isRecent = new AtomicBoolean(false);
		_hasLoadedEdsPublication = new AtomicBoolean(false);
		_isEdsPublicationUpdating = new AtomicBoolean(false);

		_updateEdsPublicationRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				final Publication currentPublication = getEdsPublication().getCurrent();
				final Operation op;

				if (currentPublication.isShell())
				{
					op = currentPublication.refresh();
				}
				else
				{
					op = getEdsPublication().checkForUpdate();
				}

				try
				{
					// Blocks the executor thread until the operation ends; only a COMPLETED state
					// leads to applying the update, and any other end state is dropped silently.
					op.waitForCompletion();

					if (op.getState() == OperationState.COMPLETED)
					{
						// Holds the same monitor as getEdsPublication so the reference is not
						// loaded or read while it moves to the new version; Objects.equals treats
						// two null hrefs as unchanged.
						synchronized (_hasLoadedEdsPublication)
						{
							getEdsPublication().update(false);

							final Publication newPublication = getEdsPublication().getCurrent();

							if (!Objects.equals(currentPublication.getLogoHref(), newPublication.getLogoHref()))
							{
								_logoHrefChanged.dispatch(newPublication.getLogoHref());
							}
						}
					}
				}
				catch (OperationException e)
				{
					DpsLog.d(DpsLogCategory.OPERATIONS, "Failed to update Publication");
				}
				catch (InterruptedException e)
				{
					DpsLog.d(DpsLogCategory.OPERATIONS, "Failed to update Publication");
				}
				finally
				{
					// Runs on success and failure alike: clearing the flag lets
					// refreshEdsPublication schedule again, and the publication counts as recent
					// even when the update failed.
					_isEdsPublicationUpdating.set(false);
					_isRecent.set(true);
				}
			}
		};
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
		// The order here is the serial format, and readObject reads the same long and five objects
		// in the same order; injected fields, flags and the signal are left out.
		out.writeLong(serialVersionUID);
		out.writeObject(_id);
		out.writeObject(_title);
		out.writeObject(_name);
		out.writeObject(_href);
		out.writeObject(_permissions);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		//	version marker written by writeObject, not checked
		in.readLong();

		_id = (String) in.readObject();
		_title = (String) in.readObject();
		_name = (String) in.readObject();
		_href = (String) in.readObject();
		_permissions = (ArrayList<String>) in.readObject();

		init();
	}

	//
	//	Implements Comparable<PreflightPublication>
	//

	@Override
	public int compareTo(PreflightPublication another)
	{
		return _title.compareToIgnoreCase(another._title);
	}

	//
	//	Getters and Setters
	//

	public String getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getLogoHref()
	{
		return getEdsPublication().getCurrent().getLogoHref();
	}

	public ArrayList<String> getPermissions()
	{
		return _permissions;
	}

	public Signal<String> getLogoHrefChangedSignal()
	{
		return _logoHrefChanged;
	}

	public boolean isRecent()
	{
		return _isRecent.get();
	}

	/**
	 * Get the {@linkplain UnversionedReference} for the {@linkplain Publication},
	 * loading it from the database or creating it on first use.
	 * @return	The {@linkplain UnversionedReference}
	 */
	public UnversionedReference<Publication> getEdsPublication()
	{
		synchronized (_hasLoadedEdsPublication)
		{
			// The flag is set before loading, so the lookup runs once per object; a failed query
			// is not retried but falls through to creating a new publication.
			if (_hasLoadedEdsPublication.compareAndSet(false, true))
			{
				// Reference ids are the publication id with a "urn:" prefix, so "abc" gives
				// "urn:abc".
				final String projectId = "urn:" + _id;

				synchronized (UnversionedReference.DATABASE_LOCK)
				{
					try
					{
						_edsPublication = UnversionedReference.getDao().queryForId(projectId);
					}
					catch (SQLException e)
					{
						DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
					}
				}

				if (_edsPublication == null)
				{
					// With no stored reference, a new Publication is built from the id and the
					// segment-suffixed href, backgroundPersist is started, and its reference is
					// used at once.
					final Publication publication = _entityFactory.createPublication(_id, _href);
					publication.backgroundPersist();
					_edsPublication = publication.getPublication();
				}
			}

			return _edsPublication;
		}
	}

	/**
	 * This method will run the update of the referenced {@linkplain Publication}
	 * on the network executor, unless an update is already running.
	 */
	public void refreshEdsPublication()
	{
		// At most one update is queued or running at a time; later calls return until the task's
		// finally block clears the flag.
		if (_isEdsPublicationUpdating.compareAndSet(false, true))
		{
			_netExecutor.execute(_updateEdsPublicationRunnable);
		}
	}
}
