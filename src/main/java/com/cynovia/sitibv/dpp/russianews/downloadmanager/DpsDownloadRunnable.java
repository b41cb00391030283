package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import android.util.Base64;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads one URL to one destination file for every task attached to it. Bytes go to the temp
 * file first; a paused download resumes from the temp file's length with a Range request. When
 * all bytes are in, the md5 (if one was given, as hex or Base64) is checked and the temp file is
 * moved to the destination. The download runs while at least one attached task is started and
 * not paused or cancelled; DpsDownloadManager runs it on its thread pool and stops it by
 * interrupting the thread. Once no task is attached any more, the manager forgets it.
 */
public class DpsDownloadRunnable implements Runnable {
    private static final int TIMEOUT_MILLISECONDS = 10000;
    private static final int BUFFER_SIZE = 16384;

    private final DpsDownloadManager _downloadManager;
    private final URL _from;
    private final File _temp;
    private final File _to;
    private final String _md5;
    private final List<NameValuePair> _authHeaders;

    /**
     * Tasks that share this download, and the ones among them that want it running.
     */
    private final List<DpsDownloadTask> _attachedTasks = new ArrayList<DpsDownloadTask>();
    private final List<DpsDownloadTask> _activeTasks = new ArrayList<DpsDownloadTask>();

    /**
     * Set when the last active task cancels; the temp file is then deleted.
     */
    private boolean _cancelled = false;

    /**
     * True while a run holds the files.
     */
    private boolean _running = false;

    /**
     * Keeps a stopped run and the run that replaces it from writing the temp file together.
     */
    private final ReentrantLock _fileLock = new ReentrantLock();

    public DpsDownloadRunnable(DpsDownloadManager downloadManager, URL from, File temp, File to, String md5, List<NameValuePair> authHeaders) {
        _downloadManager = downloadManager;
        _from = from;
        _temp = temp;
        _to = to;
        _md5 = md5;
        _authHeaders = authHeaders;
    }

    public File getDownloadToFile() {
        return _to;
    }

    synchronized void attachTask(DpsDownloadTask task) {
        if (!_attachedTasks.contains(task)) {
            _attachedTasks.add(task);
        }
    }

    void detachTask(DpsDownloadTask task) {
        boolean forget;
        synchronized (this) {
            _attachedTasks.remove(task);
            _activeTasks.remove(task);
            // A running download checks this itself when it ends.
            forget = _attachedTasks.isEmpty() && !_running;
        }
        if (forget) {
            _downloadManager.cancelTaskRunnable(this);
        }
    }

    void start(DpsDownloadTask task) {
        resume(task);
    }

    /**
     * Submits the download when this is the first active task; a task joining a running download
     * gets its callbacks from there on.
     */
    void resume(DpsDownloadTask task) {
        boolean submit;
        synchronized (this) {
            if (_activeTasks.contains(task)) {
                return;
            }
            submit = _activeTasks.isEmpty();
            _activeTasks.add(task);
            _cancelled = false;
        }
        if (submit) {
            _downloadManager.resumeTaskRunnable(this);
        } else {
            task.onTaskRunnableStarted();
        }
    }

    /**
     * The task is told PAUSED at once. The download stops, keeping its temp file, when no other
     * task wants it.
     */
    void pause(DpsDownloadTask task) {
        boolean stop;
        synchronized (this) {
            stop = _activeTasks.remove(task) && _activeTasks.isEmpty();
        }
        if (stop) {
            _downloadManager.stopTaskRunnable(this);
        }
        task.onTaskRunnableDone(DpsDownloadTaskStatus.PAUSED, null);
    }

    /**
     * The task is told CANCELLED at once. When no other task wants the download, it stops, is
     * forgotten by the manager and its temp file is deleted: here if no run holds the file, else
     * by that run as it stops.
     */
    void cancel(DpsDownloadTask task) {
        boolean stop;
        synchronized (this) {
            _activeTasks.remove(task);
            stop = _activeTasks.isEmpty();
            _cancelled = stop;
        }
        if (stop) {
            _downloadManager.cancelTaskRunnable(this);
            if (_fileLock.tryLock()) {
                try {
                    deleteTempIfCancelled();
                } finally {
                    _fileLock.unlock();
                }
            }
        }
        task.onTaskRunnableDone(DpsDownloadTaskStatus.CANCELLED, null);
    }

    @Override
    public void run() {
        _fileLock.lock();
        try {
            synchronized (this) {
                _running = true;
            }
            for (DpsDownloadTask task : activeTasks()) {
                task.onTaskRunnableStarted();
            }

            DpsDownloadTaskStatus status = DpsDownloadTaskStatus.SUCCEEDED;
            Throwable error = null;
            try {
                // A destination left by an earlier run of this download is not fetched again.
                if (!_to.exists()) {
                    download();
                    checkMd5();
                    moveIntoPlace();
                }
            } catch (Throwable t) {
                if (Thread.currentThread().isInterrupted()) {
                    // Stopped by pause or cancel, whose tasks have already been told.
                    deleteTempIfCancelled();
                    return;
                }
                DpsLog.w(DpsLogCategory.DOWNLOAD, t, "Download of %s failed", _from);
                status = DpsDownloadTaskStatus.FAILED;
                error = t;
            }

            List<DpsDownloadTask> done;
            synchronized (this) {
                done = new ArrayList<DpsDownloadTask>(_activeTasks);
                _activeTasks.clear();
            }
            for (DpsDownloadTask task : done) {
                task.onTaskRunnableDone(status, error);
            }
        } finally {
            boolean forget;
            synchronized (this) {
                _running = false;
                forget = _attachedTasks.isEmpty();
            }
            _fileLock.unlock();
            if (forget) {
                _downloadManager.cancelTaskRunnable(this);
            }
        }
    }

    private synchronized List<DpsDownloadTask> activeTasks() {
        return new ArrayList<DpsDownloadTask>(_activeTasks);
    }

    private synchronized void deleteTempIfCancelled() {
        if (_cancelled && _temp.exists() && !_temp.delete()) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Could not delete temp file %s", _temp);
        }
    }

    /**
     * Appends to the temp file from its current length, or starts over when the server does not
     * answer the Range request with a partial response.
     */
    private void download() throws IOException, DistributionException {
        File tempDirectory = _temp.getParentFile();
        if (tempDirectory != null && !tempDirectory.mkdirs() && !tempDirectory.isDirectory()) {
            throw new IOException("Could not create directory " + tempDirectory);
        }
        long offset = _temp.exists() ? _temp.length() : 0L;

        HttpURLConnection connection = (HttpURLConnection) _from.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            if (_authHeaders != null) {
                for (NameValuePair header : _authHeaders) {
                    connection.addRequestProperty(header.name, header.value);
                }
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Download failed", null, _from, responseCode);
                }
                offset = 0L;
            }
            long contentLength = connection.getContentLength();
            long downloadSize = contentLength < 0 ? -1L : offset + contentLength;

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(_temp, offset > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Download of " + _from + " stopped");
                    }
                    out.write(buffer, 0, read);
                    offset += read;
                    for (DpsDownloadTask task : activeTasks()) {
                        task.onTaskRunnableProgress(offset, downloadSize);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void checkMd5() throws IOException, DistributionException {
        if (_md5 == null || _md5.isEmpty()) {
            return;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(_temp);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        byte[] hash = digest.digest();
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        String base64 = Base64.encodeToString(hash, Base64.NO_WRAP);
        if (!_md5.equalsIgnoreCase(hex.toString()) && !_md5.equals(base64)) {
            // The corrupt bytes are dropped, so a retry starts over.
            _temp.delete();
            throw new DistributionException(ViewerExceptionCode.INVALID_MD5, "MD5 mismatch for " + _to.getName(), null, _from, HttpURLConnection.HTTP_OK);
        }
    }

    private void moveIntoPlace() throws IOException {
        File directory = _to.getParentFile();
        if (directory != null && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Could not create directory " + directory);
        }
        if (_temp.renameTo(_to)) {
            return;
        }
        // The temp and destination folders may lie on different volumes.
        InputStream in = new FileInputStream(_temp);
        boolean copied = false;
        try {
            OutputStream out = new FileOutputStream(_to);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            copied = true;
        } finally {
            if (!copied) {
                _to.delete();
            }
            in.close();
        }
        _temp.delete();
    }
}
