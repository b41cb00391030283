/*
 * Injectable factory for StorageLocation. If setting up a directory throws an IOException, the
 * result is null rather than an exception, so callers must check it.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {
	@Inject
	public StorageLocationFactory() {
	}
	
	StorageLocation createStorageLocation(File file) {
		try {
			return new StorageLocation(file);
		} catch (IOException e) {
			return null;
		}
	}

	StorageLocation createStorageLocation(String volumeId, long totalBytes) {
		return new StorageLocation(volumeId, totalBytes);
	}
}
