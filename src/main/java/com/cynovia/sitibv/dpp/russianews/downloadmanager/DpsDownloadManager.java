/*
 * Creates download tasks and runs their runnables on a fixed pool of 34 threads. createDownload
 * checks its arguments, then finds or builds one DpsDownloadRunnable per destination path, so
 * tasks that write the same file share one runnable; each task pairs that runnable with its own
 * response. resumeTaskRunnable submits a runnable and keeps its Future, stopTaskRunnable cancels
 * that Future, and cancelTaskRunnable also forgets the destination. Every update to the two maps
 * happens while holding the manager's monitor.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadManager {
    @Inject LoggingService _loggingService;
    @Inject DpsDownloadRunnableFactory _downloadRunnableFactory;

    private final static TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * Core and maximum sizes are equal, and the queue is unbounded, so the pool stays at 34
     * threads and any extra work waits in the queue.
     */
    private final static int CORE_POOL_SIZE = 34;
    private final static int MAXIMUM_POOL_SIZE = 34;
    /**
     * A zero keep-alive has no effect here, because core threads are not allowed to time out.
     */
    private final static int KEEP_ALIVE_TIME = 0;
    private final BlockingQueue<Runnable> _downloadWorkQueue;
    private final ThreadPoolExecutor _downloadThreadPool;

    // downloads currently known, keyed by destination path
    private final Map<String, DpsDownloadRunnable> _currentRunnableMap;
    /**
     * Holds the Future of each submitted runnable, so that stop can cancel the exact submission.
     */
    private final ConcurrentMap<DpsDownloadRunnable, Future<?>> _submittedRunnableMap;

    @Inject
    public DpsDownloadManager() {
        // Fills the injected fields from the application graph before the pool is built;
        // createDownload needs _loggingService for its error path.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _downloadWorkQueue = new LinkedBlockingDeque<Runnable>();
        _downloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, _downloadWorkQueue);

        _currentRunnableMap = new ConcurrentHashMap<String, DpsDownloadRunnable>();
        _submittedRunnableMap = new ConcurrentHashMap<DpsDownloadRunnable, Future<?>>();
    }

    /**
     * Returns null when from, temp, to or response is null; md5 and authHeaders are passed on
     * without any check.
     */
    public DpsDownloadTask createDownload(URL from, File temp, File to, String md5, List<NameValuePair> authHeaders, IDpsDownloadTaskResponse response) {
        String errorParameter = null;
        // Because this is an else-if chain, only the first null argument found is logged and
        // reported.
        if(null == from) {
            errorParameter = "url parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if(null == temp) {
            errorParameter = "temp parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if(null == to) {
            errorParameter = "destination parameter passed to DpsDownloadManager.createDownload is null";
        }
        else if(null == response) {
            errorParameter = "response parameter passed to DpsDownloadManager.createDownload is null";
        }

        DpsDownloadTask task = null;
        if(null != errorParameter) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, errorParameter);
            _loggingService.createLogBuilder()
                           .setClientEvent(LoggingService.ClientEvent.DownloadError)
                           .setClientEventErrorType(LoggingService.ClientEventErrorType.missingData)
                           .setMessage(errorParameter)
                           .send();
        } else {
            DpsDownloadRunnable runnable;
            // Holding the lock makes the lookup and the insert atomic. Two callers asking for the
            // same destination at the same moment, for example /data/a.pdf, therefore get the same
            // runnable rather than two.
            synchronized (this) {
                // reuse an existing runnable for the same destination
                String to_string = to.toString();
                runnable = _currentRunnableMap.get(to_string);
                if (null == runnable) {
                    runnable = _downloadRunnableFactory.createRunnable(this, from, temp, to, md5, authHeaders);
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createRunnable(%d)", runnable.hashCode());
                    _currentRunnableMap.put(to_string, runnable);
                }
            }

            // Every call returns a new task, even when the runnable is reused, so each caller gets
            // its own status and response.
            task = new DpsDownloadTask(runnable, response);
            DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.createDownload(task=%d, runnable=%d)", task.hashCode(), runnable.hashCode());
        }

        return task;
    }

    void resumeTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            Future<?> future = _downloadThreadPool.submit(taskRunnable);
            // If the runnable is submitted again, the new Future replaces the old one in the map.
            _submittedRunnableMap.put(taskRunnable, future);
        }
    }

    void stopTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            Future<?> future = _submittedRunnableMap.get(taskRunnable);
            if (null != future) {
                _submittedRunnableMap.remove(taskRunnable);
                // A Future that is already done or cancelled only loses its map entry. A live one
                // is cancelled with interruption, so a running download thread is interrupted.
                if ((!future.isDone()) && (!future.isCancelled())) {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "DpsDownloadManager.stopTaskRunnable(%d)", taskRunnable.hashCode());
                    future.cancel(true);
                    _downloadThreadPool.remove(taskRunnable);
                }
            }
        }
    }

    void cancelTaskRunnable(DpsDownloadRunnable taskRunnable) {
        synchronized (this) {
            String to_string = taskRunnable.getDownloadToFile().toString();
            _currentRunnableMap.remove(to_string);
            // Java monitors are reentrant, so calling stopTaskRunnable while this lock is held
            // does not deadlock.
            stopTaskRunnable(taskRunnable);
        }
    }
}
