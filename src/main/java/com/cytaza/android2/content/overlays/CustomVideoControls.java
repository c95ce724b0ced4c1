/*
 * A play/pause, fullscreen and seek-bar control layer for a CustomVideoView. Play and fullscreen
 * clicks do not act on playback; they dispatch signals for listeners to handle, while seek-bar
 * drags seek the video directly, pausing during the drag and resuming if it was playing. The video
 * view's ready, progress and play-state callbacks keep the seek bar's range, position and play
 * icon in sync once setCustomVideoView has registered this object. Each interaction restarts a
 * 4-second timer that hides the controls.
 */
package com.cytaza.android2.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;

public class CustomVideoControls
	extends FrameLayout
	implements SeekBar.OnSeekBarChangeListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener
	{
		public enum FullscreenState {
			YES,
			NO
		}

		/**
		 * Filled by the inject call in the constructor, which must run before the signals are
		 * created from it.
		 */
		@Inject SignalFactory _signalFactory;

		/**
		 * Set when a drag starts during playback and cleared when the drag ends.
		 */
		private boolean _wasPlaying;

		private final ImageView _togglePlayButton;
		private final ImageView _fullscreenButton;
		private final SeekBar _seekBar;
		/**
		 * Reapplied in onReady after the maximum becomes the duration. For example,
		 * setSeekBarProgress(5000) before ready is clamped to the default maximum of 100, and then
		 * becomes 5000 once the maximum is set.
		 */
		private int _seekToWhenReady = 0;
		protected CustomVideoView _videoView;
		/**
		 * INVISIBLE hides the controls but keeps their layout space.
		 */
		private Runnable _hideControlsRunnable = new Runnable() {
			@Override
			public void run ()
				{
				setVisibility( INVISIBLE );
				}
		};

		private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
		private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;

		public CustomVideoControls(Context context, AttributeSet attrs)
			{
			super( context, attrs );
			((MainApplication) context.getApplicationContext()).getApplicationGraph().inject( this );

			_togglePlayClickedSignal = _signalFactory.createSignal();
			_fullscreenClickedSignal = _signalFactory.createSignal();

			inflate( getContext(), R.layout.view_video_controls, this );

			_togglePlayButton = (ImageView) findViewById( R.id.control_toggleplay );
			_togglePlayButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick (View view)
					{
					// Clicks before a video view is attached are ignored.
					if (_videoView != null)
						{
						// The signal carries the requested state, the opposite of current
						// playback: while playing, a click asks for PAUSED.
						if (_videoView.isPlaying())
							{
							_togglePlayClickedSignal.dispatch( IPlayable.PlayState.PAUSED );
							}
						else
							{
							_togglePlayClickedSignal.dispatch( IPlayable.PlayState.PLAYING );
							}
						setHideTimerEnabled( true );
						}
					}
				} );

			_fullscreenButton = (ImageView) findViewById( R.id.fullscreen_toggle );
			_fullscreenButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick (View view)
					{
					_fullscreenClickedSignal.dispatch( null );
					setHideTimerEnabled( true );
					}
				} );

			_seekBar = (SeekBar) findViewById( R.id.control_seekbar );
			_seekBar.setOnSeekBarChangeListener( this );
			}


		public void setCustomVideoView(CustomVideoView videoView)
			{
			// Detaches from the previous video so its callbacks no longer update these controls.
			if (_videoView != null)
				{
				_videoView.removeOnReadyListener( this );
				_videoView.removeOnProgressListener( this );
				_videoView.removeOnPlayStateChangeListener( this );
				}
			_videoView = videoView;
			// The new video view must be non-null.
			_videoView.addOnReadyListener( this );
			_videoView.addOnProgressListener( this );
			_videoView.addOnPlayStateChangeListener( this );
			}

		public int getSeekBarProgress()
			{
			return _seekBar.getProgress();
			}

		public void setSeekBarProgress(int progress)
			{
			_seekToWhenReady = progress;
			_seekBar.setProgress( progress );
			}

		public void setHideTimerEnabled(boolean hideEnabled)
			{
			// While the controls are not visible, neither scheduling nor cancelling happens.
			if (getVisibility() == VISIBLE)
				{
				if (hideEnabled)
					{
					// Removing first makes repeated interactions restart the 4000 ms delay instead
					// of stacking hide callbacks.
					removeCallbacks( _hideControlsRunnable );
					postDelayed( _hideControlsRunnable, 4000 );
					}
				else
					{
					removeCallbacks( _hideControlsRunnable );
					}
				}
			}

		void setFullscreenState(FullscreenState state)
			{
			if (state != null)
				{
				if (state == FullscreenState.YES)
					{
					_fullscreenButton.setImageDrawable( getResources().getDrawable( R.drawable.player_fullscreen_shrink ) );
					}
				else
					{
					_fullscreenButton.setImageDrawable( getResources().getDrawable( R.drawable.player_fullscreen_grow ) );
					}
				}
			else
				{
				throw new IllegalArgumentException( "State must be non-null!" );
				}
			}

		Signal<IPlayable.PlayState> getTogglePlayClickedSignal()
			{
			return _togglePlayClickedSignal;
			}

		Signal<Void> getFullscreenClickedSignal()
			{
			return _fullscreenClickedSignal;
			}


		@Override
		public void onReady()
			{
			if (_videoView != null)
				{
				// The maximum is the duration, so the seek bar uses the same millisecond units as
				// onProgress.
				_seekBar.setMax( _videoView.getDuration() );
				_seekBar.setProgress( _seekToWhenReady );
				}
			}

		@Override
		public void onProgress(int progressMs)
			{
			_seekBar.setProgress( progressMs );
			}

		@Override
		public void onPlayStateChange(Playing newState)
			{
			final Resources res = getResources();
			if (newState == Playing.YES)
				{
				_togglePlayButton.setImageDrawable( res.getDrawable( R.drawable.player_pause ) );
				}
			else
				{
				_togglePlayButton.setImageDrawable( res.getDrawable( R.drawable.player_play ) );
				}
			}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			if (_videoView != null)
				{
				// Programmatic progress updates from onProgress and onReady also land here with
				// fromUser false; only user drags seek.
				if (fromUser)
					{
					_videoView.seekTo( _seekBar.getProgress(), true );
					// Update _hideControlsRunnable timer
					setHideTimerEnabled( true );
					}
				}
			}

		@Override
		public void onStartTrackingTouch (SeekBar seekBar)
			{
			if (_videoView != null)
				{
				// The video is paused whatever its state, and _wasPlaying records whether to
				// resume it.
				if (_videoView.getState() == CustomVideoView.State.PLAYING)
					{
					_wasPlaying = true;
					}
				_videoView.pause();
				}
			}

		@Override
		public void onStopTrackingTouch (SeekBar seekBar)
			{
			if (_videoView != null)
				{
				// Playback resumes only if it was playing when the drag began.
				if (_wasPlaying)
					{
					_videoView.play();
					}
				_wasPlaying = false;
				}
			}
	}
