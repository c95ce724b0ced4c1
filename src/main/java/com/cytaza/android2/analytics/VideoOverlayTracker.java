/*
 * Adds video media events to overlay tracking for one video overlay. An atomic flag removes
 * repeated overlay starts and stops: a start is sent only when not already started, and a stop
 * only while started. Video events drive a small state machine under a lock. The first video start
 * builds the media settings, and each later start, pause, resume or stop is sent only if it
 * changes the play state, with the current progress written into the shared media map first.
 * Pause, resume and stop are dropped with a warning until a video start has stored the settings.
 */
package com.cytaza.android2.analytics;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.CollectionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class manages all the analytics tracking events relating to VideoOverlay.
 */
public class VideoOverlayTracker extends OverlayTracker
{
    /**
     * Sent with every media event. It holds mediaSettings, an optional videoName and the latest
     * progress in seconds. It is a concurrent map because the containsKey checks in stop, pause
     * and resume run outside the lock.
     */
    protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<>();
    /**
     * Guarded by _stateLock; it stays UNINITIALIZED only until the first trackVideoStart.
     */
    private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
    private final Object _stateLock = new Object();
    private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);

    public enum VideoPlayState {
        UNINITIALIZED,
        PLAYING,
        PAUSED,
        STOPPED;
    }

    public VideoOverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        super(overlay, article, collectionElement);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void trackStart(boolean isAutoplay) {
        // compareAndSet keeps start and stop alternating even across threads: two starts in a row
        // send one OverlayStart, and a stop before any start sends nothing.
        if(_isOverlayStarted.compareAndSet(false, true)) {
            super.trackStart(isAutoplay);
        }
    }

    @Override
    public void trackStop() {
        if(_isOverlayStarted.compareAndSet(true, false)) {
            super.trackStop();
        }
    }

    public void trackVideoStart(int duration, int progress) {
        synchronized (_stateLock) {
            // Settings are built only on the first start; a start after a stop or pause reuses
            // them and keeps the reported length.
            if (_videoPlayState == VideoPlayState.UNINITIALIZED) {
                initializeMediaSettings(duration);
            }

            // A start while already playing is ignored. After a stop, playback is sent again as
            // VideoStart, not VideoResume.
            if (_videoPlayState != VideoPlayState.PLAYING) {
                // Progress arrives in milliseconds and is rounded up to whole seconds: 1500 ms
                // becomes 2.0, and 1000 ms stays 1.0.
                _mediaMetrics.put("progress", Math.ceil(progress / 1000.0));
                _tracker.trackMedia("VideoStart", _mediaMetrics);
                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }

    /**
     * Tracks that a Video has stopped. A stopped video is no longer tracked as paused.
     */
    public void trackVideoStop(int progress)
    {
        // Checked outside the lock, this test only asks whether settings exist; the play state is
        // checked inside the lock below.
        if (!_mediaMetrics.containsKey("mediaSettings"))
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        else
        {
            synchronized (_stateLock) {
                if (_videoPlayState != VideoPlayState.STOPPED) {
                    _mediaMetrics.put("progress", Math.ceil(progress / 1000.0));
                    _tracker.trackMedia("VideoStop", _mediaMetrics);
                    _videoPlayState = VideoPlayState.STOPPED;
                }
            }
        }
    }

    public void trackVideoPause(int progress)
    {
        if (!_mediaMetrics.containsKey("mediaSettings"))
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        else {
            synchronized (_stateLock) {
                // Pausing a stopped video is ignored, so a stopped video never reports as paused;
                // a stop after a pause is still sent.
                if (_videoPlayState != VideoPlayState.PAUSED && _videoPlayState != VideoPlayState.STOPPED) {
                    _mediaMetrics.put("progress", Math.ceil(progress / 1000.0));
                    _tracker.trackMedia("VideoPause", _mediaMetrics);
                    _videoPlayState = VideoPlayState.PAUSED;
                }
            }
        }
    }

    public void trackVideoResume(int progress)
    {
        if (!_mediaMetrics.containsKey("mediaSettings"))
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        else {
            synchronized (_stateLock) {
                // Resume is accepted from PAUSED and also from STOPPED, and either way the state
                // returns to PLAYING.
                if (_videoPlayState != VideoPlayState.PLAYING) {
                    _mediaMetrics.put("progress", Math.ceil(progress / 1000.0));
                    _tracker.trackMedia("VideoResume", _mediaMetrics);
                    _videoPlayState = VideoPlayState.PLAYING;
                }
            }
        }
    }

    private void initializeMediaSettings(int duration)
    {
        if (!_mediaMetrics.containsKey("mediaSettings")) {

            // The overlay id becomes the media name; when it is null, videoName is left out of the
            // map.
            String videoName = (String) _overlayMetrics.getData("id");
            // The length is rounded down to whole seconds (90500 ms gives 90.0), while progress is
            // rounded up.
            MediaSettings mediaSettings = Media.settingsWith(
                    videoName, // Media Name
                    Math.floor(duration / 1000.0), // Media length (double, in seconds)
                    "Android Native Player", // Player name
                    "Android Native Player Id" // Player id
            );

            // Milestones fall at 25, 50 and 75 percent, and the media is segmented on them.
            mediaSettings.milestones = "25,50,75";
            mediaSettings.segmentByMilestones = true;
            mediaSettings.completeCloseOffsetThreshold = 2;

            if (videoName != null) {
                _mediaMetrics.put("videoName", videoName);
            }
            _mediaMetrics.put("mediaSettings", mediaSettings);

        }
        else {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has already been initialized. MediaSettings should only be initialized once");
        }
    }
}
