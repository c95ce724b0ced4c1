package com.cytaza.android2.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Convenience API for setting up a cross-fade animation between StateViews in a MultiStateOverlay.
 */
public class SlideshowAnimator implements Animator.AnimatorListener
{
	/**
	 * The constructor requires at least one non-null view; one side may be null, which gives a
	 * one-sided fade. The synchronizer object is shared with start() and terminate().
	 */
	public SlideshowAnimator(MultiStateOverlayView msoView, StateView fadeInView, StateView fadeOutView, int durationMillis, SignalFactory signalFactory, Object synchronizer)
	{
		// Must run before the animator set is created below, because it fills _animatorSetFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		if (fadeInView == null && fadeOutView == null)
		{
			throw new InvalidParameterException("Cannot create a crossfade animation without at least one view object.");
		}

		_msoView = msoView;
		_fadeInView = fadeInView;
		_fadeOutView = fadeOutView;
		_synchronizer = synchronizer;

		_animatorSet = _animatorSetFactory.createAnimatorSet();

		//  Fade in and fade out play together.
		Collection<Animator> animations = new ArrayList<Animator>();
		if (fadeInView != null)
		{
			Animator fadeInAnimation = ObjectAnimator.ofFloat(_fadeInView, "alpha", 0.0f, 1.0f);
			fadeInAnimation.setDuration(durationMillis);
			animations.add(fadeInAnimation);
		}
		if (fadeOutView != null)
		{
			Animator fadeOutAnimation = ObjectAnimator.ofFloat(_fadeOutView, "alpha", 1.0f, 0.0f);
			fadeOutAnimation.setDuration(durationMillis);
			animations.add(fadeOutAnimation);
		}

		_animatorSet.addListener(this);
		// Both fades share one duration and play together, so the two alpha changes stay in step.
		_animatorSet.playTogether(animations);

		// Only API level 15 switches to software layers; every other level leaves layer types
		// untouched.
		_needsSoftwareRendering = (Build.VERSION.SDK_INT == 15);
	}

	/**
	 * Sets an optional handler that's signaled when this animation successfully completes.
	 * This does NOT get signaled if this animation is canceled.
	 */
	public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler)
	{
		_handler = handler;
	}

	/**
	 * Starts the animations unless this animator has already been terminated.
	 */
	public void start()
	{
		//  Kick off animations.
		synchronized (_synchronizer)
		{
			// A start after cancel or completion does nothing. The shared synchronizer orders this
			// check against terminate().
			if (!_isTerminated)
			{
				if (_fadeInView != null)
				{
					//  On API 15, animating views are rendered in software.
					if (_needsSoftwareRendering)
					{
						_fadeInView.setLayerType(View.LAYER_TYPE_SOFTWARE);
					}

					//  Let the fading-in view become visible now that it's animating in.
					_fadeInView.getLifecycleDelegate().removeVisibilityBlocker(_msoView);
				}
				if (_fadeOutView != null)
				{
					//  Ditto above.
					if (_needsSoftwareRendering)
					{
						_fadeOutView.setLayerType(View.LAYER_TYPE_SOFTWARE);
					}
				}

				_animatorSet.start();
			}
		}
	}

	/**
	 * Cancels the animation, ending it if it's still running.
	 */
	public void cancel()
	{
		terminate(false);
	}

	/**
	 * Whether or not this animation was canceled.
	 */
	public boolean isCanceled()
	{
		return _isCanceled;
	}

	/**
	 * Marks this animation as terminated; on cancel, ends the animation and restores hardware layers.
	 */
	private void terminate(boolean completedNaturally)
	{
		synchronized (_synchronizer)
		{
			// Once canceled, every later terminate call does nothing, so cleanup and the handler
			// run at most once after a cancel.
			if (!_isCanceled)
			{
				_isTerminated = true;

				//  If this was from a cancel: stop the animation.
				if (!completedNaturally)
				{
					// This flag is set before end(), which reports onAnimationEnd back into
					// terminate(true) on this thread. The monitor is reentrant, and this flag
					// makes that nested call return without signaling the handler.
					_isCanceled = true;

					//  End any running animation as we shut down.
					if (_animatorSet.isRunning())
					{
						_animatorSet.end();
					}

					if (_fadeInView != null)
					{
						if (_needsSoftwareRendering)
						{
							//  Done cross-fading, so put this back to hardware.
							_fadeInView.setLayerType(View.LAYER_TYPE_HARDWARE);
						}
					}
					if (_fadeOutView != null)
					{
						if (_needsSoftwareRendering)
						{
							//  Removing the software layer now that we're done animating.
							_fadeOutView.setLayerType(View.LAYER_TYPE_HARDWARE);
						}
					}
				}

				//  The faded-out view stays blocked from visibility by the MSO view.
				if (_fadeOutView != null)
				{
					// This pairs with the blocker removal on the fade-in view in start(), so
					// afterwards only the faded-in view can show.
					_fadeOutView.getLifecycleDelegate().addVisibilityBlocker(_msoView);
				}

				//  Only signal the handler on successful animation.
				if (completedNaturally && _handler != null)
				{
					// The handler receives the fade-in view, which is null when only a fade-out
					// view was given.
					_handler.onDispatch(_fadeInView);
				}
			}
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	/**{@inheritDoc}*/
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// This is also reached when cancel() ends a running set; that call is filtered out by
		// _isCanceled.
		terminate(true);
	}

	/**{@inheritDoc}*/
	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	/**{@inheritDoc}*/
	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}

	/**
	 * Injection setup.
	 */
	@Inject
	AnimatorSetFactory _animatorSetFactory;

	private final Object _synchronizer;

	private final StateView _fadeInView;

	private final StateView _fadeOutView;

	private final MultiStateOverlayView _msoView;

	private final AnimatorSet _animatorSet;

	private final boolean _needsSoftwareRendering;

	private boolean _isCanceled;

	private boolean _isTerminated;

	private Signal.Handler<StateView> _handler;
}
