/*
 * Opens the Pages article from the launcher, finds the first video or audio overlay in the view
 * tree and registers its URI with ShadowMediaPlayer. It then drives the overlay with direct
 * single-tap calls and button clicks while moving the main looper on in 50 ms steps. The
 * fullscreen test moves playback between the page and FullscreenVideoActivity by calling the
 * lifecycle steps itself, since Robolectric only records started activities. The audio test holds
 * BackgroundAudioService in a ServiceController: deliverRequests hands it each service start the
 * app records, and its buttons are read from the foreground notification's RemoteViews.
 */
package com.cytaza.android2.collectionview;

import static com.cytaza.android2.collectionview.NavigationJobsTest.card;
import static com.cytaza.android2.collectionview.NavigationJobsTest.launch;
import static com.cytaza.android2.collectionview.NavigationJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.adobe.mobile.Analytics;
import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.delegates.IPlayable;
import com.cytaza.android2.content.overlays.AudioOverlayView;
import com.cytaza.android2.content.overlays.BackgroundAudioService;
import com.cytaza.android2.content.overlays.CustomVideoView;
import com.cytaza.android2.content.overlays.FullscreenVideoActivity;
import com.cytaza.android2.content.overlays.VideoOverlayView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.WithStandInServer;

/**
 * The video and audio overlays (and the analytics media calls they make) on the first page of the Pages
 * article, opened from the launcher. Robolectric's media player stands in for playback: it
 * decodes nothing, so each overlay's file is registered with it as a 10 s track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class MediaJobsTest extends WithStandInServer {

    /**
     * Milliseconds; idling DURATION_MS + 500 runs a track past its end.
     */
    private static final int DURATION_MS = 10000;

    /**
     * Set by openOverlay, which every test calls first; the fullscreen test pauses and resumes it
     * by hand.
     */
    private CollectionActivity _activity;

    @Test
    public void videoPlaysPausesGoesFullScreenAndComesBackAtItsPosition() throws Exception {
        VideoOverlayView overlay = (VideoOverlayView) openOverlay(VideoOverlayView.class);
        CustomVideoView video = (CustomVideoView) overlay.findViewById(R.id.video_container);
        // The first tap starts playback; waitForState polls until the video reports PLAYING.
        tap(overlay);
        waitForState(video, CustomVideoView.State.PLAYING);
        // One second of looper time moves the track position past 0, so the seek bar read below
        // has something to show.
        idle(1000);
        tap(overlay); // shows the controls
        overlay.findViewById(R.id.control_toggleplay).performClick();
        assertEquals(CustomVideoView.State.PAUSED, video.getState());
        int shown = ((SeekBar) overlay.findViewById(R.id.control_seekbar)).getProgress();
        // The bar is read after the pause, so it is above 0 and at most the video's own position.
        assertTrue(shown > 0 && shown <= video.getProgress());

        overlay.findViewById(R.id.fullscreen_toggle).performClick();
        // The page's onPause, as the system runs it when the fullscreen activity covers the page.
        new Instrumentation().callActivityOnPause(_activity);
        // The toggle only records the start; the fullscreen activity is built from that intent
        // here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<FullscreenVideoActivity> full = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup();
        CustomVideoView fullVideo = (CustomVideoView) full.get().findViewById(R.id.custom_video_view);
        waitForState(fullVideo, CustomVideoView.State.READY);
        // Full screen opens at the position the page's seek bar showed when paused.
        assertEquals(shown, fullVideo.getProgress());
        full.get().findViewById(R.id.control_toggleplay).performClick();
        idle(500);
        assertEquals(CustomVideoView.State.PLAYING, fullVideo.getState());
        // The position on leaving full screen, where the page must resume.
        int left = fullVideo.getProgress();
        full.get().findViewById(R.id.fullscreen_toggle).performClick();
        // Finishes the fullscreen activity step by step, then runs the page's onResume.
        full.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(_activity);
        assertEquals(left, video.getProgress());
        waitForState(video, CustomVideoView.State.PLAYING);

        final List<String> media = new ArrayList<String>();
        // Rebuilds the list of media.* calls on each poll until at least six exist; only the first
        // six are compared, so any later calls do not matter.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                media.clear();
                for (Analytics.Call call : Analytics.getRecordedCalls()) {
                    if (call.kind.startsWith("media.")) {
                        media.add(call.kind + " " + call.name);
                    }
                }
                return media.size() >= 6;
            }
        });
        // Played and paused in the page, then played and left in full screen.
        assertEquals(Arrays.asList("media.open clip", "media.play clip", "media.stop clip",
                "media.open clip", "media.play clip", "media.stop clip"), media.subList(0, 6));
    }

    @Test
    public void videoPlayedToItsEndIsHiddenAndPlaysAgainFromTheStart() throws Exception {
        VideoOverlayView overlay = (VideoOverlayView) openOverlay(VideoOverlayView.class);
        CustomVideoView video = (CustomVideoView) overlay.findViewById(R.id.video_container);
        tap(overlay);
        waitForState(video, CustomVideoView.State.PLAYING);
        // Past the 10 s end of the track.
        idle(DURATION_MS + 500);
        // At its end the video stops in PAUSED and its container is hidden.
        assertEquals(CustomVideoView.State.PAUSED, video.getState());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.video_container_container).getVisibility());
        tap(overlay);
        idle(1000);
        assertEquals(CustomVideoView.State.PLAYING, video.getState());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.video_container_container).getVisibility());
        // After one second it is at most 1000 ms in, so it restarted at 0 and did not resume from
        // the end.
        assertTrue(video.getProgress() <= 1000);
    }

    @Test
    public void audioPlaysInTheBackgroundWithItsNotificationAndObeysTheHeadsetAndTheNotificationButtons() throws Exception {
        AudioOverlayView overlay = (AudioOverlayView) openOverlay(AudioOverlayView.class);
        // Created but not started; starts reach it only through deliverRequests.
        ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class).create();
        tap(overlay);
        idle(500);
        // The playable that background audio runs on, taken from the app graph's
        // MediaPlaybackManager.
        IPlayable audio = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class)
                .getBackgroundAudioPlayable().getPlayDelegate();
        assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());
        assertEquals(View.VISIBLE, notificationButton(service, R.id.audio_notification_pause));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification, flagged ongoing while the audio plays.
        assertEquals(1, shown.size());
        assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        tap(overlay);
        // Pausing takes effect at once, with no looper time.
        assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayState());
        assertEquals(View.VISIBLE, notificationButton(service, R.id.audio_notification_play));

        tap(overlay);
        idle(500);
        assertEquals(View.VISIBLE, notificationButton(service, R.id.audio_notification_pause));
        // The broadcast the platform sends when audio output is about to switch away, for example
        // when headphones are unplugged; it must pause the audio.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayState());
        assertEquals(View.VISIBLE, notificationButton(service, R.id.audio_notification_play));

        // One press of the headset's play/pause key (down, then up) resumes it once. Each goes, as
        // the system sends it, to a new instance of the manifest's receiver made after the app started
        // (Robolectric's own instance is made before the app, so it has no MediaUtils).
        Context app = RuntimeEnvironment.getApplication();
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
        // The first receiver that the manifest registers for media buttons in this package, found
        // through the package manager.
        String receiver = app.getPackageManager().queryBroadcastReceivers(mediaButton, 0).get(0).activityInfo.name;
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, new Intent(mediaButton)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        }
        // The receiver's presses reach the service as recorded service starts, which must be
        // delivered before playback resumes.
        deliverRequests(service);
        idle(500);
        assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());

        // The notification's own buttons pause, play and stop it; stopping removes the notification.
        clickNotificationButton(service, R.id.audio_notification_pause);
        assertEquals(IPlayable.PlayState.PAUSED, audio.getPlayState());
        clickNotificationButton(service, R.id.audio_notification_play);
        idle(500);
        assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());
        clickNotificationButton(service, R.id.audio_notification_stop);
        // RESET, not PAUSED, marks the stop.
        assertEquals(IPlayable.PlayState.RESET, audio.getPlayState());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** Clicks a button of the service's notification, as the status bar does, and hands the service its request. */
    private static void clickNotificationButton(ServiceController<BackgroundAudioService> service, int id) {
        // The click's request reaches the service only when deliverRequests passes it on.
        notificationView(service, id).performClick();
        deliverRequests(service);
    }

    /** The visibility of a button of the service's notification, once the service has had the app's requests. */
    private static int notificationButton(ServiceController<BackgroundAudioService> service, int id) {
        // Delivering first lets the service post the notification for the latest state before it
        // is read.
        deliverRequests(service);
        return notificationView(service, id).getVisibility();
    }

    private static View notificationView(ServiceController<BackgroundAudioService> service, int id) {
        // Each call applies the latest foreground notification's RemoteViews anew, so the returned
        // view shows the current state.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id);
    }

    private static void deliverRequests(ServiceController<BackgroundAudioService> service) {
        Intent intent;
        // getNextStartedService takes each recorded start in order and returns null when none is
        // left, so the loop drains the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every start is passed with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The first overlay of that type in the Pages article, its file known to the media player stand-in. */
    private View openOverlay(final Class<?> type) throws Exception {
        _activity = launch();
        // Opening the card loads the article; its overlays appear in the tree later, hence the
        // poll.
        card(_activity.getWindow().getDecorView(), "Pages").performClick();
        final List<View> found = new ArrayList<View>();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                found.clear();
                collect(_activity.getWindow().getDecorView(), type, found);
                return !found.isEmpty();
            }
        });
        View view = found.get(0);
        // Video and audio overlays keep their URI in differently typed data, hence the two casts.
        Uri uri = view instanceof VideoOverlayView ? ((VideoOverlayView) view).getData().uri
                : ((AudioOverlay) ((AudioOverlayView) view).getData()).uri;
        // Registers the URI as a DataSource with a DURATION_MS duration and no preparation delay,
        // before any tap makes the overlay play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        return view;
    }

    private static void waitForState(final CustomVideoView video, final CustomVideoView.State state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return video.getState() == state;
            }
        });
    }

    /** A confirmed single tap, as the viewer's gesture detector hands it to the overlay under the finger. */
    private static void tap(View overlay) {
        // A down event at (1, 1) with times 0; onSingleTapConfirmed is called directly, which
        // skips the detector's timing.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        ((HasOnDoubleTapListener) overlay).getOnDoubleTapListener().onSingleTapConfirmed(tap);
    }

    private static void idle(long ms) {
        // Steps of 50 ms, rounded up: idle(100) is 2 steps and idle(10500) is 210. Each step runs
        // only what is due, so timed callbacks fire in order and not all at once.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        // Unlike the visible-only walks elsewhere, hidden views are collected too, depth first, so
        // found.get(0) is the first match in tree order.
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
