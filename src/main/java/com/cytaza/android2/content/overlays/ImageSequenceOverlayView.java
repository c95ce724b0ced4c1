/*
 * Plays a list of frame images on a plain View, with the frame index moved on the UI thread and
 * the bitmaps decoded by one background decoder. showFrame records the wanted index and queues the
 * decoder; the decoder leaves its result in _next and posts an invalidate; onDraw swaps that
 * result in and queues another decode when the wanted frame moved on meanwhile. The lifecycle
 * delegate loads the frames in view or near and unloads them farther out. Taps, swipes, binding
 * actions and auto start all change frames through showFrame and playback through play and stop.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.PauseOverlayAction;
import com.cytaza.android2.articlemodel.ResetOverlayAction;
import com.cytaza.android2.articlemodel.StartOverlayAction;
import com.cytaza.android2.articlemodel.StopOverlayAction;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.content.overlays.binding.IOverlayActionTarget;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.UiUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * A frame animation over the overlay's images, played at its frame rate (after an optional delay
 * when it starts itself), for a number of loops or for ever, stopping on the last frame if asked.
 * A tap starts or stops it and a swipe scrubs through the frames. Frames are decoded off the UI
 * thread into two reused bitmaps, held only while the overlay is in view or near.
 */
@SuppressLint("ViewConstructor")
public class ImageSequenceOverlayView extends View implements IOverlayView, IOverlayActionTarget, HasOnGestureListener, HasOnDoubleTapListener {

    /**
     * Filled in by the application graph at the start of the constructor, before the lifecycle
     * delegate that is handed _executor and _signalFactory is built.
     */
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject com.cytaza.android2.image.BitmapFactory _bitmapFactory;

    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    /**
     * The overlay's assets in play order, reversed when reverseImageOrder is set; empty, never
     * null, when the overlay has no assets.
     */
    private final List<Asset> _frames;
    private final OverlayLifecycleDelegate _lifecycle;
    private final int _memoryEstimate;
    private final Rect _drawRect = new Rect();
    private final Object _lock = new Object();
    /** The frame shown, the one decoded next, and a bitmap free for reuse; guarded by _lock. */
    private BitmapFactory.Options _shown = null;
    private BitmapFactory.Options _next = null;
    private BitmapFactory.Options _spare = null;
    /**
     * Index of the frame last decoded, kept after onDraw swaps it in, so a request for the frame
     * already decoded is skipped; -1 when nothing is decoded.
     */
    private int _nextIndex = -1;
    private boolean _loaded = false;
    /** The frame asked for (decoded when the decoder gets to it), and the playback state. */
    private volatile int _frame = 0;
    private boolean _playing = false;
    /**
     * Passes completed since play(); only counted and compared when autoPlayStopAtLast is off and
     * loopCount is positive.
     */
    private int _loops = 0;
    /**
     * Horizontal scroll summed since the last finger down, in pixels, less the steps already
     * turned into frames.
     */
    private int _swipe = 0;

    /**
     * Runs on the UI thread once per frame interval and reposts itself. With loopCount 2 and three
     * frames it shows 0, 1, 2, wraps at 2 with _loops 1, and at 2 again reaches _loops 2 and stops
     * on the last frame.
     */
    private final Runnable _playRunnable = new Runnable() {
        @Override
        public void run() {
            // This check also ends the chain when the flag was cleared without removing the post,
            // as doScroll does.
            if (!_playing) {
                return;
            }
            if (_frame < _frames.size() - 1) {
                showFrame(_frame + 1);
            } else if (_overlay.autoPlayStopAtLast || (_overlay.loopCount > 0 && ++_loops >= _overlay.loopCount)) {
                _playing = false;
                return;
            } else {
                showFrame(0);
            }
            _threadUtils.postOnUiThread(this, frameMs(), false);
        }
    };

    /**
     * run is synchronized on the runnable, so several queued executions decode one at a time, each
     * decoding the frame wanted when it starts.
     */
    private final Runnable _decodeRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            final int index;
            final BitmapFactory.Options reuse;
            synchronized (_lock) {
                index = _frame;
                // Skips when unloaded, when a decoded frame still waits for onDraw (which queues
                // the next decode itself), or when the wanted frame is already decoded, as with
                // showFrame(3) twice.
                if (!_loaded || _next != null || index == _nextIndex) {
                    return;
                }
                // The spare leaves its slot so the decoder alone holds it while working outside
                // the lock.
                reuse = _spare;
                _spare = null;
            }
            // Decoding runs outside the lock so onDraw is never held up by it.
            final BitmapFactory.Options decoded = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(), _frames.get(index), reuse);
            synchronized (_lock) {
                // setLoaded(false) may have run during the decode and recycled the other bitmaps;
                // the new one is then recycled too instead of kept.
                if (_loaded) {
                    _next = decoded;
                    _nextIndex = index;
                } else if (decoded.inBitmap != null) {
                    decoded.inBitmap.recycle();
                }
            }
            // onDraw on the UI thread then swaps the new frame in.
            UiUtils.postInvalidateWithCompatibility(ImageSequenceOverlayView.this);
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _swipe = 0;
            // Claims the gesture only in view and when a tap or swipe does something.
            return _lifecycle.getLifecycleState() == LifecycleState.IN_VIEW && (_overlay.tapEnabled || _overlay.swipeEnabled);
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            // Takes only mostly horizontal moves and reports just the x part as consumed.
            if (!_overlay.swipeEnabled || Math.abs(delta.x) < Math.abs(delta.y)) {
                return null;
            }
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(delta.x, delta.y);
            descriptor.consumed.set(delta.x, 0);
            return descriptor;
        }

        /** Each step of a frame's share of the width moves one frame, finger left going forward. */
        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            _playing = false;
            _swipe += scroll.x;
            // Pixels per frame: the width over the frame count, at least 8. With a 600 px width
            // and 30 frames, a 45 px summed scroll moves two frames and keeps 5 px.
            final int step = Math.max(8, getWidth() / Math.max(1, _frames.size()));
            while (!_frames.isEmpty() && Math.abs(_swipe) >= step) {
                final int direction = _swipe > 0 ? 1 : -1;
                _swipe -= direction * step;
                int frame = _frame + direction;
                // A circular overlay wraps, so one step back from frame 0 of 30 gives (-1 + 30) %
                // 30 = 29; otherwise the clamp below holds the first or last frame while the swipe
                // is still used up.
                if (_overlay.circularViewEnabled) {
                    frame = (frame + _frames.size()) % _frames.size();
                }
                showFrame(Math.max(0, Math.min(_frames.size() - 1, frame)));
            }
            return scroll;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!_overlay.tapEnabled) {
                return false;
            }
            // The delegate hears of the manual start before playback toggles.
            _lifecycle.manuallyStart();
            if (_playing) {
                stop();
            } else {
                play();
            }
            return true;
        }
    };

    public ImageSequenceOverlayView(CollectionContext context, Article article, ImageSequenceOverlay overlay, BitmapUtils bitmapUtils) {
        super(context.getActivity());
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;
        // Copies the asset list, so the reversal below leaves the overlay's own list untouched.
        _frames = overlay.assets == null ? new ArrayList<Asset>() : new ArrayList<Asset>(overlay.assets);
        if (overlay.reverseImageOrder) {
            Collections.reverse(_frames);
        }
        final Dimension size = _frames.isEmpty() ? null : _frames.get(0).size;
        // Counts two bitmaps of the first frame's size, the shown one and the one decoded into
        // reuse; 0 when there are no frames or the first has no size.
        _memoryEstimate = size == null ? 0 : 2 * bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height);
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // In view and near keep the frames decoded; far, outside and exit-far free them. Unfocus
        // and auto start run stop and play through runOnUiThread, the thread the play chain runs
        // on.
        _lifecycle = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), overlay.autoStart,
                overlay.autoStartDelay, context, _executor, _signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                setLoaded(true);
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                setLoaded(true);
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                setLoaded(false);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                setLoaded(false);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                setLoaded(false);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                });
            }

            @Override
            public void onAutoStart() {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                });
            }
        };
    }

    /**
     * 24 fps gives round(41.67) = 42 ms; a rate of 0 or below counts as 0.1 fps, 10000 ms, and
     * anything above 100 fps is held at 10 ms.
     */
    private int frameMs() {
        return Math.max(10, Math.round(1000f / Math.max(0.1f, _overlay.framesPerSecond)));
    }

    /**
     * Needs two or more frames and does nothing while already playing; a run that ended on the
     * last frame restarts from frame 0.
     */
    private void play() {
        if (_frames.size() > 1 && !_playing) {
            _playing = true;
            _loops = 0;
            if (_frame == _frames.size() - 1) {
                showFrame(0);
            }
            _threadUtils.postOnUiThread(_playRunnable, frameMs(), true);
        }
    }

    private void stop() {
        _playing = false;
        _threadUtils.removeUiThreadRunnable(_playRunnable);
    }

    /**
     * Only records the wanted index; the decoder reads the latest value, so quick calls in a row
     * can skip the frames in between.
     */
    private void showFrame(int index) {
        _frame = index;
        _executor.execute(_decodeRunnable);
    }

    /** Loading decodes the frame asked for; unloading stops playback and frees the bitmaps. */
    private void setLoaded(boolean loaded) {
        synchronized (_lock) {
            // Repeated calls with the same value do nothing, so the several far-side callbacks
            // unload only once.
            if (_loaded == loaded) {
                return;
            }
            _loaded = loaded;
            if (!loaded) {
                // All three slots are recycled and _nextIndex reset, so the next load decodes the
                // wanted frame afresh.
                for (BitmapFactory.Options options : new BitmapFactory.Options[] { _shown, _next, _spare }) {
                    if (options != null && options.inBitmap != null) {
                        options.inBitmap.recycle();
                    }
                }
                _shown = _next = _spare = null;
                _nextIndex = -1;
            }
        }
        if (loaded) {
            if (!_frames.isEmpty()) {
                // Reloading resumes at the frame last asked for, not at frame 0.
                showFrame(_frame);
            }
        } else {
            // Stop and redraw go to the UI thread; the ready state falls to NONE because no frame
            // is decoded.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stop();
                    _lifecycle.setReadyState(IContentLifecycle.ReadyState.NONE);
                    invalidate();
                }
            });
        }
    }

    /** Shows a newly decoded frame and frees the one it replaces for the next decode. */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = null;
        boolean decodeMore = false;
        synchronized (_lock) {
            if (_next != null) {
                _spare = _shown;
                _shown = _next;
                _next = null;
                // True when the wanted frame moved on while this one decoded, as in fast playback
                // or scrubbing; the decode is queued after the lock is released.
                decodeMore = _nextIndex != _frame;
            }
            if (_shown != null && _shown.inBitmap != null) {
                bitmap = _shown.inBitmap;
                // Fits the frame into the view keeping its shape, centered.
                final float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
                final int width = Math.round(bitmap.getWidth() * scale);
                final int height = Math.round(bitmap.getHeight() * scale);
                // A 200x100 frame in a 400x400 view scales by min(2, 4) = 2 to 400x200 and lands
                // at (0, 100, 400, 300).
                _drawRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
                canvas.drawBitmap(bitmap, null, _drawRect, null);
            }
        }
        if (bitmap != null) {
            // FULL is reported on each draw that has a frame; before the first decoded frame
            // nothing is reported.
            _lifecycle.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
        if (decodeMore) {
            _executor.execute(_decodeRunnable);
        }
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType) {
        // Every action reports done at once; Reset also needs at least one frame to show frame 0,
        // and other action types only report done.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action instanceof StartOverlayAction) {
                    play();
                } else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction) {
                    stop();
                } else if (action instanceof ResetOverlayAction) {
                    stop();
                    if (!_frames.isEmpty()) {
                        showFrame(0);
                    }
                }
                executionDelegate.done();
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestures;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        // The same listener object serves both gestures and double taps.
        return _gestures;
    }

    @Override
    public int getMemoryEstimate(LifecycleState lifecycleState) {
        // Counts memory only in the states where the delegate keeps the frames loaded.
        return lifecycleState == LifecycleState.IN_VIEW || lifecycleState == LifecycleState.NEAR ? _memoryEstimate : 0;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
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
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
