/*
 * Draws an audio overlay as a bitmap picked from its play or pause asset lists according to
 * playback progress, and plays or pauses that audio on taps, auto-start and bound actions.
 * Playback runs through an AudioPlayable that is reused from the media manager when it already
 * holds this article's overlay, and is created here otherwise. The lifecycle delegate turns
 * progress updates on while the view is near or in view, and off when it is far or outside. While
 * updates are on, a progress callback picks an asset and a background runnable decodes it into the
 * next slot. onDraw then promotes that slot to current, and all of these slots are guarded by
 * _swapLock.
 */
package com.cytaza.android2.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.IPlayableContent;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.content.overlays.binding.IOverlayActionTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.MediaUtils;
import com.cytaza.android2.utils.UiUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.List;

public class AudioOverlayView extends View implements HasOnDoubleTapListener, HasOnGestureListener, IOverlayView, IOverlayActionTarget {
    /**
     * The one listener object serves as both the gesture listener and the double-tap listener.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;
    private final OverlayLifecycleDelegate _lifecycle;

    /**
     * Reused as the destination rectangle on every draw, so onDraw allocates no rectangle.
     */
    private final Rect _canvasRect;
    private final CollectionContext _context;
    private final Article _article;
    private final ThreadUtils _threadUtils;
    private final com.cytaza.android2.image.BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;
    private final List<Asset> _pauseAssets;
    private final List<Asset> _playAssets;
    /**
     * Reported only for the IN_VIEW and NEAR states.
     */
    private final int _memoryEstimate;

    /**
     * True from the point the view is near or in view until it goes far, outside or exits far. The
     * decode runnable and onDraw check it before they publish or draw a bitmap.
     */
    private boolean _progressUpdatesEnabled;
    private final AudioOverlay _overlay;
    /**
     * Decoded frames, each carrying its bitmap in inBitmap. Current is the frame drawn, next waits
     * for onDraw to promote it, and swap holds the previously drawn options. The next decode
     * receives the swap options.
     */
    private BitmapFactory.Options _currentOptions = null;
    private Asset _currentAsset = null;
    private BitmapFactory.Options _nextOptions = null;
    private Asset _nextAsset = null;
    private BitmapFactory.Options _swapOptions = null;
    /**
     * Guards the asset and options slots and the pending progress update. Both the background
     * decode and the UI thread use them.
     */
    private final Object _swapLock = new Object();

    /**
     * Holds the latest progress that arrived while a decode was outstanding. onDraw replays it
     * once the new frame is in place.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;

    private AudioPlayable _audioPlayable = null;

    public AudioOverlayView(CollectionContext context, Article article, AudioOverlay overlay, BackgroundExecutor executor, ThreadUtils threadUtils, MediaUtils mediaUtils,
                            MediaPlaybackManager mediaManager, com.cytaza.android2.image.BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(context.getActivity());
        _canvasRect = new Rect();
        _progressUpdatesEnabled = false;

        _context = context;
        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
        setContentDescription(_overlay.contentDescriptionForAutomation);
        _playAssets = _overlay.playAssets;
        _pauseAssets = _overlay.pauseAssets;

        if (_pauseAssets != null && !_pauseAssets.isEmpty()) {
            Dimension size = _pauseAssets.get(0).size;
            // Room for at most two bitmaps, sized from the first pause asset. For example, five
            // pause assets of 100x100 give 2 times the estimate for 100x100, while a single asset
            // gives 1 times that estimate. A missing size gives 0.
            _memoryEstimate = size == null ? 0 : (Math.min(_pauseAssets.size(), 2) * bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height));
        } else {
            _memoryEstimate = 0;
        }
        // Reuses an existing playable only when both the article id and the overlay id match. The
        // view then reflects playback already under way instead of starting a new one.
        if (_overlay.continuePlayingInBackground) {
            AudioPlayable backgroundPlayable = mediaManager.getBackgroundAudioPlayable();
            if (backgroundPlayable != null && backgroundPlayable.getArticle().getId().equals(_article.getId()) && backgroundPlayable.getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = backgroundPlayable;
            }
        } else {
            IPlayableContent playableContent = mediaManager.getFocusContent();
            if (playableContent instanceof AudioPlayable
                    && ((AudioPlayable) playableContent).getArticle().getId().equals(_article.getId())
                    && ((AudioPlayable) playableContent).getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = (AudioPlayable) playableContent;
            }
        }
        if (_audioPlayable == null) {
            // The pause asset count is passed as 0 when there is no pause list.
            _audioPlayable = new AudioPlayable(_article, _overlay, _pauseAssets == null ? 0 :_pauseAssets.size(), threadUtils, mediaUtils, mediaManager, _context.getFragment());
        }
        // This lifecycle subclass ties progress updates to visibility. In view and near turn
        // updates on, while far, outside and exit far turn them off.
        _lifecycle = new OverlayLifecycleDelegate(this,
                context.getOverlayBindingActionService(),
                _overlay.autoStart,
                _overlay.autoStartDelay,
                _context,
                executor,
                signalFactory) {

            @Override
            public void onInView() {
                super.onInView();
                enableProgressUpdates(true);
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                enableProgressUpdates(true);
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                enableProgressUpdates(false);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                enableProgressUpdates(false);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                enableProgressUpdates(false);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Background audio is left running when focus leaves. Otherwise playback is reset
                // and released.
                if (!_overlay.continuePlayingInBackground) {
                    _audioPlayable.getPlayDelegate().reset();
                    _audioPlayable.getPlayDelegate().release();
                }
            }

            @Override
            public void onAutoStart() {
                super.onAutoStart();
                // Starts only when no progress has been made yet, so content already playing or
                // played is not restarted. play is always invoked on the UI thread, and is posted
                // there if this runs on another thread.
                if (_audioPlayable.getProgress() <= 0) {
                    if (!_threadUtils.isMainThread()) {
                        _threadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _audioPlayable.getPlayDelegate().play();
                            }
                        }, 0l, false);
                    } else {
                        _audioPlayable.getPlayDelegate().play();
                    }
                }
            }

            @Override
            public ReadyState getReadyState() {
                return ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object stateObject) {
                // While audio plays, no blocker is added and false is returned, so disabling
                // progress updates during playback adds none.
                if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
                    return false;
                }
                return super.addVisibilityBlocker(stateObject);
            }
        };

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the touch only when the overlay is IN_VIEW.
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Taps outside IN_VIEW are ignored and return false. A handled tap first marks the
                // lifecycle as manually started.
                if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    _lifecycle.manuallyStart();
                    IPlayable playDelegate = _audioPlayable.getPlayDelegate();
                    switch (playDelegate.getPlayState()) {
                        // RESET and PAUSED both start playback, and PLAYING pauses it. Any other
                        // state throws.
                        case RESET:
                        case PAUSED:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
                            playDelegate.play();
                            break;

                        case PLAYING:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
                            playDelegate.pause();
                            break;
                        default:
                            throw new IllegalStateException("Unhandled play state: " + playDelegate.getPlayState());
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Guarded by _progressUpdatesEnabled, so repeated calls with the same value do nothing.
     */
    private void enableProgressUpdates(boolean enable) {
        if (enable) {
            if (!_progressUpdatesEnabled) {
                _progressUpdatesEnabled = true;
                // Removing the blocker is the counterpart of the addVisibilityBlocker call made
                // when updates are disabled.
                _lifecycle.removeVisibilityBlocker(this);

                // The progress listener is registered only when some asset exists to show. With
                // both lists empty or null, nothing is drawn.
                if ((_playAssets != null && _playAssets.size() > 0) ||
                        (_pauseAssets != null && _pauseAssets.size() > 0)) {
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        } else {
            if (_progressUpdatesEnabled) {
                _progressUpdatesEnabled = false;
                _lifecycle.addVisibilityBlocker(this);

                // Unregistering first stops new progress callbacks from queuing decodes while the
                // slots are being cleared.
                _audioPlayable.setProgressListener(null);

                // All three bitmaps are recycled and the slots are emptied under the lock.
                // Clearing _nextAsset makes a decode that has not yet read it return early.
                synchronized (_swapLock) {
                    _nextAsset = null;
                    if (_nextOptions != null && _nextOptions.inBitmap != null) {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }
                    _nextOptions = null;

                    _currentAsset = null;
                    if (_currentOptions != null && _currentOptions.inBitmap != null) {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }
                    _currentOptions = null;

                    if (_swapOptions != null && _swapOptions.inBitmap != null) {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Do not allow layer type changes.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        switch (lifecycleState) {
            case IN_VIEW:
            case NEAR:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate, final OnEventOverlayBinding.Type triggeringEvent) {
        // Always runs on the UI thread. delegate.done is called after the playable has handled the
        // action.
        _threadUtils.postOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        _audioPlayable.executeAction(action, delegate, triggeringEvent);
                        delegate.done();
                    }
                }, 0, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // If a decoded frame is waiting, it becomes current, and the old current options move to
        // swap for the next decode to receive. Otherwise the current bitmap is redrawn.
        synchronized (_swapLock) {
            Bitmap bitmap = null;
            if (_nextOptions != null) {
                bitmap = _nextOptions.inBitmap;
                _swapOptions = _currentOptions;
                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;
                _nextOptions = null;
                _nextAsset = null;
                if (_pendingProgressUpdate != null) {
                    // Replaying the progress that arrived during the decode may pick a newer asset
                    // and queue another decode.
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying, _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
                }
            } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
                bitmap = _currentOptions.inBitmap;
            }
            if (bitmap != null) {
                // Nothing is drawn once updates are off, even if a bitmap is still held.
                if (_progressUpdatesEnabled) {
                    // Fits the bitmap inside the view, keeps its aspect ratio and centres it. For
                    // example, a 300x200 view with a 100x100 bitmap gives ratios 3 and 2, so the
                    // scale is 2. The drawn size is then 200x200, and the rectangle is 50,0 to
                    // 250,200.
                    float wRatio = (float) getMeasuredWidth() / bitmap.getWidth();
                    float hRatio = (float) getMeasuredHeight() / bitmap.getHeight();

                    float scale = Math.min(wRatio, hRatio);

                    int newWidth = Math.round(bitmap.getWidth() * scale);
                    int newHeight = Math.round(bitmap.getHeight() * scale);

                    int left = Math.round((getMeasuredWidth() - newWidth) / 2);
                    int right = left + newWidth;
                    int top = Math.round((getMeasuredHeight() - newHeight) / 2);
                    int bottom = top + newHeight;

                    _canvasRect.set(left, top, right, bottom);
                    canvas.drawBitmap(bitmap, null, _canvasRect, null);
                }
            }
        }
    }

    private final AudioPlayable.ProgressListener _progressListener =new AudioPlayable.ProgressListener() {
        @Override
        public void onProgress(final boolean isPlaying, final int currentProgress, final int maxProgress) {
            synchronized (_swapLock) {
                // While a decode is outstanding, only the latest values are kept, and each call
                // overwrites the previous one.
                if (_nextAsset != null || _nextOptions != null) {
                    if (_pendingProgressUpdate == null) {
                        _pendingProgressUpdate = new PendingProgressUpdate();
                    }
                    _pendingProgressUpdate.isPlaying = isPlaying;
                    _pendingProgressUpdate.currentProgress = currentProgress;
                    _pendingProgressUpdate.maxProgress = maxProgress;
                } else {
                    _pendingProgressUpdate = null;
                    // Pause assets are used while playing with nonzero progress, and play assets
                    // otherwise.
                    List<Asset> assets = isPlaying && currentProgress != 0 ? _pauseAssets : _playAssets;
                    if (assets != null && !assets.isEmpty()) {
                        // Maps progress to a proportional index, clamped to the list. With 10
                        // assets, 45/100 gives index 4 and 100/100 gives 10, which is clamped to
                        // 9. A maxProgress of zero or less gives index 0.
                        float percentage = maxProgress <= 0 ? 0 : (float) currentProgress / maxProgress;
                        int index = (int) (assets.size() * percentage);
                        index = Math.max(0, Math.min(index, assets.size() - 1));
                        Asset newAsset = assets.get(index);
                        // An asset that is already current or next queues no new decode.
                        if (newAsset != null && newAsset != _nextAsset && newAsset != _currentAsset) {
                            _nextAsset = newAsset;
                            _executor.execute(_decodeRunnable);
                            DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s", isPlaying, currentProgress, maxProgress, _nextAsset.uri);
                        }
                    }
                }
            }
        }
    };

    /**
     * Mutable holder that is reused for the most recent deferred progress values.
     */
    private class PendingProgressUpdate {
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }

    private final Runnable _decodeRunnable = new Runnable() {
        // A synchronized run makes decodes on this runnable execute one at a time. _swapLock is
        // held only while reading and publishing slots, not during the decode itself.
        public synchronized void run() {
            final Asset asset;
            final BitmapFactory.Options swapOptions;
            synchronized (_swapLock) {
                asset = _nextAsset;
                if (asset == null) {
                    return;
                }
                // Claims the swap options by clearing the field, so no other path can recycle or
                // hand out the same bitmap.
                swapOptions = _swapOptions;
                _swapOptions = null;
            }

            // Decodes outside the lock, so drawing and progress callbacks are not held up by the
            // decode.
            final BitmapFactory.Options newOptions = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(), asset, swapOptions);

            synchronized (_swapLock) {
                // If updates were turned off during the decode, the result is recycled instead of
                // being published. Otherwise it becomes the next frame and a redraw is requested.
                if (_progressUpdatesEnabled) {
                    _nextOptions = newOptions;
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                } else if (newOptions.inBitmap != null) {
                    newOptions.inBitmap.recycle();
                }
            }
        }
    };
}
