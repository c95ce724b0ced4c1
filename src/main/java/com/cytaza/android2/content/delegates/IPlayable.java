/*
 * Contract for play state and volume control of playable content, with a listener told of each
 * state change.
 */
package com.cytaza.android2.content.delegates;

import com.cytaza.android2.content.IPlayableContent;

public interface IPlayable {

    public enum PlayState { RESET, PLAYING, PAUSED }
    boolean play();
    boolean pause();
    void release();
    boolean reset();
    PlayState getPlayState();
    void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
    boolean changeVolume(float volume);
    float getVolume();

    public interface OnPlayStateChangedListener {
        void onPlayStateChange(IPlayableContent playable, PlayState state);
    }

}
