/*
 * Callback interface through which a task reports start, progress and completion.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

public interface IDpsDownloadTaskResponse {
    public void onTaskStarted(DpsDownloadTask sourceTask);
    public void onTaskProgress(DpsDownloadTask sourceTask, long offset, long downloadSize);
    public void onTaskDone(DpsDownloadTask sourceTask, DpsDownloadTaskStatus doneStatus, Throwable exception);
}
