/*
 * A looper thread that runs posted Runnables one at a time, in posting order. run prepares the
 * looper, creates the Handler, then sets _ready and notifies the creator's signal object before
 * entering the loop. post drops work, with an error log, until that handler exists.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread
{
    private Handler _handler = null;
    private boolean _ready = false;
    private Object _readySignal = null;

    public MuPdfWorkerThread(Object readySignal)
    {
        _readySignal = readySignal;
    }
    public synchronized boolean isReady()
    {
        return _ready;
    }

    public synchronized void post(final Runnable runnableObj)
    {
        if(_handler == null)
        {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
            return;
        }
        final Message msg = _handler.obtainMessage();
        msg.what = 0;
        msg.obj = runnableObj;
        _handler.sendMessage(msg);
    }

    @Override
    public void run()
    {
        this.setName("MuPdfWorkerThread");
        //
        Looper.prepare();
        //
        _handler = new Handler()
        {
            @Override
            public void handleMessage(final Message msg)
            {
                switch (msg.what)
                {
                // Code 0 is the only code post sends; any other code is ignored.
                case 0:
                    Runnable r = (Runnable) msg.obj;
                    r.run();
                    break;
                default:
                    // ignore
                    break;
                }
            }
        };
        _ready = true;
        // The notify comes after _ready is set, so the waiting constructor sees ready when it
        // rechecks.
        synchronized (_readySignal)
        {
            _readySignal.notify();
        }
        Looper.loop();
    }
}
