/*
 * Runs as a started service that weighs every request against MediaPlaybackManager's current
 * background playable. Matching requests are applied to that playable's play delegate; then the
 * service either stays in the foreground with a notification rebuilt from the playable's current
 * state, or stops. The notification's buttons send intents back to this same service, each
 * carrying the track uri, so a button left over from an earlier track cannot control a newer one.
 */
package com.cytaza.android2.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.IPlayable;

import javax.inject.Inject;

/**
 * Keeps the ongoing notification that controls MediaPlaybackManager's background audio, and
 * applies the play, pause, toggle and stop requests of the notification and the media buttons.
 * It stops itself when there is no background audio or it has stopped.
 */
public class BackgroundAudioService extends Service {

    /**
     * Together these form the explicit component of the button intents, so they reach this
     * service.
     */
    public static final String PACKAGE_NAME = "com.cytaza.android2";
    public static final String CLASS_NAME = BackgroundAudioService.class.getName();

    private static final String EXTRA_PLAYABLE_URI = "playable_uri";
    private static final String ACTION_TOGGLE = "TOGGLE_BACKGROUND_AUDIO";
    private static final String ACTION_PLAY = "PLAY_BACKGROUND_AUDIO";
    private static final String ACTION_PAUSE = "PAUSE_BACKGROUND_AUDIO";
    private static final String ACTION_STOP = "STOP_BACKGROUND_AUDIO";
    /**
     * One fixed id, so each startForeground replaces the previous notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 40084;

    @Inject MediaPlaybackManager _mediaManager;
    @Inject OverlayFactory _overlayFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fields are injected here, before any onStartCommand uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * A request names its track by uri; one for a track that is no longer the background audio
     * only refreshes the notification. UPDATE_BACKGROUND_AUDIO_NOTIFICATION does nothing else.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioPlayable playable = _mediaManager.getBackgroundAudioPlayable();
        // A null intent or a uri that does not match skips the action but still reaches the
        // notification update below.
        if (playable != null && intent != null
                && String.valueOf(playable.getAudioOverlay().uri).equals(intent.getStringExtra(EXTRA_PLAYABLE_URI))) {
            IPlayable delegate = playable.getPlayDelegate();
            String action = intent.getAction();
            if (ACTION_TOGGLE.equals(action)) {
                if (delegate.getPlayState() == IPlayable.PlayState.PLAYING)
                    delegate.pause();
                else
                    delegate.play();
            } else if (ACTION_PLAY.equals(action)) {
                delegate.play();
            } else if (ACTION_PAUSE.equals(action)) {
                delegate.pause();
            } else if (ACTION_STOP.equals(action)) {
                // Detached first, so the reset sends no further update.
                _mediaManager.setBackgroundAudioPlayable(null);
                delegate.reset();
            }
            // Read again since stop has cleared it; the check below then stops the service.
            playable = _mediaManager.getBackgroundAudioPlayable();
        }

        // A playable that has been reset also ends the service and removes its notification.
        if (playable == null || playable.getPlayDelegate().getPlayState() == IPlayable.PlayState.RESET) {
            stopForeground(true);
            stopSelf(startId);
        } else {
            startForeground(NOTIFICATION_ID, _overlayFactory.getBuilderForAudioNotification(this)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContent(createViews(playable))
                    .setOngoing(true)
                    .build());
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private RemoteViews createViews(AudioPlayable playable) {
        // Only one of play and pause is visible, chosen by this state.
        boolean playing = playable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING;
        String uri = String.valueOf(playable.getAudioOverlay().uri);
        RemoteViews views = _overlayFactory.getViewForAudioNotification();
        views.setTextViewText(R.id.audio_notification_title, playable.getDisplayTitle());
        views.setTextViewText(R.id.audio_notification_subtext, playable.getDisplaySubtext());
        views.setViewVisibility(R.id.audio_notification_play, playing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.audio_notification_pause, playing ? View.VISIBLE : View.GONE);
        // Distinct request codes and actions keep the three pending intents apart, and
        // FLAG_UPDATE_CURRENT replaces the uri extra of an existing one, so each button names the
        // current track.
        views.setOnClickPendingIntent(R.id.audio_notification_play, createPendingIntent(ACTION_PLAY, uri, 1));
        views.setOnClickPendingIntent(R.id.audio_notification_pause, createPendingIntent(ACTION_PAUSE, uri, 2));
        views.setOnClickPendingIntent(R.id.audio_notification_stop, createPendingIntent(ACTION_STOP, uri, 3));
        return views;
    }

    private PendingIntent createPendingIntent(String action, String uri, int requestCode) {
        Intent intent = new Intent(action).setClassName(PACKAGE_NAME, CLASS_NAME).putExtra(EXTRA_PLAYABLE_URI, uri);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
