// Stand-in for the second PDF backend's viewer (com.adobe.reader): one worker thread that runs the
// posted jobs and the page renders in order.
package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ARViewer {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "ARViewerWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param library the app's PDF library; typed loosely so the stand-in needs none of the app's
     *                classes.
     */
    public ARViewer(Context context, Object library) {
    }

    public void postToWorkerThread(Runnable runnable) {
        WORKER.execute(runnable);
    }

    /**
     * Pages are not cached by this stand-in, so there is nothing to trim.
     */
    public void trimCache(ARDocViewManager excluded) {
    }

    static void post(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
