/*
 * Downloads a subclass's list of files and waits until the downloads it started have succeeded,
 * failed or been cancelled. doWork calls the subclass's startDownloads, which queues files through
 * prepareAndStartDownload, and then blocks on a latch sized to the pending downloads. The
 * _response callbacks move each task from prepared or pending to completed and count the latch
 * down; on a failure they set the FAILED state and interrupt the waiting thread. cancel, pause and
 * resume act on the same maps under the object's lock, and doWork finishes by calling
 * onOperationSuccess or onOperationFailure according to the final state.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTask;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadTaskStatus;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.IDpsDownloadTaskResponse;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public abstract class FileListDownloadOperation extends Operation<OperationProgress> {
	@Inject PurgeManager _purgeManager;
	@Inject FileUtils _fileUtils;

	/**
	 * Tasks created with start false, keyed by destination file; a later call with start true for
	 * the same file moves the task to _pendingDownloads and starts it.
	 */
	protected final HashMap<File, DpsDownloadTask> _preparedDownloads = new HashMap<File, DpsDownloadTask>();
	/**
	 * Started tasks that have not finished; its size when startDownloads returns sets the latch
	 * count, and pause and resume act only on these.
	 */
	protected final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();
	/**
	 * The source path of each created task; an entry is dropped when its task succeeds.
	 */
	protected final HashMap<DpsDownloadTask, String> _taskToSourceMap = new HashMap<DpsDownloadTask, String>();
	/**
	 * Destination files finished in this run, so asking for one of them again creates no new task.
	 */
	private final HashSet<File> _completedDownloads = new HashSet<File>();
	private final File _rootTempDir;
	private final File _rootDestinationDir;
	private final DpsDownloadManager _downloadManager;
	protected final ThreadUtils _threadUtils;
	protected final BackgroundExecutor _executor;
	protected final SettingsService _settingsService;

	/**
	 * Volatile because download callbacks count it down from other threads; it is null until
	 * doWork has started the downloads.
	 */
	private volatile CountDownLatch _downloadLatch = null;
	/**
	 * The thread blocked in doWork; cancel and a failed download interrupt it and then set this
	 * back to null.
	 */
	private volatile Thread _workerThread = null;
	private final DownloadTaskProgressListener _progressListener;

	/**
	 * Set by any progress callback; doWork updates the purge size and access time only when this
	 * is true.
	 */
	protected boolean _receivedDownloadProgress = false;

	public FileListDownloadOperation(boolean isStateChanging,
			File rootTempDir, File rootDestinationDir,
			DownloadTaskProgressListener listener,
			DpsDownloadManager downloadManager,
			ThreadUtils threadUtils,
			BackgroundExecutor executor,
			SettingsService settingsService) {
		super(isStateChanging);

		// downloads can be paused and resumed
		_isPausable = true;
		
		// downloads can be canceled
		_isCancelable = true;
		
		_rootTempDir = rootTempDir;
		_rootDestinationDir = rootDestinationDir;
		_downloadManager = downloadManager;
		_threadUtils = threadUtils;
		_executor = executor;
		_settingsService = settingsService;

		_progressListener = listener;
	}

	@Override
	public void doWork() throws Throwable {
		try {
			// Held so that cancel and the callbacks cannot change the maps while downloads are
			// queued; with nothing pending the latch starts at zero and await returns at once.
			synchronized (this) {
				checkForInterruption();

				_workerThread = Thread.currentThread();
				startDownloads();
				_downloadLatch = new CountDownLatch(_pendingDownloads.size());
				updateProgress(getOperationProgress(_pendingDownloads));
			}

			try {
				// Returns once each counted download has succeeded; tasks that were only prepared
				// never count down.
				_downloadLatch.await();
			} catch (InterruptedException e) {
				// interrupted by cancel() or a failed download; a failure goes on to the failure hook below
				if (getState() != OperationState.FAILED) {
					// A state other than FAILED means cancel interrupted the wait, so neither hook
					// runs, although the finally block still does; on FAILED control falls through
					// to the switch, which calls onOperationFailure.
					return;
				}
			}
		} catch (Throwable throwable) {
			// A thrown error runs the failure hook here, and the rethrow skips the switch below.
			onOperationFailure();
			throw throwable;
		} finally {
			// Runs on every exit, including the early return after cancel and a rethrown error.
			if(_receivedDownloadProgress) {
				_purgeManager.updatePurgeableSize(getPurgeable());

				if(isStateChanging()) {
					_purgeManager.updateLastAccessedTime(getPurgeable(), _key);
				}
			}
			
			// less than 30 MB free after an I/O failure counts as a full disk
			if (getThrowable() instanceof IOException
					&& _fileUtils.getAvailableSpaceOnSdCard() < 30000000L) {
				_purgeManager.onDiskFullFailure();
			}
		}

		// ACTIVE or COMPLETED after the wait means no download failed; any other state calls
		// neither hook.
		switch (getState()) {
			case ACTIVE:
			case COMPLETED:
				onOperationSuccess();
				break;
			case FAILED:
				onOperationFailure();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean cancel() {
		synchronized (this) {
			// Tasks are paused, and the lock keeps prepareAndStartDownload and the callbacks from
			// changing the maps while they are walked; the interrupt wakes doWork, which returns
			// because the state is not FAILED.
			if (super.cancel()) {
				for (DpsDownloadTask task : _preparedDownloads.values()) {
					task.pause();
				}

				for (DpsDownloadTask task : _pendingDownloads.values()) {
					task.pause();
				}

				if (_workerThread != null) {
					_workerThread.interrupt();
					_workerThread = null;
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean pause() {
		synchronized (this) {
			// Only started tasks are paused; prepared ones have not begun.
			if (super.pause()) {
				for (DpsDownloadTask task : _pendingDownloads.values()) {
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Pausing download task. file:%s", task.getDownloadToFile());
					task.pause();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean resume() {
		synchronized (this) {
			// Only tasks in _pendingDownloads resume, matching what pause stopped.
			if (super.resume()) {
				for (DpsDownloadTask task : _pendingDownloads.values()) {
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Resuming download task. file:%s", task.getDownloadToFile());
					task.resume();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	protected abstract void startDownloads() throws Exception;

	protected abstract void onOperationSuccess() throws Throwable;

	protected abstract void onOperationFailure();

	protected abstract boolean shouldDownload(String source);

	protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);
	
	protected abstract Purgeable getPurgeable();

	/**
	 * Hook run after a task succeeds, outside the lock and before the latch is counted down; it
	 * does nothing by default.
	 */
	protected void onDownloadTaskSuccess(DpsDownloadTask task) {

	}

	/**
	 * Returns null when shouldDownload rejects the source; otherwise it builds the URL from the
	 * manifest URL through the settings service and uses the operation's root directories with no
	 * extra headers.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(String manifestDownloadUrl, String source, String md5, boolean start) throws IOException {
		DpsDownloadTask task = null;
		if (shouldDownload(source)) {
			String fullDownloadUrl = _settingsService.createDeliveryUrl(manifestDownloadUrl, source);
			task = prepareAndStartDownload(fullDownloadUrl, _rootTempDir, _rootDestinationDir, source, md5, null, start);
		}
		return task;
	}

	/**
	 * Returns a task only when one is created or a prepared one is started now; a null source, a
	 * file already pending or completed, or a prepared file with start false all return null.
	 * Example: source img/a.jpg maps to rootDestinationDir/img/a.jpg and rootTempDir/img/a.jpg,
	 * and that destination file is the map key.
	 */
	protected final DpsDownloadTask prepareAndStartDownload(String fullDownloadUrl, File rootTempDir, File rootDestinationDir, String source, String md5,
			List<NameValuePair> headers, boolean start) throws MalformedURLException {
		DpsDownloadTask task = null;
		if (source == null) {
			task = null;
		} else {
			// Rejects any source with a .. segment, which would resolve above the root
			// directories.
			if (!isRelativeWithinRoot(source)) {
				throw new IllegalArgumentException("Invalid file path: " + source);
			}
			File destinationFile = new File(rootDestinationDir, source);

			// Report the size of a file that already exists at the destination
			if (destinationFile.exists()) {
				DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File exists: %s", source);
				// The existing file's length counts as its downloaded bytes; the cast below
				// requires the subclass's progress object to be a FileListDownloadProgress.
				long fileLength = destinationFile.length();
				if (_progress != null) {
					((FileListDownloadProgress) _progress).setBytesDownloaded(destinationFile, fileLength);
					updateProgress(_progress);
				}

				if (_progressListener != null) {
					_progressListener.onTaskProgressChanged(this, destinationFile, fileLength);
				}
			}

			synchronized (this) {
				if (_preparedDownloads.containsKey(destinationFile)) {
					if (start) {
						task = _preparedDownloads.get(destinationFile);
						_pendingDownloads.put(destinationFile, task);
						_preparedDownloads.remove(destinationFile);
						task.start();
					}
				} else if (_pendingDownloads.containsKey(destinationFile) || _completedDownloads.contains(destinationFile)) {
					// This is either already downloaded or already queued
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File was already added to download queue or downloaded: %s", source);
				} else {
					// A malformed URL throws MalformedURLException here, before any map is
					// changed.
					URL url = new URL(fullDownloadUrl);
					File tempFile = new File(rootTempDir, source);
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Requesting download of file: %s", source);
					// Passing _response routes this task's callbacks back into this operation.
					task = _downloadManager.createDownload(url, tempFile, destinationFile, md5, headers, _response);
					_taskToSourceMap.put(task, source);
					if (start) {
						_pendingDownloads.put(destinationFile, task);
						task.start();
					} else {
						_preparedDownloads.put(destinationFile, task);
					}
				}
			}
		}

		return task;
	}

	private static boolean isRelativeWithinRoot(String source) {
		// Splits on both / and \ so that either separator is checked; only a segment equal to ..
		// fails, so ../x and a\..\b are rejected while ..x/y passes.
		for (String part : source.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Callbacks from the download manager may arrive on other threads, so their map changes lock
	 * on the operation itself.
	 */
	private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
		@Override
		public void onTaskStarted(DpsDownloadTask task) {
			DpsLog.v(DpsLogCategory.DOWNLOAD, "Started download of file. file:%s", task.getDownloadToFile());
		}

		@Override
		public void onTaskProgress(DpsDownloadTask task, long newProgress, long maxProgress) {
			_receivedDownloadProgress = true;
			if (_progress != null) {
				((FileListDownloadProgress) _progress).setBytesDownloaded(task.getDownloadToFile(), newProgress);
				updateProgress(_progress);
			}
			if (_progressListener != null) {
				_progressListener.onTaskProgressChanged(FileListDownloadOperation.this, task.getDownloadToFile(), newProgress);
			}
		}

		@Override
		public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable throwable) {
			boolean countDown = false;
			switch (status) {
				case SUCCEEDED:
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Completed download of file: %s", task.getDownloadToFile());

					synchronized (FileListDownloadOperation.this) {
						_taskToSourceMap.remove(task);
						File file = task.getDownloadToFile();
						// A task that finishes while only prepared is marked complete but does not
						// count down, since the latch never counted it.
						if (_preparedDownloads.remove(file) != null) {
							_completedDownloads.add(file);
						} else if (_pendingDownloads.remove(file) != null) {
							_completedDownloads.add(file);
							countDown = true;
						}
					}

					onDownloadTaskSuccess(task);

					break;
				case PAUSED:
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Paused download of file: %s", task.getDownloadToFile());
					break;
				case CANCELLED:
					DpsLog.v(DpsLogCategory.DOWNLOAD, "Cancelled download of file: %s", task.getDownloadToFile());
					break;
				case FAILED:
					DpsLog.w(DpsLogCategory.DOWNLOAD, "Failed download of file: %s", task.getDownloadToFile());

					// The state is set before the worker is interrupted, so doWork sees FAILED
					// when it wakes and runs the failure hook instead of returning.
					setState(OperationState.FAILED, throwable);

					synchronized (FileListDownloadOperation.this) {
						File file = task.getDownloadToFile();
						// Removes the failed file from whichever map holds it, then pauses every
						// remaining task.
						if (_preparedDownloads.remove(file) == null) {
							_pendingDownloads.remove(file);
						}
						for (DpsDownloadTask otherTask : _preparedDownloads.values()) {
							otherTask.pause();
						}

						for (DpsDownloadTask otherTask : _pendingDownloads.values()) {
							otherTask.pause();
						}

						if (_workerThread != null) {
							_workerThread.interrupt();
							_workerThread = null;
						}
					}

					break;
				default:
					break;
			}

			// Terminal statuses free the task; a paused task is kept so that resume can restart
			// it.
			switch (status) {
				case SUCCEEDED:
				case CANCELLED:
				case FAILED:
					task.release();
					break;
				default:
					break;
			}

			// Counted down after release and outside the lock; the latch is null until doWork
			// creates it.
			if (countDown && _downloadLatch != null) {
				_downloadLatch.countDown();
			}
		}
	};

	/**
	 * Receives each file's absolute byte count, both for files that already exist and for progress
	 * reports.
	 */
	public interface DownloadTaskProgressListener {
		public abstract void onTaskProgressChanged(Operation<OperationProgress> operation, File downloadFile, long bytesDownloaded);
	}
}
