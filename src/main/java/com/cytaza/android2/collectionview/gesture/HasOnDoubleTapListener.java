package com.cytaza.android2.collectionview.gesture;

import android.view.GestureDetector;

/**
 * Interface that indicates that an object wants confirmed single taps and double taps from the
 * central gesture detector.
 */
public interface HasOnDoubleTapListener {

	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
