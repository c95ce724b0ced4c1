/*
 * Shows a video overlay full screen, using the VideoOverlayViewModel held by MediaPlaybackManager.
 * onCreate wires up the CustomVideoView and its controls. Each onResume prepares the video, and
 * the resulting onReady seeks to the model's stored position and decides whether to start
 * playback. onPause writes the position and playing state back into the shared model without
 * dispatching, and onDestroy re-dispatches them once the activity is finishing. Tracker calls
 * follow each of these steps so that analytics see start, pause, resume and stop events.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.VideoOverlayTracker;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.collectionview.model.AbstractContentViewModel;
import com.cytaza.android2.collectionview.model.VideoOverlayViewModel;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.enums.Orientation;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener {

	/**
	 * Filled by the graph injection in the constructor, before any lifecycle method runs.
	 */
	@Inject DeviceUtils _deviceUtils;
	@Inject MediaPlaybackManager _mediaManager;

	private VideoOverlayTracker _tracker;
	private VideoOverlayViewModel _videoViewModel;

	private CustomVideoView _videoView = null;
	private FullscreenCustomVideoControls _videoControls = null;

	/**
	 * Only the first onReady of this instance may autostart a video that does not play in context;
	 * later ready calls after a resume follow the model's playing flag.
	 */
	private boolean _isFirstTimeBeingReady = true;
	/**
	 * Set on every resume, so the first play press afterwards records the start events before the
	 * resume event.
	 */
	private boolean _needsAnalyticsStartEvent = false;

	private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {

		@Override
		public void onDispatch(Void data) {
			finish();
		}
	};

	/**
	 * Handler that closes this activity if video is no longer playing
	 */
	private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
		@Override
		public void onDispatch(Object sender) {
			// Changes pushed by this activity pass _videoView as the sender and are ignored; a
			// change from elsewhere that stops playback closes the video and leaves full screen.
			if(sender != _videoView) {
				if(!_videoViewModel.isPlaying()) {
					_videoView.close();
					finish();
				}
			}
		}
	};

	/**
	 * Handler for the 'play/pause' button.
	 */
	private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
		@Override
		public void onDispatch(IPlayable.PlayState state) {
			if(state == IPlayable.PlayState.PLAYING) {

				if (_needsAnalyticsStartEvent) {
					_needsAnalyticsStartEvent = false;
					_tracker.trackStart(false);
					_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
				}

				_tracker.trackVideoResume(_videoView.getProgress());
				_videoView.play();

			} else if(state == IPlayable.PlayState.PAUSED) {
				_tracker.trackVideoPause(_videoView.getProgress());
				_videoView.pause();
			} else {
				// Only PLAYING and PAUSED are expected from the controls; any other state is
				// rejected.
				throw new IllegalArgumentException("Unexpected play state: " + state);
			}
		}
	};

	private final boolean _immersiveModeEnabled;

	public FullscreenVideoActivity() {
		// Injection has to happen here, before the final immersive flag below reads _deviceUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The model arrives through MediaPlaybackManager rather than the Intent, and without it
		// nothing can be shown, so the activity fails immediately.
		_videoViewModel = _mediaManager.getFullscreenVideoOverlay();

		if(_videoViewModel == null)
			throw new IllegalStateException("View model did not contain the video overlay");

		_tracker = (VideoOverlayTracker) _videoViewModel.getTracker();
		// Removed again in onDestroy so the shared model does not keep calling a destroyed
		// activity.
		_videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

		VideoOverlay model  = _videoViewModel.model;

		setContentView(R.layout.fullscreen_video_layout);

		_videoView = (CustomVideoView)findViewById(R.id.custom_video_view);
		_videoView.setDataUri(model.uri);

		_videoView.addOnReadyListener(this);
		_videoView.addOnFinishedListener(this);
		_videoView.addOnErrorListener(this);

		_videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap shows or hides the controls only when the overlay allows pausing.
				if(_videoViewModel.model.allowPause)
					toggleControlVisibility();
			}
		});

		_videoControls = (FullscreenCustomVideoControls)findViewById(R.id.fullscreen_custom_video_controls);
		_videoControls.setCustomVideoView(_videoView);
		_videoControls.setVisibility(View.INVISIBLE);
		_videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
		_videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
		_videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

		// A seek time equal to the recorded finished position means the last run played to the
		// end, so the model is reset before playing again.
		if(_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
			_videoViewModel.reset();
	}

	@Override
	public void onReady() {

		adjustVideoControlsPositionInImmersiveMode();
		int seekTime = _videoViewModel.getSeekTime();

		_videoView.seekTo(seekTime, true);
		_videoControls.setSeekBarProgress(seekTime);

		// Plays when the model was already playing or, on the first ready only, when the overlay
		// is not meant to play in context. For example, playInContext false on the first ready
		// logs a video start, while playInContext true with playing set logs a resume. In both
		// cases the pending start event is cleared so the play button does not log it again.
		if(_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {
			_needsAnalyticsStartEvent = false;

			if (!_videoViewModel.model.playInContext) {
				_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
			} else {
				_tracker.trackVideoResume(_videoView.getProgress());
			}
			_videoView.play();
		}

		_isFirstTimeBeingReady = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Control placement depends on orientation, so it is recomputed after rotation.
		adjustVideoControlsPositionInImmersiveMode();
	}

	@Override
	public void onFinishedPlaying() {
		// Used both at the natural end and after an error: it logs the stop, stores the end
		// position as the finished seek time, resets the model and leaves.
		_tracker.trackVideoStop(_videoView.getProgress());
		_tracker.trackStop();
		_videoViewModel.setFinishedSeekTime(_videoView.getProgress());
		_videoViewModel.reset();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a prepared view reports a usable position; values are stored with
		// DispatchChange.NO, and onDestroy dispatches the final ones when finishing.
		if(_videoView.isPrepared()) {
			_videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
			// On rotation or finish the current playing state is kept; when simply backgrounded
			// the model is marked paused, so the next onReady does not autoplay.
			if(isChangingConfigurations() || isFinishing()) {
				_videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, AbstractContentViewModel.DispatchChange.NO);
			} else {
				_videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.NO);
			}
		}

		if (_videoView.getState() == CustomVideoView.State.PLAYING) {
			_tracker.trackVideoPause(_videoView.getProgress());
			_videoView.pause();
		}

		// Releases the player; onResume prepares it again, which leads to another onReady.
		_videoView.unprepare();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_needsAnalyticsStartEvent = true;
		_videoView.prepare();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isFinishing()) {
			// Re-sets the same values with DispatchChange.YES so listeners receive the final
			// state, but only when leaving for good and not on rotation.
			_videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, AbstractContentViewModel.DispatchChange.YES);
			_videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, AbstractContentViewModel.DispatchChange.YES);

			if (!_videoViewModel.model.playInContext) {
				// Track stop analytics event if not playing in context
				_tracker.trackVideoStop(_videoView.getProgress());
				_tracker.trackStop();
			}
		}
		// Runs even during recreation, so a rebuilt instance never shares a handler registration
		// with this one.
		_videoView.close();
		_videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both animations removes the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent rebuilds the activity, which reloads the model from MediaPlaybackManager in
		// onCreate.
		recreate();
	}

	@Override
	public void onError(MediaPlayer mp, int what, int extra) {
		DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
		// Errors are treated as the end of playback, so the activity still tracks the stop and
		// closes.
		onFinishedPlaying();
	}

	/**
	 * Disable control auto-hide behaviour while a touch is in progress.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event is dispatched first so the views still receive it; the hide timer is only
		// changed while the controls are visible.
		boolean handled = super.dispatchTouchEvent(ev);

		if(_videoControls.getVisibility() == View.VISIBLE) {
			if(ev.getAction() == MotionEvent.ACTION_DOWN) {
				_videoControls.setHideTimerEnabled(false);
			} else if(ev.getAction() == MotionEvent.ACTION_UP) {
				_videoControls.setHideTimerEnabled(true);
			}

		}

		return handled;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Moving to the background logs the stop here; a finishing activity logs it in onDestroy,
		// and rotation logs nothing.
		if(!isChangingConfigurations() && !isFinishing()) {
			_tracker.trackVideoStop(_videoView.getProgress());
			_tracker.trackStop();
		}
	}

	private void toggleControlVisibility() {

		_tracker.trackStart(false);

		if(_videoControls.getVisibility() == View.VISIBLE) {
			// The hide timer is stopped before hiding and started after showing, so it only runs
			// while the controls are visible.
			_videoControls.setHideTimerEnabled(false);
			_videoControls.setVisibility(View.INVISIBLE);
		} else {
			_videoControls.setVisibility(View.VISIBLE);

			_videoControls.setHideTimerEnabled(true);
		}
	}

	@SuppressLint("NewApi")
	private void adjustVideoControlsPositionInImmersiveMode() {

		if (_immersiveModeEnabled) {

			Point deviceScreenSize = new Point();

			// getRealSize includes the system bars, so the bar size is subtracted by hand below.
			getWindowManager().getDefaultDisplay().getRealSize(deviceScreenSize);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					/* height */ _videoControls.getHeight());

			// Example: in portrait with a real height of 1920, controls 120 high and a 144 nav
			// bar, topMargin is 1920-120-144=1656; with TalkBack on, the bar is ignored and it
			// becomes 1800.
			if(Orientation.PORTRAIT == _deviceUtils.getCurrentOrientation() || _deviceUtils.isTablet()) {
				// The soft nav bar (if present) will appear at the bottom - so no need to consider its width
				params.topMargin = deviceScreenSize.y - _videoControls.getHeight() - (_deviceUtils.isTalkbackEnabled()? 0 : _deviceUtils.getSoftNavigationBarHeight());
			} else {
				// The soft nav bar (if present) will appear at the right - so no need to consider its height
				params.topMargin = deviceScreenSize.y - _videoControls.getHeight();
				// On a phone in landscape the controls are kept clear of the side nav bar unless
				// TalkBack is on.
				params.rightMargin = _deviceUtils.isTalkbackEnabled()? 0 : _deviceUtils.getSoftNavigationBarWidth();
			}

			_videoControls.setLayoutParams(params);
		}
	}

}
