/*
 * Makes a frame layout act as a tappable update pill: each click is forwarded to the view
 * controller, if one has been set, with the pill itself as argument. It also exposes a gesture
 * listener that turns a single tap into performClick, so taps delivered through that listener take
 * the same path as ordinary clicks.
 */
package com.cytaza.android2.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.controller.AbstractEntityViewController;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;

public class UpdatePill extends FrameLayout implements HasOnGestureListener {

    @Inject BackgroundExecutor _executor;
    private AbstractEntityViewController _viewController;
    private OnGestureListener _gestureListener;

    public UpdatePill(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Until setViewController is called, the click listener does nothing.
        addOnClickListener();

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent ev) {
                // Down and up return true, marking those events as handled by the pill.
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent ev) {
                // Fires the click listener set in addOnClickListener, which reaches the view
                // controller.
                performClick();
                return true;
            }

            @Override
            public boolean onUp(final MotionEvent ev) {
                return true;
            }
        };
    }

    public void setViewController(final AbstractEntityViewController viewController) {
        _viewController = viewController;
    }

    private void addOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (_viewController != null) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
