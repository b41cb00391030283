/*
 * Describes one storage volume, identified by a directory and a volume id. The directory
 * constructor creates the folder. Outside the app's external files dir, it persists a random UUID
 * in a .volumeid file and adds a .nomedia marker. The app dir gets the fixed id "internal". The
 * id-only constructor has no directory, so its free space is 0. Equality and hashing use both
 * directory and id.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class StorageLocation {
	@Inject
	StorageUtils _storageUtils;
	@Inject
	FileUtils _fileUtils;

	private final File _file;
	private String _volumeId = null;
	private Long _totalBytes = null;
	private final boolean _isInternal;

	StorageLocation(File file) throws IOException {
		// Injection must come first, because _fileUtils is used just below and stays null until
		// inject fills it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		if (file == null) {
			throw new NullPointerException("file must not be null");
		}

		_file = file;
		// Internal means exactly the directory returned by getExternalFilesDir(null). Any other
		// directory, even one nested inside it, is treated as a separate volume.
		_isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));
		
		_fileUtils.ensureDirExists(_file);
		
		if (!_isInternal) {
			File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
			// An id file that yields no first line, or cannot be read, is handled like a missing
			// one: a new UUID is generated and written over it.
			boolean done = volumeIdFile.exists();
			if (done) {
				try
				{
					String buffer = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
					if (buffer == null)
					{
						done = false;
					}
					else
					{
						_volumeId = buffer;
					}
				}
				catch (IOException ex)
				{
					DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
					done = false;
				}
			}
			
			if (!done)
			{
				String volumeId = UUID.randomUUID().toString();
				try
				{
					_fileUtils.write(volumeId.getBytes(Charsets.UTF_8), volumeIdFile);
					_volumeId = volumeId;
				}
				catch (IOException ex)
				{
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
					// Rethrown so that StorageLocationFactory returns null instead of a location
					// without an id.
					throw ex;
				}
			}
			
			File noMediaFile = _fileUtils.createFile(_file, ".nomedia");
			if (!noMediaFile.exists())
			{
				try {
					_fileUtils.touch(noMediaFile);
				} catch (IOException ex) {
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
					throw ex;
				}
			}
		} else {
			_volumeId = "internal";
		}
	}

	StorageLocation(String volumeId, long totalBytes) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_volumeId = volumeId;
		_totalBytes = totalBytes;
		_isInternal = false;
		_file = null;
	}

	public boolean canWrite() {
		return _fileUtils.canWriteCompat(_file);
	}

	public String getVolumeId() {
		return _volumeId;
	}

	/**
	 * Computed once from the directory and then cached. For the id-only constructor, the size
	 * passed in is returned.
	 */
	public long getTotalBytes() {
		if (_totalBytes == null) {
			_totalBytes = _file == null ? 0L : _file.getTotalSpace();
		}
		return _totalBytes;
	}

	public long getFreeBytes() {
		return _file == null ? 0L : _file.getUsableSpace();
	}

	public boolean isInternal() {
		return _isInternal;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_file, _volumeId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StorageLocation) {
			StorageLocation other = (StorageLocation) obj;
			return Objects.equal(_file, other._file) && Objects.equal(_volumeId, other._volumeId);
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("file", _file).add("volumedId", _volumeId).toString();
	}
}
