package com.cytaza.android2.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.model.VideoOverlayViewModel;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.content.overlays.AudioPlayable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single owner of one foreground playable, one background audio track and the fullscreen video
 * overlay. It also receives noisy-audio and media-button broadcasts.
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
    /**
     * Static, so the background track is shared by every instance and outlives any one of them.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;
    
    @Inject MediaUtils _mediaUtils;
    
    private VideoOverlayViewModel _fullscreenVideoOverlay = null;
    private IPlayableContent _foregroundPlayable = null;
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;
    private CollectionFragment _fragment = null;
    
    /**
     * A single listener instance so it can be attached to and detached from successive background
     * tracks.
     */
    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new PlayStateChangedListener();
    
    private class PlayStateChangedListener implements IPlayable.OnPlayStateChangedListener
    {
        @Override
        public void onPlayStateChange(IPlayableContent content, IPlayable.PlayState playState)
        {
            // Identity check, so state changes from any other content are ignored.
            if (_backgroundAudioPlayable == content)
            {
                //inform the background audio service to update its notification
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                
                //keep the remote control client's playback state in sync
                if (_backgroundAudioRemoteControlClient != null)
                {
                    // Every state other than PLAYING is reported as paused.
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? 
                              RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    }
    
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void signalData)
        {
            // Skipped during configuration changes so playback survives a recreation. Nothing
            // happens while the fragment has no activity.
            if (_fragment.getActivity() != null && !_fragment.getActivity().isChangingConfigurations())
            {
                if (_foregroundPlayable != null)
                {
                    _foregroundPlayable.getPlayDelegate().pause();
                    _foregroundPlayable.getPlayDelegate().release();
                    // While the activity only pauses, the playable stays remembered so it can be
                    // resumed.
                    if (_fragment.getActivity().isFinishing())
                    {
                        //only forget the playable when the activity is finishing
                        _foregroundPlayable = null;
                    }
                }
            }
        }
    };
    
    /**
     * Injects itself when the application exists. Otherwise _mediaUtils stays null until injected
     * from outside.
     */
    @Inject
    public MediaPlaybackManager()
    {
        //inject only when the application is available
        if (MainApplication.getApplication() != null)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    /** sets a new overlay as the current fullscreen video overlay.
     *  the video overlay can be null, which signifies that there is no fullscreen video overlay playing.
     */
    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel fullscreenVideoOverlay)
    {
        _fullscreenVideoOverlay = fullscreenVideoOverlay;
    }

    /** gets the overlay currently playing in fullscreen mode.
     *  this method is intentionally synchronized to protect against interactions with setFullscreenVideoOverlay.
     *
     *  @return an overlay that contains fullscreen video content, or null if no fullscreen video is playing.
    */
    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay()
    {
        return _fullscreenVideoOverlay;
    }

    /**
     * Stores which content is in focus, stopping any other foreground content that was playing
     * 
     * @param foregroundPlayable the content to set as foreground
     */
    public void setFocusContent(IPlayableContent foregroundPlayable, CollectionFragment fragment)
    {
        // Identity check, so re-setting the same content neither stops it nor re-registers the
        // fragment handler.
        if (_foregroundPlayable != foregroundPlayable)
        {
            // Must run before the assignment because it clears _foregroundPlayable. Background
            // audio is stopped only when the new foreground is non-null.
            stopPlayables(foregroundPlayable != null, true);
            _foregroundPlayable = foregroundPlayable;
            if (_fragment != fragment)
            {
                // A null fragment unregisters the handler from the current fragment and clears it.
                if (_fragment != null)
                {
                    //we change signal listeners to the fragment the user is now viewing
                    _fragment.getPausedSignal().remove(_fragmentPausedHandler);
                }
                _fragment = fragment;
                if (fragment != null)
                {
                    _fragment.getPausedSignal().add(_fragmentPausedHandler);
                }
            }
        }
    }

    /**
     * We don't support multiple background audio tracks, thus only one can be set at a time
     * 
     * @param backgroundPlayable the audio to play in the background.
     * The backgroundPlayable can be null, which signifies that there is no background audio playing. 
     */
    public void setBackgroundAudioPlayable(AudioPlayable backgroundPlayable)
    {
        // The old track is always paused and released. Foreground content is stopped only when a
        // new track replaces it.
        if (_backgroundAudioPlayable != backgroundPlayable)
        {
            stopPlayables(true, backgroundPlayable != null);
            if (_backgroundAudioPlayable != null)
            {
                // The listener is detached from the old track before the reference is replaced.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }
            _backgroundAudioPlayable = backgroundPlayable;
            
            if (_backgroundAudioPlayable != null)
            {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Pushes the current state at once so the notification matches before any further
                // state change.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }
        
        //the rest registers or unregisters the RemoteControlClient
        if (_backgroundAudioPlayable != null)
        {
            //set the metadata for the lock screen so it shows the right info
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            String mrlName = _backgroundAudioPlayable.getDisplaySubtext();
            RemoteControlClient.MetadataEditor mrlMetadataEditor = _backgroundAudioRemoteControlClient
                .editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, mrlName)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mrlName) // Same as author
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mrlName) // Same as author
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration());
            mrlMetadataEditor.apply(); // apply to RemoteControlClient
            // Playback state follows the track's actual state.
            _backgroundAudioRemoteControlClient.setPlaybackState(_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING ? 
                      RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        }
        else
        {
            if (_backgroundAudioRemoteControlClient != null)
            {
                _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
                _backgroundAudioRemoteControlClient = null;
            }
        }
    }
    
    /**
     * Pauses and releases the background and/or foreground playables, if they exist
     */
    private void stopPlayables(boolean stopBackgroundAudio, boolean stopForegroundContent)
    {
        if (_backgroundAudioPlayable != null && stopBackgroundAudio)
        {
            // Each playable is paused before it is released.
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }
        
        if (_foregroundPlayable != null && stopForegroundContent)
        {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            // Only the foreground reference is cleared here. The background reference is replaced
            // by setBackgroundAudioPlayable.
            _foregroundPlayable = null;
        }
    }
    
    public IPlayableContent getFocusContent()
    {
        return _foregroundPlayable;
    }
    
    public AudioPlayable getBackgroundAudioPlayable()
    {
        return _backgroundAudioPlayable;
    }
    
    public void onFocusEntityChanged()
    {
        //we stop and reset any other playable when the focus entity changes
        if (_foregroundPlayable != null)
        {
            // Uses reset instead of pause before releasing.
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    ///whenever a new AudioPlayable is attached as the background audio, we listen for events from the
    ///lock screen for control of audio, which we respond to in this method
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Read for every action. It is dereferenced only in the media-button branch.
        KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        //when the audio output changes (e.g. headphones are disconnected), pause all media playing.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
        {
            // Only audio in the foreground is paused. Other foreground content keeps playing.
            if (_foregroundPlayable instanceof AudioPlayable)
            {
                IPlayable foregroundPlayDelegate = _foregroundPlayable.getPlayDelegate();
                AudioPlayable audioPlayable = (AudioPlayable)_foregroundPlayable;
                AudioOverlay audioOverlay = audioPlayable.getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. " + 
                         "Pausing foreground audio. %s", audioOverlay.id);
                foregroundPlayDelegate.pause();
            }

            if (_backgroundAudioPlayable != null)
            {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. " + 
                         "Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }
        }
        else if (Intent.ACTION_MEDIA_BUTTON.equals(action))
        {
            if (_backgroundAudioPlayable != null)
            {
                // Acting on ACTION_UP only makes one press trigger one service action.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                {
                    int keyCode = keyEvent.getKeyCode();
                    String serviceAction = null;
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            serviceAction = "TOGGLE_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            serviceAction = "STOP_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            serviceAction = "PLAY_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            serviceAction = "PAUSE_BACKGROUND_AUDIO";
                            break;
                        // Other key codes leave serviceAction null and are ignored.
                        default:                 
                            break;
                    }
                    if (serviceAction != null)
                    {
                        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, serviceAction);
                    }
                }
            }
        }
    }
}
