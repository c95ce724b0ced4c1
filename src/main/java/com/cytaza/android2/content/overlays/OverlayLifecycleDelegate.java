/*
 * Extends the base content lifecycle so an overlay can start itself and stay registered with a
 * binding service. Coming near, far or into view registers the overlay with the optional binding
 * service, and exiting far unregisters it and removes the fragment-pause listener. Auto-start
 * calls onAutoStart, either at once or after a delay on the executor, when the content is in view,
 * focused and unblocked. A start is attempted on entering the view, on focus and when a blocker is
 * removed; it is cancelled on near, far, exit and fragment pause, and reset on unfocus.
 */
package com.cytaza.android2.content.overlays;

import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import java.util.concurrent.Executor;

/** Lifecycle delegate for overlays that handles optional (delayed) auto start
 * and registration with the binding service.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private DelayedStarter _starter;
    private OverlayBindingActionService _bindingService;
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentPausedHandler;

    public OverlayLifecycleDelegate(
            IOverlayView content,
            OverlayBindingActionService bindingService,
            boolean shouldAutoStart,
            int autoStartDelay,
            CollectionContext context,
            Executor executor,
            SignalFactory signalFactory
    ) {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);

        _bindingService = bindingService;
        _autoStart = shouldAutoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;
        // A fragment pause cancels a pending start, except while the activity is changing
        // configuration, such as on rotation. Without a context, no handler is registered.
        if (_context != null) {
            _fragmentPausedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void data) {
                    if (!_context.getActivity().isChangingConfigurations()) {
                        cancelAutoStart();
                    }
                }
            };
            _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
        } else {
            _fragmentPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(
            IOverlayView content,
            boolean shouldAutoStart,
            int autoStartDelay,
            CollectionContext context,
            Executor executor,
            SignalFactory signalFactory
    ) {
        this(
            content,
            null,
            shouldAutoStart,
            autoStartDelay,
            context,
            executor,
            signalFactory
        );
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        this(
            content,
            bindingService,
            false,
            0,
            null,
            null,
            signalFactory
        );
    }

    @Override
    public void onInView() {
        // autoStart runs last so that canAutoStart reads the state after the base class has
        // handled entering the view.
        registerWithBindingService();

        super.onInView();

        autoStart();
    }

    public void onAutoStart() {
        /* hook for subclasses, called when the auto start fires */
    }

    public void manuallyStart() {
        // Outside IN_VIEW the call is only logged. Otherwise it cancels a pending auto-start;
        // starting the content itself is left to the caller.
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",  _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int subPriority, WindowLocation location) {
        registerWithBindingService();

        super.onNear(subPriority, location);

        // cancelAutoStart drops the starter only if it has not fired yet. A starter that already
        // fired stays in _starter and blocks autoStart until resetAutoStart clears it, as
        // onUnfocus does.
        cancelAutoStart();
    }

    @Override
    public void onFar(int subPriority, WindowLocation location) {
        registerWithBindingService();

        super.onFar(subPriority, location);

        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();

        cancelAutoStart();

        unregisterWithBindingService();
        if (_context != null) {
            _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();

        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();

        // Unlike cancel, reset drops the starter even after it fired, so the next onFocus can
        // start again. For example: focus fires a start, near keeps the starter, unfocus clears
        // it, and refocus starts again.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean setVisible = super.removeVisibilityBlocker(blocker);

        // Removing the last blocker may satisfy canAutoStart, so a start is attempted after every
        // removal.
        autoStart();

        return setVisible;
    }

    protected boolean canAutoStart() {
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        // A non-null _starter means a start is pending or has already fired, which prevents a
        // second one.
        if (_autoStart && _starter == null) {
            if (canAutoStart()) {
                if (_autoStartDelay > 0) {
                    /* If an autoStartDelay is set, executor must also be set */
                    _starter = new DelayedStarter(_autoStartDelay);
                    _executor.execute(_starter);
                } else  {
                    // With no delay and no executor, the starter runs on the calling thread, so
                    // onAutoStart fires before autoStart returns.
                    _starter = new DelayedStarter(0);
                    if (_executor != null) {
                        _executor.execute(_starter);
                    } else {
                        _starter.run();
                    }
                }
            }
        }
    }

    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        if (_starter != null && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();

            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();

            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    /**
     * Each instance covers one start attempt. run and cancel share the object's monitor, which
     * guards both flags and also serves as the wait target.
     */
    private class DelayedStarter implements Runnable {
        private int _delay;
        private boolean _canceled = false;
        private boolean _hasStarted = false;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            if (_delay > 0) {
                try {
                    // wait releases the monitor, so cancel can enter and its notifyAll ends the
                    // wait early; an interrupt also just ends the wait. If cancel ran before run
                    // began, the full delay still elapses and the flag check below skips the
                    // start.
                    wait(_delay);
                } catch (InterruptedException e) {
                }
            }

            // State and focus are checked again after the wait, but visibility blockers are not.
            if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        /**
         * Because cancel also holds the monitor, a call made while onAutoStart is running waits
         * for it to finish and then returns false.
         */
        public synchronized boolean cancel() {
            _canceled = true;
            notifyAll();

            /* If we can cancel before we've actually started, cancel was successful */
            return !_hasStarted;
        }
    }
}
