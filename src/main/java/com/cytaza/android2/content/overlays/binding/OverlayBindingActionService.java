/*
 * Keeps a registry of overlay views, keyed by overlay id plus article id, and wires the bindings
 * declared on each overlay to the views they target. A match binding listens for property changes
 * on its target and calls handleMatch on the owning view. An event binding listens for events on
 * its target and schedules the binding's action on a task scheduler. When a binding's target is
 * not registered yet, the owner is parked and wired up once the target registers. Fragment pause,
 * destroy and focus-index changes cancel tasks or reset everything, and postConstruct must supply
 * the context before any action is scheduled.
 */
package com.cytaza.android2.content.overlays.binding;

import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.BaseOverlayAction;
import com.cytaza.android2.articlemodel.BindableOverlay;
import com.cytaza.android2.articlemodel.IOverlayBinding;
import com.cytaza.android2.articlemodel.MatchOverlayBinding;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Service for scheduling and executing binding actions for overlays.
 */
public class OverlayBindingActionService {
    /**
     * Filled by the application graph's inject call at the start of the constructor; it must be
     * set before the scheduler is created from it.
     */
    @Inject
    BindingsFactory _bindingsFactory;

    /**
     * Registered views, one per key; a second registration under the same key is ignored rather
     * than replacing the first.
     */
    private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<OverlayHashKey, IOverlayView>();
    /**
     * Owner views whose binding target was not registered when their bindings were processed,
     * keyed by that missing target's key; a set, so the same owner parked twice for one target is
     * stored once.
     */
    private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = new HashMap<OverlayHashKey, Set<IOverlayView>>();
    /**
     * Event handlers keyed by the target overlay whose event signal they were added to, not by the
     * binding owner.
     */
    private Map<OverlayHashKey,List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>>();
    /**
     * Match handlers keyed by the target overlay whose property-change signal they listen on.
     */
    private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>>();
    /**
     * Also serves as the lock guarding the foreground flag, so pause, resume and scheduling see
     * the flag consistently.
     */
    private final OverlayActionTaskScheduler _taskScheduler;
    /**
     * Read and written only inside a block synchronized on the task scheduler.
     */
    private boolean _isFragmentInForeground = true;
    private final CollectionFragment _fragment;
    /**
     * Set exactly once by postConstruct; task creation in scheduleAction receives it, so actions
     * scheduled before that call get a null context.
     */
    private CollectionContext _context = null;

    public OverlayBindingActionService(Executor executor, CollectionFragment fragment) {
        // Injection has to come first because the next line dereferences the injected factory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _taskScheduler = _bindingsFactory.getOverlayActionTaskScheduler(executor, 10);
        _fragment = fragment;
        _fragment.getPausedSignal().add(_fragmentPausedHandler);
        _fragment.getDestroyedSignal().add(_fragmentDestroyedHandler);
        _fragment.getResumedSignal().add(_fragmentResumedHandler);
    }

    /**
     * Accepts one non-null context; a null argument or a second call throws IllegalStateException,
     * so the scroll listener is added only once.
     */
    public void postConstruct(CollectionContext context) {
        if ((context == null) ||
            (_context != null)) {
            throw new IllegalStateException();
        }
        _context = context;
        _context.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
    }

    /**
     * Views that are not IOverlayView are ignored with a warning. On first registration the view
     * is stored before its bindings are processed, so a binding that targets its own id can find
     * it, and any owners waiting on this overlay are wired in the same pass.
     */
    public void registerOverlay(Article article, Overlay overlay, View view) {
        if (view instanceof IOverlayView) {
            OverlayHashKey key = new OverlayHashKey(article, overlay);
            if (!_overlays.containsKey(key)) {
                IOverlayView overlayView = (IOverlayView) view;
                DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);
                _overlays.put(key, (IOverlayView) view);
                // A null id means every binding of this overlay is processed, not only those aimed
                // at one target.
                hookupListeners(article, overlayView, null);

                if (overlayView instanceof IBindableOverlayView) {
                    IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
                    // Passes this service to the view so it can register its children with it.
                    bindableView.registerChildrenForBinding(this);
                }
            }
            else {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?",
                        overlay.id);
            }
        }
        else {
            DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
        }
    }

    /**
     * An unknown key is tolerated: remove returns null, removeListeners ignores null, and the null
     * check below skips the children step. Pending hookups parked under this overlay's id are
     * kept.
     */
    public void unregisterOverlay(Article article, Overlay overlay) {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);
        OverlayHashKey key = new OverlayHashKey(article, overlay);
        IOverlayView overlayView = _overlays.remove(key);
        removeListeners(overlayView);
        _eventHandlers.remove(key);
        _changeHandlers.remove(key);

        if ((overlayView != null) && (overlayView instanceof IBindableOverlayView)) {
            IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
            bindableView.unregisterChildrenForBinding(this);
        }
    }

    /**
     * Cancels tasks first so nothing queued runs against views being detached, then strips
     * listeners from every registered view and empties all four maps; views must be registered
     * again afterwards.
     */
    public void reset() {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");
        _taskScheduler.cancelAll();
        for (IOverlayView overlayView : _overlays.values()) {
            removeListeners(overlayView);
        }
        _overlays.clear();
        _pendingHookups.clear();
        _eventHandlers.clear();
        _changeHandlers.clear();
    }

    /**
     * Returns null when no view is registered under the key or the registered one is not a View.
     */
    public synchronized View getOverlayById(Article article, String targetId) {
        OverlayHashKey key = new OverlayHashKey(article, targetId);
        IOverlayView found = _overlays.get(key);
        return (found instanceof View) ? (View) found : null;
    }

    public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type event, String id) {
        // Builds the task id the same way scheduleAction does, so only tasks of this overlay and
        // event type are cancelled.
        _taskScheduler.cancelTasksByIdAndEventType(makeId(article, id), event);
    }

//
// Privates
//

    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void dontCare) {
            // During a configuration change such as rotation nothing is cancelled, so pending
            // tasks survive the fragment being recreated.
            if (!_fragment.getActivity().isChangingConfigurations()) {
                synchronized (_taskScheduler) {
                    _isFragmentInForeground = false;
                    // Clearing the flag and cancelling under one lock means no task can be
                    // scheduled between the two steps.
                    _taskScheduler.cancelAll();
                }
            }
        }
    };

    private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void dontCare) {
            // A destroy caused by a configuration change keeps the registry and listeners intact.
            if (!_fragment.getActivity().isChangingConfigurations()) {
                reset();
            }
        }
    };

    private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void dontCare) {
            if (!_fragment.getActivity().isChangingConfigurations()) {
                synchronized (_taskScheduler) {
                    // Only lets new actions be scheduled again; tasks cancelled on pause are not
                    // restored.
                    _isFragmentInForeground = true;
                    // TODO: Restart UI thread progress / slideshow / auto-advance / etc.?
                }
            }
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // Other property names are ignored.
            if ("scrollPosition".equals(change.getPropertyName())) {
                // If the collection's focused item changed, reset the binding service
                CollectionScrollPosition oldPosition = (CollectionScrollPosition) change.getOldValue();
                CollectionScrollPosition newPosition = (CollectionScrollPosition) change.getNewValue();
                // Reset happens only when both positions are known and the focus index differs,
                // e.g. focus 3 to 4 resets, while a null old position on the first update does
                // not.
                if ((oldPosition != null) &&
                    (newPosition != null) &&
                    (oldPosition.getFocusIndex() != newPosition.getFocusIndex())) {
                    reset();
                }
            }
        }
    };

    /**
     * While the fragment is in the background the action is dropped with a log entry, not
     * deferred. A null task from the factory means nothing is scheduled.
     */
    private void scheduleAction(BaseOverlayAction action, IOverlayView sender, Article article, Overlay overlay,
                                OnEventOverlayBinding.Type event) {
        synchronized (_taskScheduler) {
            if (!_isFragmentInForeground) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Failed to schedule overlay binding action; fragment is in the background");
            }
            else {
                // The overlay passed in is the binding owner's data, so the task id names the
                // owner, not the target that fired the event.
                String id = overlay.id;
                Runnable task = OverlayActionTasks.createTaskForAction(_context, action, sender, id, event);
                if (task != null) {
                    String taskId = makeId(article, id);
                    // Cancelling by id first lets a new action replace any still-pending task for
                    // the same owner overlay.
                    _taskScheduler.cancelTasksById(taskId);
                    _taskScheduler.schedule(task, taskId, event);
                }
            }
        }
    }

    private void removeListeners(IOverlayView overlayView) {
        // A null view or one that is not bindable is left alone, since instanceof is false for
        // both.
        if (overlayView instanceof IBindableOverlayView) {
            IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;

            // TODO: This is really, really crude; and there are plenty of cases where this will
            // not remove the correct items.  Need to restructure the entire bindable overlay view.
            bindableView.getEventSignal().removeAll();
            bindableView.getPropertyChangeSignal().removeAll();
        }
    }

    /**
     * The list is created on first use; adding the same handler twice stores it twice.
     */
    private void registerEventHandler(Article article, String targetId, Signal.Handler<IBindableOverlayView.Event> handler) {
        OverlayHashKey key = new OverlayHashKey(article, targetId);
        List<Signal.Handler<IBindableOverlayView.Event>> handlers = _eventHandlers.get(key);
        if (handlers == null) {
            handlers = new ArrayList<Signal.Handler<IBindableOverlayView.Event>>();
            _eventHandlers.put(key, handlers);
        }
        handlers.add(handler);
    }

    /**
     * Keyed by the target's own overlay data, matching the key unregisterOverlay removes.
     */
    private void registerChangeHandler(Article article, Overlay overlay, Signal.Handler<IBindableOverlayView.PropertyChange> handler) {
        OverlayHashKey key = new OverlayHashKey(article, overlay);
        List<Signal.Handler<IBindableOverlayView.PropertyChange>> handlers = _changeHandlers.get(key);
        if (handlers == null) {
            handlers = new ArrayList<Signal.Handler<IBindableOverlayView.PropertyChange>>();
            _changeHandlers.put(key, handlers);
        }
        handlers.add(handler);
    }

    private void addPendingHookup(Article article, String targetId, IOverlayView overlayView) {
        OverlayHashKey key = new OverlayHashKey(article, targetId);
        Set<IOverlayView> pendingList = _pendingHookups.get(key);
        if (pendingList == null) {
            pendingList = new HashSet<IOverlayView>();
            _pendingHookups.put(key, pendingList);
        }
        pendingList.add(overlayView);
    }

    /**
     * With a non-null id only bindings whose target equals that id are processed. Example: owner A
     * has an event binding targeting B and registers first, so A is parked under B's key. When B
     * registers, this runs for B with a null id, then drains that entry and calls itself for A
     * with id B, which now finds B and attaches the handler.
     */
    private void hookupListeners(Article article, final IOverlayView overlayView, String id) {
        Overlay overlay = overlayView.getData();
        String idForData = overlay.id;

        if (overlay instanceof BindableOverlay) {
            BindableOverlay bindData = (BindableOverlay) overlay;
            if (bindData.bindings != null) {
                for (IOverlayBinding binding : bindData.bindings) {
                    processBinding(article, binding, overlayView, id);
                }
            }
        }

        // Removed before the loop, so owners still unresolved after the retry must park themselves
        // again under a fresh entry.
        Set<IOverlayView> pendingHookups = _pendingHookups.remove(new OverlayHashKey(article, idForData));
        if (pendingHookups != null) {
            for (IOverlayView pending : pendingHookups) {
                hookupListeners(article, pending, idForData);
            }
        }
    }

    /**
     * A binding with a null target points at the owner itself, so it never becomes pending.
     */
    private void processBinding(final Article article, IOverlayBinding binding, final IOverlayView overlayView, String id) {
        if (binding instanceof MatchOverlayBinding) {
            final MatchOverlayBinding matchBinding = (MatchOverlayBinding) binding;
            if ((id == null) || (id.equals(matchBinding.target))) {
                IOverlayView target = (matchBinding.target != null)
                        ? _overlays.get(new OverlayHashKey(article, matchBinding.target))
                        : overlayView;

                // A found target that is not bindable, or an owner that is not bindable, gets no
                // handler and is not parked either.
                if (target != null) {
                    if ((target instanceof IBindableOverlayView) &&
                            (overlayView instanceof IBindableOverlayView)) {
                        IBindableOverlayView targetView = (IBindableOverlayView) target;
                        final IBindableOverlayView hookupView = (IBindableOverlayView) overlayView;

                        Signal.Handler<IBindableOverlayView.PropertyChange> handler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
                            @Override
                            public void onDispatch(IBindableOverlayView.PropertyChange change) {
                                // A value that does not equal valueToMatch, including a null one,
                                // reports false to handleMatch instead of being skipped.
                                if (matchBinding.attributeToMatch.equals(change.name)) {
                                    if (matchBinding.valueToMatch != null) {
                                        hookupView.handleMatch(matchBinding,
                                                matchBinding.valueToMatch.equals(change.value));
                                    }
                                    else {
                                        DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
                                    }
                                }
                            }
                        };
                        // The handler is recorded under the target's key because it lives on the
                        // target's signal.
                        Overlay overlay = target.getData();
                        registerChangeHandler(article, overlay, handler);
                        targetView.getPropertyChangeSignal().add(handler);
                    }
                } else {
                    addPendingHookup(article, matchBinding.target, overlayView);
                }
            }
        }
        else if (binding instanceof OnEventOverlayBinding) {
            OnEventOverlayBinding eventBinding = (OnEventOverlayBinding) binding;
            if ((id == null) || (id.equals(eventBinding.target))) {
                IOverlayView target = (eventBinding.target != null)
                        ? _overlays.get(new OverlayHashKey(article, eventBinding.target))
                        : overlayView;

                if (target != null) {
                    addEventHandler(article, target, overlayView, eventBinding);
                } else {
                    addPendingHookup(article, eventBinding.target, overlayView);
                }
            }
        }
    }

    /**
     * Targets that are not bindable get no handler. The owner's data is read at dispatch time, so
     * the overlay id used for the task id reflects the owner's current data.
     */
    private void addEventHandler(final Article article, IOverlayView target, final IOverlayView bindingOwner,
            final OnEventOverlayBinding eventBinding) {
        if (target instanceof IBindableOverlayView) {
            IBindableOverlayView bindableView = (IBindableOverlayView) target;

            Signal.Handler<IBindableOverlayView.Event> eventHandler = new Signal.Handler<IBindableOverlayView.Event>() {
                @Override
                public void onDispatch(IBindableOverlayView.Event eventArgs) {
                    Overlay overlay = bindingOwner.getData();
                    // One target view may carry handlers for several event types; each handler
                    // schedules only for its own binding's type.
                    if (eventBinding.type == eventArgs.type) {
                        scheduleAction(eventBinding.action, bindingOwner, article, overlay, eventArgs.type);
                    }
                }
            };

            bindableView.getEventSignal().add(eventHandler);
            registerEventHandler(article, target.getData().id, eventHandler);
        }
    }

    /**
     * Joins overlay id and article id, e.g. overlay "btn" in article "42" gives "btn@42"; both map
     * keys and task ids use this form.
     */
    static String makeId(Article article, String id) {
        return id + "@" + article.getId();
    }

    /**
     * Equality and hash depend only on the composed string, so a key built from an Overlay and one
     * built from its id string are interchangeable.
     */
    public static class OverlayHashKey {
        private final String _key;

        public OverlayHashKey(Article article, Overlay overlay) {
            _key = makeId(article, overlay.id);
        }

        public OverlayHashKey(Article article, String overlayId) {
            _key = makeId(article, overlayId);
        }

        @Override
        public int hashCode() {
            return _key.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof OverlayHashKey)
                    ? _key.equals(((OverlayHashKey)other)._key)
                    : false;
        }

        @Override
        public String toString() {
            return _key;
        }
    }
}
