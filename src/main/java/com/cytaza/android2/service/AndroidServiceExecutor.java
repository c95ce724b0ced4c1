/*
 * Runs tasks through a bound Android service and holds them back until that service is available.
 * When a service is held, execute hands the task straight to it. Otherwise execute queues the task
 * and starts binding, unless a bind is already in progress. Both methods lock on the executor, so
 * the null check, the queueing and the bind request happen as one step.
 */
package com.cytaza.android2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public final class AndroidServiceExecutor implements Executor {

    private boolean _connecting;

    private Context _context;

    private BlockingQueue<Runnable> _queue;

    private Set<Runnable> _runningTasks;

    private AndroidService _service;

    private ServiceConnection _serviceConnection;

    @Override
    public synchronized void execute(Runnable command) {
        if (_service != null) {
            _runningTasks.add(command);
            _service.execute(command);
        } else {
            // queue the task until the service is bound
            _queue.add(command);
            if (!_connecting) {
                connectToAndroidService();
            }
        }
    }

    private synchronized void connectToAndroidService() {
        if (_service == null) {
            Intent serviceIntent = new Intent(_context, AndroidService.class);
            // A false result means the bind was refused. The exception leaves _connecting false,
            // so the next execute call tries to bind again.
            if (false == _context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE)) {
                throw new IllegalStateException("Unable to bind to background service!");
            }
            _connecting = true;
        }
    }

    /**
     * Internal Service.
     */
    public static final class AndroidService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return _binder;
        }

        private Binder _binder;

        private Executor _executor;

        public void execute(Runnable command) {
            // Delegates to the service's own executor, which decides where the task runs.
            _executor.execute(command);
        }

        public class Binder extends android.os.Binder {

        }

    }

}
