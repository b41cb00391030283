/*
 * Represents one caller's view of a download that may share its DpsDownloadRunnable with other
 * tasks. The public control methods update _status under _lock and then forward the call to the
 * runnable, passing this task along. The runnable reports back through the package-private on...
 * methods, which pass the events on to the caller's IDpsDownloadTaskResponse.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.File;

public class DpsDownloadTask {
    private final DpsDownloadRunnable _taskRunnable;
    private final IDpsDownloadTaskResponse _response;
    private DpsDownloadTaskStatus _status;
    private final Object _lock = new Object();

    public DpsDownloadTask(DpsDownloadRunnable taskRunnable, IDpsDownloadTaskResponse response) {
        _status = DpsDownloadTaskStatus.UNKNOWN;
        _taskRunnable = taskRunnable;
        // Registers with the runnable in the constructor, so callbacks can reach this task before
        // start is called.
        _taskRunnable.attachTask(this);
        _response = response;
    }

    public File getDownloadToFile() {
        return _taskRunnable.getDownloadToFile();
    }

    public DpsDownloadTaskStatus getStatus() {
        return _status;
    }

    public void start() {
        synchronized (_lock) {
            // The status is set before the runnable is started, so a started or progress callback
            // that arrives at once passes the DOWNLOADING check.
            _status = DpsDownloadTaskStatus.DOWNLOADING;
            _taskRunnable.start(this);
        }
    }

    public void pause() {
        synchronized (_lock) {
            // CANCELLED is final for pause and resume. start does not check for it.
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.pause failed(_status=%s)", _status.toString());
            }
            else {
                _status = DpsDownloadTaskStatus.PAUSED;
                _taskRunnable.pause(this);
            }
        }
    }

    public void resume() {
        synchronized (_lock) {
            if (DpsDownloadTaskStatus.CANCELLED == _status) {
                DpsLog.e(DpsLogCategory.DOWNLOAD, "DpsDownloadTask.resume failed(_status=%s)", _status.toString());
            }
            else {
                _status = DpsDownloadTaskStatus.DOWNLOADING;
                _taskRunnable.resume(this);
            }
        }
    }

    public void cancel() {
        synchronized (_lock) {
            // Repeated cancel calls reach the runnable only once.
            if (_status != DpsDownloadTaskStatus.CANCELLED) {
                _status = DpsDownloadTaskStatus.CANCELLED;
                _taskRunnable.cancel(this);
            }
        }
    }

    public void release() {
        // Runs without _lock and leaves _status as it is.
        _taskRunnable.detachTask(this);
    }

    void onTaskRunnableStarted() {
        // Start and progress events are dropped unless the status is DOWNLOADING; for example, a
        // paused task hears nothing until it is resumed.
        if(_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskStarted(this);
        }
    }

    void onTaskRunnableProgress(long offset, long downloadSize) {
        if(_status == DpsDownloadTaskStatus.DOWNLOADING) {
            _response.onTaskProgress(this, offset, downloadSize);
        }
    }

    void onTaskRunnableDone(DpsDownloadTaskStatus doneStatus, Throwable exception) {
        // The final status is written without _lock and overrides whatever was there before,
        // including CANCELLED.
        _status = doneStatus;
        _response.onTaskDone(this, _status, exception);
    }
}
