/*
 * A FrameLayout overlay that plays a video either inline, through CustomVideoView and
 * CustomVideoControls, or by opening FullscreenVideoActivity, depending on the model's
 * playInContext flag. Taps, control signals, overlay actions, lifecycle callbacks and player
 * callbacks all go through _playDelegate. When the base delegate accepts a request, it queues this
 * view's private play, pause, release or reset on the UI thread. Playing state and seek time live
 * in the shared VideoOverlayViewModel. The view subscribes to its change signals only between
 * prepare() and unload(), and ignores changes whose sender is its own _videoView. The
 * OverlayLifecycleDelegate drives preparing, auto-start and unloading, while _tracker records
 * analytics for each transition.
 */
package com.cytaza.android2.content.overlays;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.OverlayTracker;
import com.cytaza.android2.analytics.VideoOverlayTracker;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.PauseOverlayAction;
import com.cytaza.android2.articlemodel.StartOverlayAction;
import com.cytaza.android2.articlemodel.StopOverlayAction;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.collectionview.model.AbstractContentViewModel;
import com.cytaza.android2.collectionview.model.VideoOverlayViewModel;
import com.cytaza.android2.content.IPlayableContent;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.ContentPlayDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.content.overlays.binding.IOverlayActionTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public class VideoOverlayView extends FrameLayout implements
        HasOnDoubleTapListener, HasOnGestureListener, IPlayableContent,
        CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener,
        CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener,
        IOverlayView, IOverlayActionTarget {

    /**
     * These are package-private so the generated adapter can assign them. They are filled by the
     * graph inject call in the constructor, before initView and both delegates use them.
     */
    @Inject
    DpsGestureDetector _gestureDetector;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    ThreadUtils _threadUtils;

    private final CollectionContext _context;
    private final Article _article;

    private final VideoOverlayViewModel _videoViewModel;
    private final ContentPlayDelegate _playDelegate;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final VideoOverlayTracker _tracker;

    /**
     * This is assigned only when playInContext is set and stays null otherwise, so most uses of it
     * sit behind that flag.
     */
    private CustomVideoView _videoView = null;
    private CustomVideoControls _videoControls = null;
    private View _videoContainer = null;

    /**
     * This guards against adding the handlers twice, since prepare() runs from both onNear and
     * onInView.
     */
    private boolean _listeningToViewModel = false;
    /**
     * This holds the delegate of a pending StartOverlayAction. It gets done() when playback
     * finishes, and cancel() when it is replaced, when play() starts, on reset, or on a player
     * error.
     */
    private IOverlayActionTarget.ExecutionDelegate _currentExecutionDelegate = null;

    /**
     * This is set by play() and cleared by reset(). Taps use it to choose between starting and
     * toggling, and onReady uses it to decide whether to restore the model's seek time.
     */
    private boolean _hasPlayedSinceLastReset = false;
    /**
     * This is true only while launchFullScreenActivity runs, so a release() that happens during
     * the handoff records no stop.
     */
    private boolean _launchingFullScreen = false;

    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState state) {
            // PLAYING here means the controls asked to play. If the view sits exactly at the
            // recorded finish position, it first seeks to 0 so a replay starts from the beginning.
            if (state == IPlayable.PlayState.PLAYING) {
                if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime())
                    _videoView.seekTo(0, true);
                _playDelegate.play();
            } else if (state == IPlayable.PlayState.PAUSED)
                _playDelegate.pause();
            else
                throw new IllegalArgumentException("Unexpected play state: " + state);
        }
    };

    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            launchFullScreenActivity();
        }
    };

    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(CustomVideoView sender) {
            // This claims media focus for this overlay in its fragment before the player is built.
            _mediaManager.setFocusContent(VideoOverlayView.this, _context.getFragment());
        }
    };

    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(CustomVideoView sender) {
            // Changes sent by this view's own _videoView are skipped, so only outside writers,
            // such as the fullscreen player, move the inline view.
            if (sender != _videoView) {
                // If the outside position equals the finish point and the overlay hides when
                // finished, it resets instead of seeking. Otherwise the player and seek bar both
                // move to the new time.
                if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() &&
                        _videoViewModel.model.hideWhenFinishedPlaying) {
                    _playDelegate.reset();
                } else {
                    int seekTo = _videoViewModel.getSeekTime();
                    _videoView.seekTo(seekTo, true);
                    _videoControls.setSeekBarProgress(seekTo);
                }
            }
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            if (sender != _videoView) {
                // This mirrors an outside playing flag. It plays only when the model says playing
                // and the video is inline, and pauses in every other case.
                if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext)
                    _playDelegate.play();
                else {
                    _playDelegate.pause();
                }
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // The controls' hide timer is stopped while a finger is down and restarted in onUp, so
            // the controls do not vanish mid-touch.
            if (_videoControls.getVisibility() == View.VISIBLE)
                _videoControls.setHideTimerEnabled(false);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent event) {
            if (_videoControls.getVisibility() == View.VISIBLE)
                _videoControls.setHideTimerEnabled(true);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            boolean handled = true;

            // allowPause == false is only valid for in-context auto-start videos. In any other
            // combination it only logs a warning and the tap is handled as usual.
            if (!_videoViewModel.model.allowPause) {
                if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                    // Taps are ignored for in-context auto-started videos that cannot be paused
                    return false;
                } else {
                    DpsLog.w(DpsLogCategory.VIDEO,
                            "video properties invalid: allowPause == false preconditions not met");
                }
            }

            // Only an inline video that has already played toggles here. Before the first play, or
            // for a fullscreen-only video, a tap always starts playback.
            if (_videoViewModel.model.playInContext && _hasPlayedSinceLastReset) {
                if (!_videoViewModel.model.allowPause) {
                    if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                        return false;
                    }
                    DpsLog.w(DpsLogCategory.VIDEO,
                            "Video authoring is incorrect: video does not support allowPause == false");
                }

                if (_videoViewModel.model.showControlsByDefault) {
                    _tracker.trackStart(false /* was auto?*/);
                    // With showControlsByDefault set, a tap flips the controls between VISIBLE and
                    // INVISIBLE. When they become visible, the auto-hide timer is armed.
                    _videoControls.setVisibility(
                            _videoControls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                    if (_videoControls.getVisibility() == View.VISIBLE)
                        _videoControls.setHideTimerEnabled(true);
                } else {
                    // The choice follows the player's actual state, not the model, so a tap always
                    // does the opposite of what is on screen.
                    if (_videoView.getState() == CustomVideoView.State.PLAYING)
                        _playDelegate.pause();
                    else
                        _playDelegate.play();
                }
            } else {
                _playDelegate.play();
            }

            return handled;
        }
    };

    /**
     * The order matters here. Injection has to come before the delegates, because they capture
     * _threadUtils and _executor, and initView has to come before anything touches _videoView or
     * _videoControls.
     */
    public VideoOverlayView(final CollectionContext context, final Article article, VideoOverlayViewModel videoOverlayViewModel,
                            SignalFactory signalFactory) {
        super(context.getActivity());
        _context = context;
        _article = article;
        _videoViewModel = videoOverlayViewModel;
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // The cast assumes the view model's tracker is a VideoOverlayTracker; any other type
        // throws ClassCastException here.
        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        initView();

        if (_videoViewModel.model.contentDescriptionForAutomation != null)
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);

        // Each override calls the base first and queues the view's matching private method on the
        // UI thread only when the base returns true. play() also queues when the video is not
        // inline, so a fullscreen launch is attempted even if the base declines. release() always
        // queues.
        _playDelegate = new ContentPlayDelegate(this) {
            @Override
            public boolean play() {
                if (super.play() || !_videoViewModel.model.playInContext) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.play();
                        }
                    });
                    return true;
                }

                return false;
            }

            @Override
            public boolean pause() {
                if (super.pause()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.pause();
                        }
                    });
                    return true;
                }

                return false;
            }

            @Override
            public void release() {
                super.release();
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset() {
                if (super.reset()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.reset();
                        }
                    });
                    return true;
                }

                return false;
            }

            @Override
            public boolean changeVolume(float volume) {
                return super.changeVolume(volume);
            }
        };
        _lifecycleDelegate = new OverlayLifecycleDelegate(this,
                _context.getOverlayBindingActionService(),
                videoOverlayViewModel.model.autoStart, videoOverlayViewModel.model.autoStartDelay, context, _executor, signalFactory) {
            // Both onNear and onInView subscribe to the model, so whichever comes first starts
            // listening.
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                prepare();
            }

            public void onInView() {
                super.onInView();

                // A view is tracked only when the lifecycle state actually changed, so repeated
                // onInView calls in the same state count once.
                if (_prevState != _state) {
                    _tracker.trackView();
                }

                prepare();
            }

            public void onAutoStart() {
                _tracker.trackStart(true /* was auto? */);
                getPlayDelegate().play();
            }

            // Leaving the far range or losing focus unloads the player and unsubscribes. Unfocus
            // also resets, rewinding and hiding the video.
            public void onExitFar() {
                super.onExitFar();
                unload();
            }

            public void onUnfocus() {
                super.onUnfocus();
                _playDelegate.reset();
                unload();
            }

            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }

            // While the video is playing, this refuses new visibility blockers and returns false
            // without calling the base.
            public boolean addVisibilityBlocker(Object o) {
                return _playDelegate.getPlayState() == IPlayable.PlayState.PLAYING ? false : super.addVisibilityBlocker(o);
            }
        };

        // If the shared model already says playing, for example after returning from fullscreen,
        // playback resumes as soon as the view is built.
        if (_videoViewModel.isPlaying())
            _playDelegate.play();
    }

    private void initView() {
        // Without bounds for the current orientation it returns early, leaving _videoControls and
        // _videoContainer null.
        if (_videoViewModel.model.bounds == null) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
            return;
        }

        LayoutParams layoutParams = new LayoutParams(_videoViewModel.model.bounds.width(),
                _videoViewModel.model.bounds.height());
        this.setLayoutParams(layoutParams);

        inflate(getContext(), R.layout.view_overlay_video, this);

        _videoControls = (CustomVideoControls) findViewById(R.id.video_controls);

        // Only inline videos get a player, listeners and signal wiring. A fullscreen-only overlay
        // keeps just the controls and the container.
        if (_videoViewModel.model.playInContext) {
            _videoView = (CustomVideoView) findViewById(R.id.video_container);
            _videoView.setDataUri(_videoViewModel.model.uri);
            _videoView.addOnFinishedListener(this);
            _videoView.addOnReadyListener(this);
            _videoView.addOnErrorListener(this);
            _videoView.addOnPlayStateChangeListener(this);
            _videoView.setSize(new Dimension(_videoViewModel.model.bounds.width(), _videoViewModel.model.bounds.height()));

            _videoControls.setCustomVideoView(_videoView);
            _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
            _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);
            _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
        }

        _videoContainer = findViewById(R.id.video_container_container);
        // Both start hidden: playVideo() shows the container, and taps or the controls show the
        // controls.
        _videoContainer.setVisibility(View.INVISIBLE);
        _videoControls.setVisibility(View.INVISIBLE);
    }

    private void prepare() {
        // This is idempotent thanks to the flag, and does nothing for fullscreen-only overlays,
        // which have no inline player to keep in sync.
        if (_videoViewModel.model.playInContext && !_listeningToViewModel) {
            _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
            _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
            _listeningToViewModel = true;
        }
    }

    /**
     * This closes the inline player and undoes prepare()'s subscriptions, so handlers do not pile
     * up across near and far cycles.
     */
    public void unload() {
        if (_videoViewModel.model.playInContext) {
            _videoView.close();
            if (_listeningToViewModel) {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return 0;
    }

    private void play() {
        // Requests are dropped unless the overlay is IN_VIEW, so a play queued after the overlay
        // scrolls away does nothing.
        if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
            _tracker.trackStart(false /* was auto? */);
            if (_currentExecutionDelegate != null) {
                _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = null;
            }
            _hasPlayedSinceLastReset = true;
            // The lifecycle delegate is told about the manual start before the video starts or
            // fullscreen opens.
            _lifecycleDelegate.manuallyStart();

            if (_videoViewModel.model.playInContext) {
                playVideo();
            } else {
                launchFullScreenActivity();
            }
        }
    }

    private void launchFullScreenActivity() {
        // This picks playInFull. Inline and prepared follows the player, so PLAYING gives true and
        // PAUSED gives false. Inline but not prepared keeps the model's flag. A fullscreen-only
        // overlay always plays.
        boolean playInFull = _videoViewModel.isPlaying();

        if (_videoViewModel.model.playInContext) {
            if (_videoView.isPrepared()) {
                if (_videoView.getState() == CustomVideoView.State.PLAYING)
                    playInFull = true;
                else
                    playInFull = false;
            }

            _videoView.pause();
        } else {
            playInFull = true;
        }

        _launchingFullScreen = true;
        // Media focus is dropped and the model is updated with DispatchChange.NO, so this view's
        // own handlers are not triggered by the handoff.
        _mediaManager.setFocusContent(null, null);
        _videoViewModel.setPlaying(playInFull, _videoView, AbstractContentViewModel.DispatchChange.NO);
        // The seek time comes from the controls' seek bar, which the fullscreen activity reads
        // through the model handed to the media manager.
        _videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);

        _mediaManager.setFullscreenVideoOverlay(_videoViewModel);

        Activity activity = MainApplication.getCurrentActivity();
        Intent intent = new Intent(activity, FullscreenVideoActivity.class);
        // REORDER_TO_FRONT brings an existing FullscreenVideoActivity to the front instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        _launchingFullScreen = false;
    }

    private void playVideo() {
        _videoContainer.setVisibility(View.VISIBLE);
        // An UNPREPARED player skips tracking here; onReady records the start once it is ready.
        // PAUSED counts as a resume, and any other prepared state counts as a fresh start.
        if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
            if (_videoView.getState() == CustomVideoView.State.PAUSED)
                _tracker.trackVideoResume(_videoView.getProgress());
            else
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }
        _videoView.play();
    }

    private void pause() {
        if (_videoViewModel.model.playInContext)
            _videoView.pause();
        // The change is dispatched so other listeners learn about the pause. This view's own
        // handler ignores it because the sender is _videoView.
        _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.YES /* dispatch changed signal when changing this VM */);
    }

    private void release() {
        if (_videoViewModel.model.playInContext) {
            // A stop is tracked only if a player was prepared and this is not part of a fullscreen
            // handoff.
            if (_videoView.getState() != CustomVideoView.State.UNPREPARED && !_launchingFullScreen) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
            _videoView.unprepare();
        }
    }

    private void reset() {
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }
        _hasPlayedSinceLastReset = false;

        if (_videoViewModel.model.playInContext) {
            // A stop is tracked only if the video was actually playing, so resetting a paused or
            // idle video records nothing.
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }

            _videoView.pause();
            _videoView.seekTo(0, false);
            _videoControls.setVisibility(View.INVISIBLE);
            _videoContainer.setVisibility(View.INVISIBLE);
        }

        // The model is reset for both inline and fullscreen-only overlays, clearing its shared
        // playback state.
        _videoViewModel.reset();
    }

    @Override
    public void onFinishedPlaying() {
        if (_videoViewModel.model.playInContext) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }

        // The final progress is stored as the finish position. The toggle and seek handlers
        // compare against it to detect replay from the end.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());

        // With hideWhenFinishedPlaying the overlay resets, rewinding and hiding. Otherwise it
        // pauses on the last frame.
        if (_videoViewModel.model.hideWhenFinishedPlaying)
            _playDelegate.reset();
        else {
            _playDelegate.pause();
        }

        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public VideoOverlay getData() {
        return _videoViewModel.model;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public void onReady() {
        if (_videoViewModel.model.playInContext) {
            if (_videoView.getState() == CustomVideoView.State.READY && _videoView.isPlaying()) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
        }

        // Until the user plays after a reset, the player is moved to the model's saved position
        // once it becomes ready, for example a position set by the fullscreen player.
        if (!_hasPlayedSinceLastReset && _videoViewModel.getSeekTime() != _videoView.getProgress()) {
            _videoView.seekTo(_videoViewModel.getSeekTime(), true);
        }
    }

    @Override
    public void executeAction(OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate,
                              OnEventOverlayBinding.Type triggeringEvent) {
        if (action instanceof StartOverlayAction) {
            // Start is ignored while an inline video is already playing. Otherwise any earlier
            // pending delegate is cancelled and replaced.
            if (!_videoViewModel.model.playInContext || !_videoView.isPlaying()) {
                if (_currentExecutionDelegate != null)
                    _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = delegate;
                // Playback is posted to the view's message queue, so it runs after the current
                // event finishes.
                post(new Runnable() {
                    public void run() {
                        _playDelegate.play();
                    }
                });
            }
        } else if (action instanceof PauseOverlayAction) {
            post(new Runnable() {
                public void run() {
                    _playDelegate.pause();
                }
            });
            // Pause and stop report done() right away, before their posted work runs. Any other
            // action type is ignored and its delegate is left alone.
            delegate.done();
        } else if (action instanceof StopOverlayAction) {
            post(new Runnable() {
                public void run() {
                    _playDelegate.reset();
                }
            });
            delegate.done();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * The same listener object handles both plain gestures and double-tap callbacks.
     */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)",
                what, extra, _videoViewModel.model.id);
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }
        // The player is unloaded and rewound only if the delegate accepted the pause. Otherwise
        // the error is just logged and the pending action is cancelled.
        if (_playDelegate.pause()) {
            unload();
            _videoView.seekTo(0, false);
        }
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    @Override
    public void onPlayStateChange(CustomVideoView.OnPlayStateChangeListener.Playing playing) {
        if (_videoViewModel.model.playInContext) {
            // This forwards the player's own state changes to the delegate. A pause is tracked
            // only if the player still reports PLAYING at that moment.
            if (playing == CustomVideoView.OnPlayStateChangeListener.Playing.NO) {
                _playDelegate.pause();
                if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                    _tracker.trackVideoPause(_videoView.getProgress());
                }
            } else {
                _playDelegate.play();
                _tracker.trackVideoResume(_videoView.getProgress());
            }
        }
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        // This applies only on API level 16 with an inline video playing. When the fullscreen UI
        // flag is set, the player is invalidated after a 400 ms delay.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN &&
                _videoView != null && _videoView.isPlaying()) {
           if ((visible & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
               // Jelly bean video re-draw bug workaround.
               postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
                       _videoView.invalidate();
                   }
               }, 400);
           }
        }
    }
}
