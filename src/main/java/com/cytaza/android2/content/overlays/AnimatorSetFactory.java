/*
 * Creates a fresh, empty AnimatorSet on every call to its one method.
 */
package com.cytaza.android2.content.overlays;

import android.animation.AnimatorSet;

public class AnimatorSetFactory {
    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
