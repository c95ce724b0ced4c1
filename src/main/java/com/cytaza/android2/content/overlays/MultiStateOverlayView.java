/*
 * Stacks one child view per state at the same origin and picks the visible one by adding or
 * removing this view as a visibility blocker on each child's lifecycle. Every switch goes through
 * changeState, which saves the state name in the store, reruns updateStates to hand each child its
 * lifecycle state, starts the cross-fade and sends a property change. The lifecycle delegate
 * drives updateStates and ends slideshows when the overlay leaves view. A slideshow is a
 * self-reposting UI task whose identity marks it current, and its ExecutionDelegate is reported
 * done only once it stops.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.articlemodel.ChangeStateOverlayAction;
import com.cytaza.android2.articlemodel.IOverlayBinding;
import com.cytaza.android2.articlemodel.MatchOverlayBinding;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.NextStateOverlayAction;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.PauseOverlayAction;
import com.cytaza.android2.articlemodel.PlaySlideshowOverlayAction;
import com.cytaza.android2.articlemodel.ResetOverlayAction;
import com.cytaza.android2.articlemodel.StartOverlayAction;
import com.cytaza.android2.articlemodel.StopOverlayAction;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.IScalableContent;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.content.overlays.binding.IBindableOverlayView;
import com.cytaza.android2.content.overlays.binding.IOverlayActionTarget;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-state overlay (also a slideshow): one StateView per state, of which only the current one
 * shows. State changes cross-fade over the overlay's transition time, come from actions (change,
 * next or previous state, reset, play and stop a slideshow), from swipes along the overlay's swipe
 * direction, and from match bindings; taps and entering the view are reported as events to the
 * bindings. The current state is kept in the data store so a rebuilt view shows it again. While
 * the overlay is in view the other states are kept near, so a change shows at once.
 */
@SuppressLint("ViewConstructor")
public class MultiStateOverlayView extends ViewGroup
        implements IBindableOverlayView, IOverlayActionTarget, IScalableContent, HasOnGestureListener, HasOnDoubleTapListener {

    /** Makes the step of a playing slideshow, which shows the next state and posts itself again. */
    public static class PlaySlideshowTaskFactory {
        /**
         * The task passes itself in, so stepSlideshow can tell the current slideshow from one that
         * was stopped or replaced.
         */
        public Runnable createTask(final MultiStateOverlayView view, final PlaySlideshowOverlayAction action,
                                   final IOverlayActionTarget.ExecutionDelegate delegate) {
            return new Runnable() {
                @Override
                public void run() {
                    view.stepSlideshow(this, action, delegate);
                }
            };
        }
    }

    private static final String STATE_PROPERTY = "state";
    /**
     * A summed swipe shorter than this, in pixels, changes nothing on release.
     */
    private static final int SWIPE_MIN_PX = 40;

    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _store;
    private final PlaySlideshowTaskFactory _taskFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayBindingActionService _bindingService;
    private final List<StateView> _states = new ArrayList<StateView>();
    private final OverlayLifecycleDelegate _lifecycle;
    /**
     * Listeners hear state changes under the name "state" on the first signal and tap, double-tap
     * and enter-view events on the second.
     */
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    /**
     * Shared with every SlideshowAnimator this view creates.
     */
    private final Object _animationLock = new Object();
    /** Visibility blocker while a hidden-until-triggered overlay waits for its first action. */
    private final Object _hiddenBlocker = new Object();
    /**
     * Index into _states of the visible state; stays 0 when there are no states.
     */
    private int _current = 0;
    private SlideshowAnimator _animator = null;
    /**
     * The pending slideshow step and the delegate it reports to; both null when no slideshow
     * plays.
     */
    private Runnable _slideshow = null;
    private IOverlayActionTarget.ExecutionDelegate _slideshowDelegate = null;
    /**
     * Pixels moved along the swipe axis since finger down, summed in canScroll.
     */
    private int _swipe = 0;

    /**
     * Passes on only the current state's readiness; the other states' readiness is ignored.
     */
    private final Signal.Handler<IContent> _stateReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent state) {
            if (!_states.isEmpty() && state == _states.get(_current)) {
                _lifecycle.setReadyState(state.getLifecycleDelegate().getReadyState());
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _swipe = 0;
            // Claims the gesture only in view; the summed swipe restarts with each gesture.
            return _lifecycle.getLifecycleState() == LifecycleState.IN_VIEW;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            final MultiStateOverlay.SwipeBehavior swipe = _overlay.swipeBehavior;
            // Horizontal behaviours read x, vertical ones read y.
            final boolean across = swipe == MultiStateOverlay.SwipeBehavior.HORIZONTAL || swipe == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
            final int along = across ? delta.x : delta.y;
            // Refuses when swiping is off, when the move is mostly across the axis, or when the
            // swipe so far would point at no state, such as back from the first of a non-circular
            // set; a refused move is not added to _swipe.
            if (swipe == MultiStateOverlay.SwipeBehavior.NONE || Math.abs(along) < Math.abs(across ? delta.y : delta.x)
                    || nextIndex(isForward(_swipe + along), false) < 0) {
                return null;
            }
            _swipe += along;
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(delta.x, delta.y);
            // Only the part along the axis is reported as consumed.
            descriptor.consumed.set(across ? delta.x : 0, across ? 0 : delta.y);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            // The state changes on release in onUp, not while the finger moves.
            return scroll;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // A 30 px swipe is ignored; 50 px steps one state in the direction isForward gives for
            // its sign.
            if (Math.abs(_swipe) < SWIPE_MIN_PX) {
                return false;
            }
            step(isForward(_swipe), false, _overlay.stateTransitionDuration);
            _swipe = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            dispatchEvent(OnEventOverlayBinding.Type.CLICK);
            // The event is sent either way, but the tap is consumed only when some binding listens
            // for it.
            return hasBinding(OnEventOverlayBinding.Type.CLICK);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            dispatchEvent(OnEventOverlayBinding.Type.DOUBLECLICK);
            return hasBinding(OnEventOverlayBinding.Type.DOUBLECLICK);
        }
    };

    public MultiStateOverlayView(CollectionContext context, Article article, MultiStateOverlay overlay, IOverlayDataStore store,
                                 OverlayFactory overlayFactory, PlaySlideshowTaskFactory taskFactory, SignalFactory signalFactory,
                                 ThreadUtils threadUtils) {
        super(context.getActivity());
        _article = article;
        _overlay = overlay;
        _store = store;
        _taskFactory = taskFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _bindingService = context.getOverlayBindingActionService();
        _propertyChangeSignal = signalFactory.createSignal();
        _eventSignal = signalFactory.createSignal();
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // Each child starts hidden behind this view's blocker; indices follow the order of
        // overlay.states.values().
        for (MultiStateOverlay.State state : overlay.states.values()) {
            final StateView stateView = overlayFactory.createStateView(context, article, state, store);
            stateView.getLifecycleDelegate().addVisibilityBlocker(this);
            _states.add(stateView);
            addView(stateView);
        }
        final Object stored = store.retrieveDataForOverlay(overlay);
        // A stored string is used in place of the default id; a name not found gives -1, so the
        // first state shows.
        _current = Math.max(0, indexOf(stored instanceof String ? (String) stored : overlay.defaultState == null ? null : overlay.defaultState.id));
        if (!_states.isEmpty()) {
            // Only the current state loses the blocker and can show.
            _states.get(_current).getLifecycleDelegate().removeVisibilityBlocker(this);
        }

        // Each lifecycle change reruns updateStates; far and outside also end a slideshow first.
        _lifecycle = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                updateStates();
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                updateStates();
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                stopSlideshow();
                updateStates();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                stopSlideshow();
                updateStates();
            }

            @Override
            public void onExitFar() {
                // Slideshow and fade end before the delegate's own exit, and each child then exits
                // too.
                stopSlideshow();
                cancelAnimation();
                super.onExitFar();
                for (StateView state : _states) {
                    state.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                // Focus activates only the current state and tells the bindings the overlay
                // entered view.
                super.onFocus();
                if (!_states.isEmpty()) {
                    _states.get(_current).onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
                }
                dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                stopSlideshow();
                for (StateView state : _states) {
                    state.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
                }
            }
        };
        // Stays hidden until the first slideshow start or state change attempt; changeState
        // removes this blocker even when the state stays the same.
        if (overlay.hiddenUntilTriggered) {
            _lifecycle.addVisibilityBlocker(_hiddenBlocker);
        }
    }

    /**
     * The current state gets the overlay's lifecycle state; the others are near while it is in
     * view. Children built by the states are then registered for bindings.
     */
    private void updateStates() {
        final LifecycleState state = _lifecycle.getLifecycleState();
        final WindowLocation location = _lifecycle.getWindowLocation();
        for (int i = 0; i < _states.size(); i++) {
            final IContentLifecycle stateLifecycle = _states.get(i).getLifecycleDelegate();
            stateLifecycle.addReadyToDisplayHandler(_stateReadyHandler);
            // In view the current state gets IN_VIEW and the others NEAR; otherwise all children
            // get the overlay's own state. With 3 states, current 1, in view: NEAR, IN_VIEW, NEAR.
            switch (i != _current && state == LifecycleState.IN_VIEW ? LifecycleState.NEAR : state) {
                case IN_VIEW:
                    stateLifecycle.onInView();
                    break;
                case NEAR:
                    stateLifecycle.onNear(0, location);
                    break;
                case FAR:
                    stateLifecycle.onFar(0, location);
                    break;
                default:
                    stateLifecycle.onOutside();
                    break;
            }
        }
        if (_bindingService != null) {
            registerChildrenForBinding(_bindingService);
        }
        if (!_states.isEmpty()) {
            // Run by hand, so a newly current state that was ready before this update still passes
            // its readiness on.
            _stateReadyHandler.onDispatch(_states.get(_current));
        }
    }

    /**
     * Matches state names; null or unknown ids give -1.
     */
    private int indexOf(String stateId) {
        for (int i = 0; i < _states.size(); i++) {
            if (_states.get(i).getName().equals(stateId)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isForward(int swipe) {
        final MultiStateOverlay.SwipeBehavior behavior = _overlay.swipeBehavior;
        final boolean reverse = behavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE || behavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
        // HORIZONTAL_REVERSE with a swipe of +50 gives true != true, so backward; a swipe of 0
        // counts as backward unless the behaviour is reversed.
        return (swipe > 0) != reverse;
    }

    /** The state one step on, wrapping round when the overlay is circular; -1 at an end. */
    private int nextIndex(boolean forward, boolean stopAtEnd) {
        final int count = _states.size();
        final int next = _current + (forward ? 1 : -1);
        if (next >= 0 && next < count) {
            return next;
        }
        // With 3 states and current 2, forward gives 3, which wraps to 0 on a circular overlay
        // without stopAtEnd and gives -1 otherwise; a single state never wraps.
        return count > 1 && _overlay.circularViewEnabled && !stopAtEnd ? (next + count) % count : -1;
    }

    /**
     * Returns whether a change was started; the slideshow ends on false.
     */
    private boolean step(boolean forward, boolean stopAtEnd, int durationMs) {
        final int next = nextIndex(forward, stopAtEnd);
        if (next < 0) {
            return false;
        }
        changeState(next, durationMs);
        return true;
    }

    /** Shows the state at index, cross-fading over durationMs; on the UI thread. */
    private void changeState(int index, int durationMs) {
        // Any change attempt reveals a hidden-until-triggered overlay, even one with an unknown
        // index or the current one.
        _lifecycle.removeVisibilityBlocker(_hiddenBlocker);
        if (index < 0 || index == _current) {
            return;
        }
        cancelAnimation();
        final StateView from = _states.get(_current);
        final StateView to = _states.get(index);
        // _current moves before updateStates, so in view the new state is handed IN_VIEW and the
        // old one NEAR.
        _current = index;
        // Saved by name, so the constructor restores it when the view is rebuilt.
        _store.storeDataForOverlay(_overlay, to.getName());
        updateStates();
        from.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
        // The new state becomes active only while the overlay has focus; otherwise onFocus
        // activates it later.
        if (_lifecycle.isFocused()) {
            to.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
        }
        to.resetToInitialState();
        // A positive duration hands the switch to the animator; 0, as Reset uses, swaps the
        // blockers at once.
        if (durationMs > 0) {
            _animator = new SlideshowAnimator(this, to, from, durationMs, _signalFactory, _animationLock);
            _animator.start();
        } else {
            to.getLifecycleDelegate().removeVisibilityBlocker(this);
            from.getLifecycleDelegate().addVisibilityBlocker(this);
        }
        final PropertyChange change = new PropertyChange();
        change.view = this;
        change.name = STATE_PROPERTY;
        change.value = to.getName();
        _propertyChangeSignal.dispatch(change);
    }

    /**
     * Called before each change and on exit-far, so only the newest fade is held.
     */
    private void cancelAnimation() {
        if (_animator != null) {
            _animator.cancel();
            _animator = null;
        }
    }

    private void playSlideshow(PlaySlideshowOverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate) {
        final boolean wasPlaying = _slideshow != null;
        // A running slideshow stops first and reports its own delegate done.
        stopSlideshow();
        // A toggle that found one playing only stops it, and this action is done at once.
        if (wasPlaying && action.toggle) {
            delegate.done();
            return;
        }
        _slideshowDelegate = delegate;
        _slideshow = _taskFactory.createTask(this, action, delegate);
        // The first step waits delayInMs, as does each later one.
        _threadUtils.postOnUiThread(_slideshow, action.delayInMs, false);
    }

    /** One step of the slideshow started by task; it ends at the last state unless it wraps round. */
    void stepSlideshow(Runnable task, PlaySlideshowOverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate) {
        // A task that is no longer current, after a stop or a newer slideshow, does nothing.
        if (task != _slideshow) {
            return;
        }
        // The action's transition time is used when positive, else the overlay's; a failed step,
        // at the end of a non-circular set or with stopAtEnd, ends the slideshow.
        if (step(!action.reverseDirection, action.stopAtEnd,
                action.stateTransitionDurationInMs > 0 ? action.stateTransitionDurationInMs : _overlay.stateTransitionDuration)) {
            _threadUtils.postOnUiThread(task, action.delayInMs, false);
        } else {
            stopSlideshow();
        }
    }

    /**
     * Reports the slideshow's delegate done once and clears both fields; does nothing when none
     * plays.
     */
    private void stopSlideshow() {
        if (_slideshow != null) {
            _threadUtils.removeUiThreadRunnable(_slideshow);
            _slideshow = null;
            _slideshowDelegate.done();
            _slideshowDelegate = null;
        }
    }

    /**
     * Only OnEvent bindings of the given type count.
     */
    private boolean hasBinding(OnEventOverlayBinding.Type type) {
        for (IOverlayBinding binding : _overlay.bindings) {
            if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == type) {
                return true;
            }
        }
        return false;
    }

    private void dispatchEvent(OnEventOverlayBinding.Type type) {
        final Event event = new Event();
        event.view = this;
        event.type = type;
        _eventSignal.dispatch(event);
    }

    /** Runs on the UI thread; a playing slideshow reports done when it stops. */
    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action instanceof PlaySlideshowOverlayAction || action instanceof StartOverlayAction) {
                    // A Start becomes a slideshow with default settings, taking only stopAtEnd
                    // from the Start action.
                    final PlaySlideshowOverlayAction play = action instanceof PlaySlideshowOverlayAction ? (PlaySlideshowOverlayAction) action
                            : new PlaySlideshowOverlayAction();
                    if (action instanceof StartOverlayAction) {
                        play.stopAtEnd = ((StartOverlayAction) action).stopAtEnd;
                    }
                    _lifecycle.removeVisibilityBlocker(_hiddenBlocker);
                    playSlideshow(play, executionDelegate);
                    // No done here: playSlideshow keeps the delegate and reports it when the
                    // slideshow stops or is toggled off.
                    return;
                }
                if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction) {
                    stopSlideshow();
                } else if (action instanceof ChangeStateOverlayAction) {
                    // An unknown state name gives -1, which only reveals the overlay.
                    changeState(indexOf(((ChangeStateOverlayAction) action).state), _overlay.stateTransitionDuration);
                } else if (action instanceof NextStateOverlayAction) {
                    final NextStateOverlayAction next = (NextStateOverlayAction) action;
                    step(next.isForwardDirection, next.stopAtEnd, _overlay.stateTransitionDuration);
                } else if (action instanceof ResetOverlayAction) {
                    stopSlideshow();
                    // Jumps to the default state, or the first when there is none, without a fade.
                    changeState(_overlay.defaultState == null ? 0 : indexOf(_overlay.defaultState.id), 0);
                }
                // Every other action, including unknown types, reports done at once.
                executionDelegate.done();
            }
        });
    }

    /** A match on the "state" attribute shows the state the binding names. */
    @Override
    public void handleMatch(final MatchOverlayBinding match, final boolean matches) {
        final String state = matches ? match.valueToSetIfMatch : match.valueToSetIfNoMatch;
        // Other attributes and a null value are ignored; the change itself runs on the UI thread.
        if (STATE_PROPERTY.equals(match.attributeToSet) && state != null) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeState(indexOf(state), _overlay.stateTransitionDuration);
                }
            });
        }
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        for (StateView state : _states) {
            state.registerChildrenForBinding(bindingService);
        }
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        for (StateView state : _states) {
            state.unregisterChildrenForBinding(bindingService);
        }
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestures;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestures;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        // Scaling goes to every state, not only the visible one, then layout is redone.
        for (StateView state : _states) {
            state.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
        }
        requestLayout();
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        for (StateView state : _states) {
            state.setViewportWhenScaled(viewport, viewInMotion);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every state is measured with the parent's specs; this view takes the size the specs
        // give, 0 when unspecified.
        for (StateView state : _states) {
            state.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (StateView state : _states) {
            // All states share the top-left corner, stacked at their measured sizes.
            state.layout(0, 0, state.getMeasuredWidth(), state.getMeasuredHeight());
        }
    }

    /** The memory of the current state, plus the others where they are kept near. */
    @Override
    public int getMemoryEstimate(LifecycleState lifecycleState) {
        int bytes = 0;
        for (int i = 0; i < _states.size(); i++) {
            // Uses the same mapping as updateStates: in view, 3 states count the current one as
            // IN_VIEW and two as NEAR.
            bytes += _states.get(i).getMemoryEstimate(i != _current && lifecycleState == LifecycleState.IN_VIEW ? LifecycleState.NEAR : lifecycleState);
        }
        return bytes;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean taken = false;
        for (StateView state : _states) {
            // Every state is asked, with no early stop; true if any took the layer type.
            taken |= state.setLayerType(layerType);
        }
        return taken;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
