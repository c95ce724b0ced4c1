/*
 * Marks content that hands out an IPlayable delegate for playback control.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.content.delegates.IPlayable;

public interface IPlayableContent
{
    public IPlayable getPlayDelegate();
}
