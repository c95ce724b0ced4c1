/*
 * Runs a looper thread that executes posted Runnables one at a time, in the order they were
 * posted. The creator passes a lock object and waits on it until isReady is true before posting,
 * because post logs an error and drops the task while the handler is still null.
 */
package com.cytaza.android2.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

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

	public synchronized void post(Runnable runnableObj)
	{
		if (_handler == null)
			DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
		else
		{
			Message msg = _handler.obtainMessage();
			msg.what = 0;
			msg.obj = runnableObj;
			_handler.sendMessage(msg);
		}
	}

	@Override
	public void run()
	{
		this.setName("MuPdfWorkerThread");
		Looper.prepare();

		_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Code 0 is the only kind handled; post sets it and carries the Runnable in
					// obj.
					case 0:
						Runnable r = (Runnable) msg.obj;
						r.run();
						break;

					default:
						break;
				}
			}
		};

		// Set before notifying under the signal lock, so a waiter that rechecks isReady after
		// waking sees true.
		_ready = true;
		synchronized (_readySignal)
		{
			_readySignal.notify(); // Notify to the main thread if it is waiting to start.
		}

		Looper.loop();
	}
}
