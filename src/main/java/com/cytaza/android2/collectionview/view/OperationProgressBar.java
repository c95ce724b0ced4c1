/*
 * A progress bar that mirrors an Operation's progress. setOperation moves the progress and state
 * handlers from the old operation to the new one. The handlers only set a flag and post one
 * UI-thread update; that update clears the flag and reads whichever operation is current. Signals
 * that arrive before the update runs therefore collapse into a single redraw.
 */
package com.cytaza.android2.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar
{
	@Inject
	ThreadUtils _threadUtils;

	private Operation<OperationProgress> _operation;
	/**
	 * True while an update is posted but has not run yet; getAndSet on both sides keeps at most
	 * one post pending.
	 */
	private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

	public OperationProgressBar(Context context, AttributeSet attrs)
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

			// Read once into a local so the checks below use one operation even if setOperation
			// swaps it meanwhile.
			final Operation<OperationProgress> operation = _operation;

			// With no operation, or a finished one, the bar is hidden.
			if (operation == null || operation.isDone())
			{
				setVisibility(View.INVISIBLE);
				return;
			}

			final OperationProgress downloadProgress = operation.getProgress();
			// Missing progress counts as 0. Otherwise the value is scaled by 100 and rounded, so
			// 0.456 becomes 46.
			int progress = downloadProgress == null ? 0 : (int)Math.round(downloadProgress.getProgressPercent() * 100);
			// 0 shows an indeterminate bar, and 100 or more hides it.
			OperationProgressBar.this.setIndeterminate(progress == 0);
			setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);

			setProgress(progress);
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
			// Only a transition to done triggers an update, which then hides the bar.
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
		if (_operation != null)
		{
			_operation.getProgressSignal().add(_progressChangeHandler);
			_operation.getStateChangeSignal().add(_stateChangeHandler);
		}

		// Forces an update so the bar reflects the new operation, or hides when it is null; the
		// handler ignores its argument.
		_progressChangeHandler.onDispatch(_operation);
	}
}
