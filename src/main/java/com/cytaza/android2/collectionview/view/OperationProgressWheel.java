/*
 * A ProgressWheel that follows an Operation's progress. Signal handlers set a pending flag and
 * post one UI-thread update; that update reads the current operation and sets the wheel's
 * progress, so repeated signals before it runs collapse into one. setOperation moves both handlers
 * to the new operation and runs an update right away. That update is flagged so the first value
 * goes through setImmediateProgress rather than setProgress.
 */
package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressWheel extends ProgressWheel
{
	@Inject
	ThreadUtils _threadUtils;

	private Operation<OperationProgress> _operation;
	private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
	/**
	 * Set only by setOperation, so the first value shown for a newly set operation uses
	 * setImmediateProgress. It stays set until a value of 0 or more is applied.
	 */
	private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);

	public OperationProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	private final Runnable _updateProgressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!_needsProgressUpdate.getAndSet(false))
			{
				return;
			}

			final Operation<OperationProgress> operation = _operation;

			// With no operation nothing changes, although the pending flag has already been
			// cleared.
			if (operation == null)
			{
				return;
			}

			float progress;

			// A completed operation shows 1 only on a determinate wheel. An active one uses its
			// progress, with missing progress taken as -1, and every other state gives -1.
			if (operation.getState() == OperationState.COMPLETED && isDeterminate())
			{
				progress = 1f;
			}
			else if (operation.isActive())
			{
				final OperationProgress downloadProgress = operation.getProgress();
				progress = downloadProgress == null ? -1f : (float)downloadProgress.getProgressPercent();
			}
			else
			{
				progress = -1f;
			}

			// A negative value leaves the wheel unchanged, as for a completed indeterminate wheel
			// or missing progress, and it keeps the immediate flag for the next usable value.
			if (progress >= 0)
			{
				if (_needsImmediateProgressUpdate.getAndSet(false))
				{
					setImmediateProgress(progress);
				}
				else
				{
					setProgress(progress);
				}
			}
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			if (!_needsProgressUpdate.getAndSet(true))
			{
				_threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
			}
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			if (operation.isDone() && !_needsProgressUpdate.getAndSet(true))
			{
				_threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
			}
		}
	};

	public synchronized void setOperation(Operation<OperationProgress> operation)
	{
		if (_operation != null)
		{
			_operation.getProgressSignal().remove(_progressChangeHandler);
			_operation.getStateChangeSignal().remove(_stateChangeHandler);
		}

		this._operation = operation;
		// A null operation only removes the old handlers and schedules no update.
		if (_operation != null)
		{
			_operation.getProgressSignal().add(_progressChangeHandler);
			_operation.getStateChangeSignal().add(_stateChangeHandler);

			// Both flags are set first, so the update is not skipped and its first value uses
			// setImmediateProgress.
			_needsProgressUpdate.set(true);
			_needsImmediateProgressUpdate.set(true);
			_threadUtils.runOnUiThread(_updateProgressRunnable);
		}
	}
}
