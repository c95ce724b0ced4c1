/*
 * Keeps the play state and volume of one playable content item in memory and reports state changes
 * to a single optional listener. play, pause and reset each return true only when they changed the
 * state, and only then call the listener with the playable and the new state. Any state can move
 * to PLAYING or RESET, but only PLAYING can move to PAUSED. Volume changes are stored without
 * telling the listener.
 */
package com.cytaza.android2.content.delegates;

import com.cytaza.android2.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {

    private final IPlayableContent _playable;
    private PlayState _state = PlayState.RESET;
    private float _volume = 1.0f;
    private OnPlayStateChangedListener _listener;


    public ContentPlayDelegate(IPlayableContent playable) {
        _playable = playable;
    }


    @Override
    public boolean play() {

        boolean didStartPlaying = false;

        if (_state != PlayState.PLAYING) {
            _state = PlayState.PLAYING;
            didStartPlaying = true;
            if (_listener != null) _listener.onPlayStateChange(_playable, PlayState.PLAYING);
        }

        return didStartPlaying;

    }


    @Override
    public boolean pause() {

        boolean didPause = false;

        // Pausing from RESET or PAUSED leaves the state alone and returns false.
        if (_state == PlayState.PLAYING) {
            _state = PlayState.PAUSED;
            didPause = true;
            if (_listener != null) _listener.onPlayStateChange(_playable, PlayState.PAUSED);
        }

        return didPause;

    }


    @Override
    public void release() {
        if (_state == PlayState.PLAYING) {
        }
    }


    @Override
    public boolean reset() {

        boolean didReset = false;

        if (_state != PlayState.RESET) {
            _state = PlayState.RESET;
            didReset = true;
            if (_listener != null) _listener.onPlayStateChange(_playable, PlayState.RESET);
        }

        return didReset;

    }


    @Override
    public PlayState getPlayState() {
        return _state;
    }


    @Override
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        // Replaces any earlier listener; passing null stops notifications.
        _listener = listener;
    }

    @Override
    public boolean changeVolume(float volume) {

        // The range is inclusive, so 0 and 1 are accepted, while 1.2 throws before anything
        // changes.
        if (volume < 0 || volume > 1)
            throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");

        boolean hasChangedVolume = false;

        // Setting the current volume again returns false.
        if (_volume != volume) {
            _volume = volume;
            hasChangedVolume = true;
        }

        return hasChangedVolume;

    }


    @Override
    public float getVolume() {
        return _volume;
    }


}
