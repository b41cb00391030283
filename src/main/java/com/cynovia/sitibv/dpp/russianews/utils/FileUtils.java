package com.cynovia.sitibv.dpp.russianews.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.Normalizer.Form;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper wrapper class for file I/O operations. Selectively wraps a portion of
 * the Java file IO API and the Google Guava Files utility.
 * 
 */
@Singleton
public class FileUtils
{
	// when the form of the Unicode string is normalized
	// try this form as well (for some filenames with &Uuml; etc.)
	private static final Form[] UNICODE_NORMALIZATION_FORMS = {
			Form.NFD, Form.NFC };

	/**
	 * The index is the number of 1024 steps computed in getReadableFileSize, so the order must
	 * stay bytes through terabytes. The strings are resolved once at class load, so the
	 * application resources must be reachable then.
	 */
	private static final String[] FILE_SIZE_UNITS = {
			MainApplication.getResourceString(R.string.dpsFileUtils_unit_bytes),
			MainApplication.getResourceString(R.string.dpsFileUtils_unit_kilobytes), 
			MainApplication.getResourceString(R.string.dpsFileUtils_unit_megabytes),
			MainApplication.getResourceString(R.string.dpsFileUtils_unit_gigabytes), 
			MainApplication.getResourceString(R.string.dpsFileUtils_unit_terabytes) };

	@Inject
	public FileUtils() {}

	/**
	 * Recursively deletes a file or directory (and its content) using a
	 * FileFilter. Stops silently when the current thread is interrupted.
	 * 
	 * @param file
	 *            The file or directory to delete.
	 * 
	 * @param filter
	 *            Only files accepted by this filter are removed. If a filter
	 *            is given, directories are kept. If {@code null}, everything
	 *            is removed.
	 * 
	 * @return number of bytes actually deleted.
	 * @throws NullPointerException
	 *             if parameter {@code file} is {@code null}
	 */
	public long recursiveDelete(final File file, final FileFilter filter)
	{
		// A null file is rejected with NullPointerException up front rather than returning 0.
		if (file == null)
		{
			throw new NullPointerException();
		}

		long size = 0L;

		try
		{
			if (file.isDirectory())
			{
				// listFiles returns null for an unreadable directory. Its children are then
				// skipped, but without a filter the directory delete below is still tried.
				final File[] files = file.listFiles();
				if (files != null)
				{
					for (final File f : files)
					{
						// The check runs before each child. The InterruptedException is caught
						// below, so every level returns the bytes counted so far. isInterrupted
						// does not clear the flag, so the parent loops stop at their next check
						// too.
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("recursiveDelete is interrupted");
						}
						size += recursiveDelete(f, filter);
					}
				}
				// delete the directory only after all the files have been
				// deleted
				if (filter == null)
				{
					// With a filter, directories are never removed, even once they are empty.
					deleteFile(file);
				}
			}
			else
			{
				if (filter == null || filter.accept(file)) // the file is to be deleted
				{
					// The length is read before deleting, because a deleted file reports 0.
					size += file.length();
					if (!deleteFile(file))
					{
						size -= file.length(); // if there was an error in
												// deleting a file, subtract
												// from the number of bytes
												// deleted
					}
				}
			}
		}
		catch (final InterruptedException ignored)
		{ // NOPMD
		}

		// Only regular files add bytes. Removed directory entries count as 0.
		return size;
	}

	/**
	 * Deletes a file by first renaming it and then deleting it.
	 * 
	 * @param file
	 *            A {@code File} to be removed from file system.
	 * @return {@code true}, if and only if the file is successfully deleted;
	 *         {@code false} otherwise
	 */
	boolean deleteFile(final File file)
	{
		if (file == null)
			return false;

		boolean deleted = false;
		// The file is renamed to its absolute path plus the current millis, e.g. "/a/b.txt"
		// becomes "/a/b.txt12345". If the rename fails, nothing is deleted and false is returned.
		final File toBeDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
		if (file.renameTo(toBeDeleted))
		{
			// If the rename succeeded but the delete fails, the file stays under the new name and
			// the original path is already gone.
			deleted = toBeDeleted.delete();
		}

		return deleted;
	}

	/**
	 * Creates a File object given the pathname string.
	 * 
	 * @param path
	 *            the path string that we want to convert
	 * @return the {@code File} object whose path is the given string.
	 */
	public File createFile(final String path)
	{
		return new File(path);
	}

	/**
	 * Creates a File with a certain parent File object and a relative path.
	 * 
	 * @param dir
	 *            Base directory to assume.
	 * @param file
	 *            File or directory relative to the given base {@code directory}.
	 * 
	 * @return the new File object to be returned
	 */
	public File createFile(final File dir, final String file)
	{
		return new File(dir, file);
	}

	/**
	 * Appends a file's path and returns it as a File.
	 * 
	 * @param dir
	 *            base directory
	 * @param file
	 *            relative path to the base directory
	 * @return new file object representing a childpath of the base directory.
	 */
	public File appendPathToFile(final File dir, final String file)
	{
		// Uses the absolute path, so a relative dir is resolved against the working directory,
		// unlike createFile(File, String). dir must not be null.
		return createFile(dir.getAbsolutePath() + File.separatorChar + file);
	}

	/**
	 * Check whether a pathname exists
	 * 
	 * @param pathname
	 *            file whose existence we want to check
	 * @return whether the file denoted by the given path name exists
	 */
	public boolean pathExists(final String pathname)
	{
		return new File(pathname).exists();
	}

	/**
	 * Normalizes unicode characters in pathname. If the pathname does not
	 * exist, tries the normalized forms of the given path and returns the
	 * first one that exists; otherwise returns the given path.
	 * 
	 * @param pathname
	 *            whose unicode characters we want to normalize
	 * @return the normalized file pathname
	 */
	public String normalizeUnicodeInFilePath(final String pathname)
	{
		String returnStr = pathname;
		// does the file exist as is?
		if (!pathExists(pathname))
		{
			// NFD is tried before NFC, and a form is tried only if it would change the string. If
			// no variant exists on disk, the input is returned even though it does not exist.
			for (final Form normalizationForm : UNICODE_NORMALIZATION_FORMS)
			{
				// will normalization change anything?
				if (!Normalizer.isNormalized(pathname, normalizationForm))
				{
					final String normalized = Normalizer.normalize(pathname, normalizationForm);
					if (pathExists(normalized))
					{
						return normalized; // we found a path that exists
					}
				}
			}
		}
		return returnStr;
	}

	/**
	 * Computes the total size of a directory (with its subdirectories).
	 * 
	 * @param dir
	 *            A directory file object.
	 * @return The total size in bytes of the given directory.
	 */
	public long getDirectorySize(final File dir)
	{
		long size = 0;
		// A missing path, or a plain file (listFiles gives null), yields 0.
		if (dir.exists())
		{
			final File[] fileList = dir.listFiles();
			if (fileList != null)
			{
				for (int i = 0; i < fileList.length; i++)
				{
					if (fileList[i].isDirectory())
					{
						size += getDirectorySize(fileList[i]);
					}
					else
					{
						size += fileList[i].length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Given a number of bytes, calculate the rounded size in bytes. Turn the
	 * byte into the number of bytes, kilobytes, megabytes, or gigabytes.
	 * 
	 * @param sizeInBytes
	 *            The size in bytes to convert to the most readable size.
	 * @return The humanly readable size and the unit (bytes, kilobytes,
	 *         megabytes, gigabytes) all contained in the Pair object.
	 */
	public Pair<String, String> getReadableFileSize(final long sizeInBytes)
	{
		// Zero and negative sizes give "0" with an empty unit.
		if (sizeInBytes <= 0)
		{
			return new Pair<String, String>("0", "");
		}

		// This is the floor of log base 1024, used as the index into FILE_SIZE_UNITS. 1536 gives
		// 1, then 1536/1024 = 1.5, formatted "1.5" in the second unit. 1023 gives 0, formatted
		// "1,023" bytes. Only sizes below 1024^5 have a unit in the five-entry array.
		final int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
		// The pattern gives grouping and at most one decimal, using the default locale's symbols.
		final DecimalFormat format = new DecimalFormat("#,##0.#"); // DecimalFormat
																	// takes
																	// formatting
																	// of the
																	// string

		return new Pair<String, String>(format.format(sizeInBytes / Math.pow(1024, digitGroups)), FILE_SIZE_UNITS[digitGroups]);
	}

	/**
	 * Calls {@code getStorageState} to test whether a site is writable, or it
	 * is a site that is not stored of an external storage device (i.e. SD card)
	 * and the permissions are not yet set to writable. (Permissions are only
	 * visible to the user and to applications running in priviliged mode, so we
	 * still attempt to write to it and find out whether in fact it's writable)
	 * 
	 * @param externalStorageFile
	 *            the {@code File} that we want to check, whether is writable
	 * @return {@code true} if the file can be written to
	 */
	public boolean canWriteCompat(final File externalStorageFile)
	{
		// Check whether there is write permission for folder
		if (externalStorageFile != null)
		{
			final String state = EnvironmentCompat.getStorageState(externalStorageFile);
			// A mounted volume counts as writable without checking canWrite. Only an unknown state
			// falls back to canWrite. Any other state, or a null file, gives false.
			if (Environment.MEDIA_MOUNTED.equals(state) || (Environment.MEDIA_UNKNOWN.equals(state) && externalStorageFile.canWrite()))
			{
				// Writing definitely supported in this folder
				return true;
			}
		}

		return false; // Writing prohibited in this folder
	}
	
	/**
	 * Builds a File object based on the inputs. The order of the pathElements will be the order in the resulting
	 * file path.
	 * For example:
	 *		File baseDir = new File("baseDir");
	 *		buildPath(baseDir, "foo", "bar", "shell"); // returns a new baseDir/foo/bar/shell file
	 *     
	 * @param baseDir the base directory, may be {@code null}
	 * @param pathElements the path elements to append
	 * @return the resulting file
	 */
	public File buildPath(final File baseDir, final String...pathElements)
	{
		// With a null baseDir, the first element starts a relative path. With no elements, baseDir
		// itself is returned, even if null.
		File result = baseDir;
		for (final String element : pathElements)
		{
			if (result == null) {
				result = new File(element);
			} else { 
				result = new File(result, element);
			}
		}
		
		return result;
	}
	
	/**
	 * Ensures a directory will exist.
	 *  
	 * If the directory does not exist, it is created.
	 * @param dir the directory
	 * @return the directory, or {@code null} if it could not be created
	 */
	public File ensureDirExists(final File dir) {
		File result = dir;
		// An existing path is returned as is, even if it is a plain file. dir must not be null.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				// mkdirs also returns false when the directory appeared in the meantime, so
				// existence is checked again before reporting failure.
				if (!dir.exists()) {
					DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", dir);
					result = null;
				}
			}
		}
		
		return result;
	}

	/* 
	 * The following methods are simply wrappers for com.google.common.io.Files
	 * utility functions. This way, we're not tied directly to the Guava API,
	 * and can add some abstractions here if we needed to.
	 */

	/**
	 * Reads the first line from a file. The line does not include line-termination
	 * characters, but does include other leading and trailing whitespace.
	 *
	 * <p>If this file is empty (zero bytes long), returns an empty string.
	 *
	 * @return the first line of the file, or an empty string if the file is empty
	 * @throws IOException if an I/O error occurs in the underlying reader, or if
	 * does not exist, is a directory rather than a regular file, or for some
	 * other reason cannot be opened for reading
	 */
	public String readFirstLine(final File file, final Charset charset) throws IOException
	{
		return Files.readFirstLine(file, charset);
	}

	/**
	 * Writes a byte array to a file. Creates the file if it does not exist.
	 *
	 * @param from the bytes to write
	 * @param to the destination file
	 * @throws IOException if an I/O error occurs
	 */
	public void write(final byte[] from, final File to) throws IOException
	{
		Files.write(from, to);
	}

	/**
	 * Same as executing "touch FILENAME".
	 *
	 * @param file
	 *            The file to "touch".
	 */
	public void touch(final File file) throws IOException
	{
		Files.touch(file);
	}

	/**
	 * Get the number of available data bytes on the SD card. This is the free
	 * space directly available.
	 * 
	 * @return the number of bytes available
	 */
	public long getAvailableSpaceOnSdCard()
	{
		final File path = Environment.getExternalStorageDirectory();
		final StatFs stat = new StatFs(path.getPath());
		// StatFs.getAvailableBytes needs API level 18.
		return stat.getAvailableBytes();
	}
	
	/**
	 * Copies the content of a file to another file.
	 * 
	 * @param sourceFile the file to copy from
	 * @param destFile the file to copy to
	 * @throws IOException if an I/O error occurs
	 */
	public void copy(final File sourceFile, final File destFile) throws IOException {
	    FileChannel inputChannel = null;
	    FileChannel outputChannel = null;
	    try {
	        // The source is opened first, so a missing source fails before the destination is
	        // created or truncated.
	        inputChannel = new FileInputStream(sourceFile).getChannel();
	        outputChannel = new FileOutputStream(destFile).getChannel();
	        inputChannel.transferTo(0, inputChannel.size(), outputChannel);
	    } finally {
	        if (inputChannel != null) {
	            inputChannel.close();
	        }
	        if (outputChannel != null)
	        {
	        			 outputChannel.close();
	        }
	    }
	}
}
