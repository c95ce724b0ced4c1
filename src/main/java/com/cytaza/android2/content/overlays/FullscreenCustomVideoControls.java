package com.cytaza.android2.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controls of FullscreenVideoActivity, which places them at the bottom of the screen.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

    public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
