/*
 * Wraps the system AudioManager, fetched once from the application context, for media playback
 * plumbing. It registers a media-button receiver and builds and registers a RemoteControlClient.
 * It hands out a new MediaPlayer on each request and starts the background audio service for a
 * playable. registerRemoteControlClient first registers the receiver as the media-button target,
 * then points the client's PendingIntent at that same receiver class. The client it returns is the
 * object to pass back to unregisterRemoteControlClient.
 */
package com.cytaza.android2.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.content.overlays.AudioPlayable;
import com.cytaza.android2.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {

    private final AudioManager _audioManager;

    @Inject
    public MediaUtils() {
        Context context = MainApplication.getAppContext();
        _audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
    }


    public void registerMediaButtonEventReceiver(BroadcastReceiver mediaButtonReceiver) {
        // The component names the receiver's runtime class inside the app's own package, so only
        // the receiver's class is used, not the instance passed in.
        ComponentName maggieComponent = new ComponentName(MainApplication.getAppContext().getPackageName(),
                mediaButtonReceiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(maggieComponent);
    }

    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver broadcastReceiver) {
        registerMediaButtonEventReceiver(broadcastReceiver);

        ComponentName maggieComponent = new ComponentName(MainApplication.getAppContext().getPackageName(),
                broadcastReceiver.getClass().getName());

        // build the PendingIntent for the remote control client
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(maggieComponent);
        // Request code 0 and flags 0; the explicit component makes the broadcast go to that one
        // receiver class.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, mediaButtonIntent, 0);
        // create and register the remote control client
        RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        _audioManager.registerRemoteControlClient(remoteControlClient);

        // Flags for the media transport control that this client supports,
        // combined as bit-flags for setTransportControlFlags(int)
        remoteControlClient.setTransportControlFlags(52);

        // The caller keeps this reference and passes it to unregisterRemoteControlClient to detach
        // it.
        return remoteControlClient;
    }

    public void unregisterRemoteControlClient(RemoteControlClient remoteControlClient) {
        _audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    public AudioManager getAudioManager()
    {
        return _audioManager;
    }

    public MediaPlayer getMediaPlayer() {
        // Each call creates a separate player that the caller owns and must release.
        return new MediaPlayer();
    }

    public void startBackgroundAudioService(AudioPlayable playable, String actionString) {

        Intent intent = new Intent(actionString);
        // The service receives the playable only as a string extra under "playable_uri"; the
        // action string is passed through unchanged as the intent action.
        intent.putExtra("playable_uri", String.valueOf(playable.getAudioOverlay().uri));

        // An explicit class name targets the background audio service directly rather than
        // resolving the action.
        intent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);

        MainApplication.getAppContext().startService(intent);
    }
}
