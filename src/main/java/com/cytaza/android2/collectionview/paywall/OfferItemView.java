/*
 * Shows one offer as a tappable row and starts that offer's purchase on a background executor when
 * it is clicked. The adapter calls init on each bind to supply the content element, offer, gesture
 * mode and executor, and the click listener set in the constructor reads those fields later. When
 * custom gestures are enabled, plain touch handling is switched off, so taps arrive through the
 * gesture listener, which calls performClick and reaches the same click listener.
 */
package com.cytaza.android2.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.Offer;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

/**
 * Item view for a single offer; clicking it starts the purchase of that offer.
 */
public class OfferItemView extends LinearLayout implements HasOnGestureListener {

    private Offer _offer = null;
    private ContentElement<?> _element = null;

    private boolean _customGesturesEnabled = true;

    private BackgroundExecutor _executor = null;

    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = MainApplication.getCurrentActivity();
                // A purchase needs the offer, its element and a current DpsActivity; otherwise the
                // click only logs an error. init must have run by then, because the executor it
                // sets is dereferenced here.
                if (_offer != null && _element != null && activity instanceof DpsActivity) {
                    // The purchase runs off the UI thread, using the activity captured as a final
                    // local and checked above.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _element.purchase(_offer.id, (DpsActivity) activity);
                        }
                    });
                }
                else {
                    DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
                }
            }
        });
    }

    public void init(ContentElement<?> element, Offer offer, boolean customGesturesEnabled, BackgroundExecutor executor) {
        _element = element;
        _offer = offer;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return performClick();
        }
    };

    /**
     * Returning false leaves raw touches unhandled, so only the gesture listener's tap path
     * triggers a click. With custom gestures off, standard View click handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If we've set gesture listeners on this node, ensure that it is disabled in this case.
        return _customGesturesEnabled ? false : super.onTouchEvent(event);
    }
}
