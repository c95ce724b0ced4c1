package com.cytaza.android2.content.overlays;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A MediaPlayer-backed video surface with an explicit prepare/unprepare lifecycle, so a player
 * can be released while off-screen. The video is letterboxed, centered, inside the view (or the
 * size given to setSize). All calls are made on the UI thread.
 */
public class CustomVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * UNPREPARED: no player, or one still preparing. READY: prepared and not started since.
     * PLAYING: started. PAUSED: paused, or stopped at the end.
     */
    public enum State { UNPREPARED, READY, PLAYING, PAUSED }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnProgressListener {
        void onProgress(int progressMs);
    }

    public interface OnPlayStateChangeListener {
        enum Playing { YES, NO }

        void onPlayStateChange(Playing playing);
    }

    public interface OnErrorListener {
        void onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnFinishedListener {
        void onFinishedPlaying();
    }

    private static final int PROGRESS_INTERVAL_MS = 250;

    private final SurfaceView _surfaceView;
    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal = new SignalFactory().createSignal();
    private final List<OnReadyListener> _readyListeners = new CopyOnWriteArrayList<OnReadyListener>();
    private final List<OnProgressListener> _progressListeners = new CopyOnWriteArrayList<OnProgressListener>();
    private final List<OnPlayStateChangeListener> _playStateListeners = new CopyOnWriteArrayList<OnPlayStateChangeListener>();
    private final List<OnErrorListener> _errorListeners = new CopyOnWriteArrayList<OnErrorListener>();
    private final List<OnFinishedListener> _finishedListeners = new CopyOnWriteArrayList<OnFinishedListener>();

    private Uri _uri;
    private Dimension _size;
    private MediaPlayer _player;
    private SurfaceHolder _surfaceHolder;
    private State _state = State.UNPREPARED;
    /**
     * True from play() until pause(): a play asked for while preparing starts once ready.
     * isPlaying() reports it, unlike State.PLAYING.
     */
    private boolean _playRequested;
    /**
     * Position applied when the player is (re)prepared; unprepare() keeps the last position here.
     */
    private int _seekWhenPrepared;
    private int _duration;
    private int _videoWidth;
    private int _videoHeight;

    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_state == State.PLAYING) {
                dispatchProgress();
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _surfaceView = new SurfaceView(context);
        _surfaceView.getHolder().addCallback(this);
        addView(_surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setDataUri(Uri uri) {
        _uri = uri;
    }

    public void setSize(Dimension size) {
        _size = size;
        requestLayout();
    }

    public Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    /**
     * Creates the player and prepares it asynchronously; onReady listeners hear when it is done.
     */
    public void prepare() {
        if (_player != null)
            return;
        _creatingMediaPlayerSignal.dispatch(this);
        _player = new MediaPlayer();
        _player.setOnPreparedListener(this);
        _player.setOnCompletionListener(this);
        _player.setOnErrorListener(this);
        _player.setOnVideoSizeChangedListener(this);
        try {
            _player.setDataSource(getContext(), _uri);
            if (_surfaceHolder != null)
                _player.setDisplay(_surfaceHolder);
            _player.prepareAsync();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.VIDEO, e, "Could not open video %s", _uri);
            onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Releases the player, keeping the position for the next prepare().
     */
    public void unprepare() {
        if (_player == null)
            return;
        pause();
        if (_state != State.UNPREPARED)
            _seekWhenPrepared = _player.getCurrentPosition();
        releasePlayer();
    }

    /**
     * Releases the player and forgets the position.
     */
    public void close() {
        unprepare();
        _seekWhenPrepared = 0;
    }

    public boolean isPrepared() {
        return _state != State.UNPREPARED;
    }

    public State getState() {
        return _state;
    }

    /**
     * Also true for a play requested before the player is ready.
     */
    public boolean isPlaying() {
        return _playRequested;
    }

    /**
     * Starts playback, preparing the player first when needed.
     */
    public void play() {
        if (_playRequested)
            return;
        _playRequested = true;
        if (_player == null)
            prepare();
        else if (_state != State.UNPREPARED)
            start();
    }

    public void pause() {
        if (!_playRequested)
            return;
        _playRequested = false;
        if (_state != State.PLAYING)
            return;
        _player.pause();
        removeCallbacks(_progressRunnable);
        // Listeners still see State.PLAYING while they handle the change.
        dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        if (!_playRequested)
            _state = State.PAUSED;
    }

    /**
     * @param whenPrepared if the player is not prepared, whether the position is applied once it
     *                     is; otherwise the next preparation starts at 0.
     */
    public void seekTo(int ms, boolean whenPrepared) {
        _seekWhenPrepared = whenPrepared ? ms : 0;
        if (_state != State.UNPREPARED)
            _player.seekTo(ms);
    }

    public int getDuration() {
        return _duration;
    }

    public int getProgress() {
        return _state != State.UNPREPARED ? _player.getCurrentPosition() : _seekWhenPrepared;
    }

    public void addOnReadyListener(OnReadyListener listener) {
        _readyListeners.add(listener);
    }

    public void removeOnReadyListener(OnReadyListener listener) {
        _readyListeners.remove(listener);
    }

    public void addOnProgressListener(OnProgressListener listener) {
        _progressListeners.add(listener);
    }

    public void removeOnProgressListener(OnProgressListener listener) {
        _progressListeners.remove(listener);
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateListeners.add(listener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateListeners.remove(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        _errorListeners.add(listener);
    }

    public void addOnFinishedListener(OnFinishedListener listener) {
        _finishedListeners.add(listener);
    }

    private void start() {
        _player.start();
        _state = State.PLAYING;
        removeCallbacks(_progressRunnable);
        post(_progressRunnable);
        dispatchPlayState(OnPlayStateChangeListener.Playing.YES);
    }

    private void releasePlayer() {
        removeCallbacks(_progressRunnable);
        _player.release();
        _player = null;
        _state = State.UNPREPARED;
    }

    private void dispatchPlayState(OnPlayStateChangeListener.Playing playing) {
        for (OnPlayStateChangeListener listener : _playStateListeners)
            listener.onPlayStateChange(playing);
    }

    private void dispatchProgress() {
        int progress = getProgress();
        for (OnProgressListener listener : _progressListeners)
            listener.onProgress(progress);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != _player)
            return;
        _state = State.READY;
        _duration = mp.getDuration();
        if (_seekWhenPrepared > 0)
            mp.seekTo(_seekWhenPrepared);
        for (OnReadyListener listener : _readyListeners)
            listener.onReady();
        // A listener may have started, paused or released the player meanwhile.
        if (_playRequested && _state == State.READY)
            start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(_progressRunnable);
        dispatchProgress();
        _playRequested = false;
        _state = State.PAUSED;
        dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        for (OnFinishedListener listener : _finishedListeners)
            listener.onFinishedPlaying();
    }

    /**
     * The player is released before the listeners hear of the error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != _player)
            return true;
        boolean wasPlaying = _state == State.PLAYING;
        _playRequested = false;
        releasePlayer();
        for (OnErrorListener listener : _errorListeners)
            listener.onError(mp, what, extra);
        if (wasPlaying)
            dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        _videoWidth = width;
        _videoHeight = height;
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _surfaceHolder = holder;
        if (_player != null)
            _player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _surfaceHolder = null;
        if (_player != null)
            _player.setDisplay(null);
    }

    /**
     * The view takes the setSize box (or what its parent offers); the surface is the largest
     * rectangle of the video's aspect ratio inside it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = _size != null && _size.isValid() ? _size.width : MeasureSpec.getSize(widthMeasureSpec);
        int height = _size != null && _size.isValid() ? _size.height : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        if (_videoWidth > 0 && _videoHeight > 0) {
            float scale = Math.min((float) width / _videoWidth, (float) height / _videoHeight);
            width = Math.round(_videoWidth * scale);
            height = Math.round(_videoHeight * scale);
        }
        _surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
