/*
 * Plays one audio overlay's sound through a MediaPlayer that is created and prepared lazily on the
 * first play. Overlay actions, completion, errors, focus loss and outside callers all go through
 * the play delegate, whose overrides register with MediaPlaybackManager and then start or stop the
 * player. Preparation is asynchronous, so a play asked for meanwhile is finished by onPrepared
 * re-entering startPlayer. While playing, a self-reposting runnable feeds one progress listener,
 * audio focus is held and a count shared by all instances keeps the noisy receiver registered.
 */
package com.cytaza.android2.content.overlays;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.PauseOverlayAction;
import com.cytaza.android2.articlemodel.ResetOverlayAction;
import com.cytaza.android2.articlemodel.StartOverlayAction;
import com.cytaza.android2.articlemodel.StopOverlayAction;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.content.IPlayableContent;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.ContentPlayDelegate;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.content.overlays.binding.IOverlayActionTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.utils.MediaUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

/**
 * The audio behind an audio overlay. It outlives its view: a recreated view re-attaches to the
 * focus or background playable. Playing registers it with MediaPlaybackManager, as focus content
 * or, with continuePlayingInBackground, as the background audio. Calls come on the UI thread.
 */
public class AudioPlayable implements IPlayableContent, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Receives the play state and the position and duration in ms; max stays 0 until the audio has
     * been prepared.
     */
    public interface ProgressListener {
        void onProgress(boolean isPlaying, int current, int max);
    }

    private static final int MIN_PROGRESS_INTERVAL_MS = 100;
    private static final int MAX_PROGRESS_INTERVAL_MS = 250;

    private final Article _article;
    private final AudioOverlay _overlay;
    private final int _frameCount;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final MediaPlaybackManager _mediaManager;
    private final CollectionFragment _fragment;
    private final IPlayable _playDelegate;

    /**
     * Created on the first play and released by the delegate's release; _prepared is true only
     * between onPrepared and that release, and guards each call needing a prepared player.
     */
    private MediaPlayer _player = null;
    private boolean _prepared = false;
    private boolean _noisyReceiverRegistered = false;
    /**
     * How many playables currently need the shared noisy receiver registered.
     */
    private static int _noisyReceiverUsers = 0;
    /**
     * Position kept while there is no prepared player, in ms.
     */
    private int _position = 0;
    private int _duration = 0;
    /**
     * Read once into a local in reportProgress, so a listener cleared by another thread cannot
     * turn null between the check and the call.
     */
    private volatile ProgressListener _progressListener = null;

    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            // Reposts only while playing; stopPlayer also removes any pending post, so pause and
            // reset end the loop.
            if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING)
                _threadUtils.postOnUiThread(this, getProgressInterval(), true);
        }
    };

    public AudioPlayable(Article article, AudioOverlay audioOverlay, int frameCount, ThreadUtils threadUtils,
                         MediaUtils mediaUtils, MediaPlaybackManager mediaManager, CollectionFragment fragment) {
        _article = article;
        _overlay = audioOverlay;
        _frameCount = frameCount;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _mediaManager = mediaManager;
        _fragment = fragment;
        _playDelegate = new ContentPlayDelegate(this) {
            @Override
            public boolean play() {
                if (!super.play())
                    return false;
                // Background audio goes to the manager's background slot; otherwise the playable
                // becomes the fragment's focus content.
                if (_overlay.continuePlayingInBackground)
                    _mediaManager.setBackgroundAudioPlayable(AudioPlayable.this);
                else
                    _mediaManager.setFocusContent(AudioPlayable.this, _fragment);
                // On the first play this only starts preparation; onPrepared then sees PLAYING and
                // calls startPlayer again.
                startPlayer();
                return true;
            }

            @Override
            public boolean pause() {
                if (!super.pause())
                    return false;
                stopPlayer();
                return true;
            }

            @Override
            public boolean reset() {
                if (!super.reset())
                    return false;
                stopPlayer();
                // Cleared after stopPlayer so a player prepared later starts from 0, and a
                // prepared one is rewound to match.
                _position = 0;
                if (_prepared)
                    _player.seekTo(0);
                reportProgress();
                return true;
            }

            @Override
            public void release() {
                // Pausing first runs stopPlayer, giving up audio focus and the noisy receiver
                // before the player is freed.
                pause();
                super.release();
                if (_player != null) {
                    // Keeps the position so a later play prepares a new player and onPrepared
                    // seeks back to it.
                    if (_prepared)
                        _position = _player.getCurrentPosition();
                    _player.release();
                    _player = null;
                    _prepared = false;
                }
            }
        };
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    public AudioOverlay getAudioOverlay() {
        return _overlay;
    }

    public Article getArticle() {
        return _article;
    }

    public String getDisplayTitle() {
        String title = _article.getTitle();
        return title != null ? title : _overlay.id;
    }

    /**
     * The application's name.
     */
    public String getDisplaySubtext() {
        Context context = MainApplication.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * In ms; 0 until the audio has been prepared once.
     */
    public long getDuration() {
        return _duration;
    }

    /**
     * The playback position in ms.
     */
    public int getProgress() {
        // Asks the player only once prepared; before that, or after release, the kept position is
        // returned.
        return _prepared ? _player.getCurrentPosition() : _position;
    }

    /**
     * The listener hears the current state at once, then regularly while playing; null removes it.
     */
    public void setProgressListener(ProgressListener listener) {
        _progressListener = listener;
        reportProgress();
    }

    /**
     * The caller reports the action done.
     */
    public void executeAction(OverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate,
                              OnEventOverlayBinding.Type triggeringEvent) {
        if (action instanceof StartOverlayAction)
            _playDelegate.play();
        else if (action instanceof PauseOverlayAction)
            _playDelegate.pause();
        else if (action instanceof StopOverlayAction || action instanceof ResetOverlayAction)
            _playDelegate.reset();
    }

    /**
     * Prepares the player when needed; onPrepared then starts it.
     */
    private void startPlayer() {
        // No player: create and prepare one. Prepared player: start it. Player still preparing: do
        // nothing and let onPrepared finish the start.
        if (_player == null) {
            _player = _mediaUtils.getMediaPlayer();
            _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _player.setOnPreparedListener(this);
            _player.setOnCompletionListener(this);
            _player.setOnErrorListener(this);
            try {
                _player.setDataSource(MainApplication.getAppContext(), _overlay.uri);
                _player.prepareAsync();
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.AUDIO, e, "Could not open audio %s", _overlay.uri);
                // Routed through onError so a failed open is reset and released the same way as a
                // playback error.
                onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        } else if (_prepared) {
            _mediaUtils.getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            setNoisyReceiverRegistered(true);
            _player.start();
            // A zero delay gives the listener an immediate report; the runnable then paces itself
            // by getProgressInterval.
            _threadUtils.postOnUiThread(_progressRunnable, 0, true);
        }
    }

    private void stopPlayer() {
        if (_prepared && _player.isPlaying())
            _player.pause();
        _threadUtils.removeUiThreadRunnable(_progressRunnable);
        _mediaUtils.getAudioManager().abandonAudioFocus(this);
        setNoisyReceiverRegistered(false);
        reportProgress();
    }

    /**
     * A manifest receiver is a new MediaPlaybackManager that does not know the focus content, so
     * the injected one is registered for AUDIO_BECOMING_NOISY while audio plays.
     */
    private void setNoisyReceiverRegistered(boolean register) {
        // The per-instance flag makes repeated calls with the same value no-ops, so the shared
        // count moves once per change; two playables playing give a count of 2 and the receiver
        // stays until both stop.
        if (register != _noisyReceiverRegistered) {
            _noisyReceiverRegistered = register;
            if (register) {
                if (_noisyReceiverUsers++ == 0)
                    MainApplication.getAppContext().registerReceiver(_mediaManager, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            } else if (--_noisyReceiverUsers == 0)
                MainApplication.getAppContext().unregisterReceiver(_mediaManager);
        }
    }

    private void reportProgress() {
        ProgressListener listener = _progressListener;
        if (listener != null)
            listener.onProgress(_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING, getProgress(), _duration);
    }

    /**
     * Soon after play starts, as the first report comes at position 0, and often enough to show
     * each artwork frame in its turn: 10 frames of a 60 s track give 250 ms, of a 1 s track 100 ms.
     */
    private long getProgressInterval() {
        // Before preparation _duration is 0, so the quotient 0 is clamped up to 100 ms; a
        // frameCount of 0 divides by 1.
        return Math.max(MIN_PROGRESS_INTERVAL_MS, Math.min(MAX_PROGRESS_INTERVAL_MS, _duration / Math.max(1, _frameCount)));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _prepared = true;
        _duration = mp.getDuration();
        // Restores the position kept by release, so a recreated player resumes where the last one
        // stopped.
        if (_position > 0)
            mp.seekTo(_position);
        // A play requested while preparing is completed here; a pause or reset during preparation
        // leaves the player idle.
        if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING)
            startPlayer();
        // Refreshes the lock-screen metadata, which now has the duration.
        if (_mediaManager.getBackgroundAudioPlayable() == this)
            _mediaManager.setBackgroundAudioPlayable(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end rewinds to 0 and stops progress rather than leaving the player at its
        // end position.
        _playDelegate.reset();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DpsLog.e(DpsLogCategory.AUDIO, "Audio error (what=%d, extra=%d) (id = %s)", what, extra, _overlay.id);
        // Reset stops progress and rewinds first, then release frees the player, so the next play
        // builds and prepares a fresh one.
        _playDelegate.reset();
        _playDelegate.release();
        return true;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Negative values are the focus losses, permanent or transient; gains are ignored, so
        // playback never resumes by itself. The pause goes through runOnUiThread to keep delegate
        // calls on the UI thread.
        if (focusChange < 0) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _playDelegate.pause();
                }
            });
        }
    }
}
