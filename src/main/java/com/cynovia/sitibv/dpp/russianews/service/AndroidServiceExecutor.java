/*
 * Executes tasks on a bound Android service. execute passes a task to the service when one is
 * held, and otherwise queues it and calls connectToAndroidService unless a bind is already
 * pending. Both methods lock the executor, so the service reference, the queue and the pending
 * flag change under one lock.
 */
package com.cynovia.sitibv.dpp.russianews.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public final class AndroidServiceExecutor implements Executor
{
    private Context _context;
    private Set<Runnable> _runningTasks;
    private AndroidService _service;
    private BlockingQueue<Runnable> _queue;
    private ServiceConnection _serviceConnection;
    /**
     * Set once a bind request has been accepted, so tasks that arrive before the service is held
     * are only queued and do not start another bind.
     */
    private boolean _connecting;


    public static final class AndroidService extends Service
    {
        private Executor _executor;
        private Binder _binder;

        @Override
        public IBinder onBind(Intent intent)
        {
            return _binder;
        }

        public class Binder extends android.os.Binder
        {
        }

        public void execute(Runnable command)
        {
            _executor.execute(command);
        }
    }

    @Override
    public synchronized void execute(Runnable runnable)
    {
        if (_service != null)
        {
            _runningTasks.add(runnable);
            _service.execute(runnable);
        }
        else
        {
            _queue.add(runnable);

            if (!_connecting)
                connectToAndroidService();
        }
    }

    private synchronized void connectToAndroidService()
    {
        if (_service == null)
        {
            boolean bound =
                    _context.bindService(
                            new Intent(_context, AndroidService.class), _serviceConnection, Context.BIND_AUTO_CREATE);

            // bindService returns false when the system cannot bind; the task given to execute has
            // already been queued by the time this exception reaches its caller.
            if (!bound)
                throw new IllegalStateException("Unable to bind to background service!");
            _connecting = true;
        }
    }
}
