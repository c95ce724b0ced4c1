/*
 * Turns the actions that overlays declare for an event into Runnables and runs them as plain,
 * sleep, open-link, sequence or parallel tasks. createTaskForAction is the entry point, and it
 * recurses through groups to build a tree of tasks. Actions inside a group get a blocking
 * delegate, so each simple action waits until its target overlay reports done or cancel; a
 * top-level action does not wait. Cancellation travels upward as CancellationException:
 * interrupts, a target's cancel or a cancelled child all raise it, and the enclosing sequence or
 * parallel loop catches it to stop.
 */
package com.cytaza.android2.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.articlemodel.BaseOverlayAction;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OpenLinkAction;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.OverlayActionGroup;
import com.cytaza.android2.articlemodel.SleepOverlayAction;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.content.overlays.ButtonOverlayView;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.SharedResourceUtils;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks {

    /* Overlays can be declared to react to certain events (tapping, reset,...
     * in which case they contain a list of actions for each such event.
     * In reaction to such an event the method below will create a 
     * corresponding task for an action.
     */
    private static Runnable internalCreateTaskForAction(CollectionContext navContext,
                                                        BaseOverlayAction action,
                                                        IOverlayView sender,
                                                        String eventId,
                                                        OnEventOverlayBinding.Type eventType,
                                                        boolean isInGroup) {
        // Stays null when no branch matches, for example a group whose type is neither PARALLEL
        // nor SEQUENCE; the caller then gets null after the debug log.
        Runnable task = null;
        if (action instanceof OverlayActionGroup) {
            OverlayActionGroup group = (OverlayActionGroup) action;
            if (group.type == OverlayActionGroup.Type.PARALLEL) {
                // If there is just a single action inside of parallel group,
                // parallel execution does not matter so we can just use
                // that single action instead of the parallel group.
                if (group.actions != null && group.actions.size() == 1) {
                    // Recursion keeps the caller's isInGroup, so a single simple action still
                    // blocks when it sits inside an enclosing group.
                    BaseOverlayAction singularAction = group.actions.get(0);
                    task = internalCreateTaskForAction(navContext,
                                                       singularAction, sender,
                                                       eventId, eventType, isInGroup);
                }
                else {
                    task = new ParallelActionTask(navContext, group, sender,
                                                  eventId, eventType);
                }
            }
            else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
                task = new SequenceActionTask(navContext, group, sender,
                                              eventId, eventType);
            }
        }
        else if (action instanceof SleepOverlayAction) {
            // The specific action kinds are tested before the general OverlayAction branch, which
            // therefore only receives actions that matched none of them.
            SleepOverlayAction sl = (SleepOverlayAction) action;
            // A loopCount of zero or less still sleeps once; for example timeInMs 500 with
            // loopCount 3 gives one sleep of 1500 ms.
            int loopCount = sl.loopCount > 0 ? sl.loopCount : 1;
            task = new SleepActionTask(sl.timeInMs * loopCount);
        }
        else if (action instanceof OpenLinkAction) {
            task = new OpenLinkActionTask((OpenLinkAction) action, sender, eventId, navContext.getNavigationController());
        }
        else if(action instanceof OverlayAction) {
            task = new SimpleActionTask((OverlayAction) action, sender,
                                        eventType, navContext.getOverlayBindingActionService(),
                                        isInGroup);
        }

        if (null == task)
            DpsLog.d(DpsLogCategory.OVERLAYS,
                    "Asked to create unsupported action %s",
                     action != null ? action.getClass().getName() : "null");
        return task;
    }

    public static Runnable createTaskForAction(CollectionContext context,
                                               BaseOverlayAction action,
                                               IOverlayView sender,
                                               String overlayId,
                                               OnEventOverlayBinding.Type event) {
        // Top-level tasks pass isInGroup false, so their simple actions use the non-blocking
        // delegate and return without waiting for the target.
        return internalCreateTaskForAction(context, action, sender,
                                           overlayId, event, false);
    }

    /**
     * Extends the target's done/cancel callbacks with await and isCanceled, which SimpleActionTask
     * checks after handing the action to the target.
     */
    private static interface ActionTaskDelegate
    extends IOverlayActionTarget.ExecutionDelegate {
        void await();
        boolean isCanceled();
    }

    /**
     * Every method is a no-op, so await returns at once and isCanceled is always false.
     */
    private static final class NonBlockingDelegate
    implements ActionTaskDelegate {
        public NonBlockingDelegate() {}

        @Override
        public void done() {}

        @Override
        public void await() {}

        @Override
        public void cancel() {}

        @Override
        public boolean isCanceled() {
            return false;
        }
    }

    /**
     * A latch of one is released by the first done or cancel, and later calls have no further
     * effect on await.
     */
    private static final class BlockingDelegate
    implements ActionTaskDelegate {
        private volatile boolean _canceled = false;
        private final CountDownLatch _flag = new CountDownLatch(1);

        public BlockingDelegate() {}

        @Override
        public void done() {
            _flag.countDown();
        }

        @Override
        public void await() {
            try {
                // Blocks the task's thread until the target calls done or cancel.
                _flag.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting turns into CancellationException, which the enclosing
                // sequence or parallel task catches to stop.
                throw new CancellationException();
            }
        }

        @Override
        public void cancel() {
            synchronized(this) {
                // The flag is set before the latch opens, so a thread that returns from await and
                // then calls isCanceled sees true.
                _canceled = true;
                _flag.countDown();
            }
        }

        @Override
        public synchronized boolean isCanceled() {
            return _canceled;
        }
    }

    private static class SleepActionTask implements Runnable {
        private int _timeInMs;

        SleepActionTask(int timeInMs) {
            _timeInMs = timeInMs;
        }

        /**
         * Runs the associated action.
         *
         * @throws CancellationException if the task execution has been cancelled
         */
        @Override
        public void run() {
            try {
                // Occupies the calling thread for the full duration; inside a sequence this delays
                // the next action.
                Thread.sleep(_timeInMs);
            }
            catch(InterruptedException e) {
                throw new CancellationException();
            }
        }
    }

    private static class SequenceActionTask implements Runnable {
        /**
         * Holds child tasks in declaration order; actions that produced no task are skipped.
         */
        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;

        SequenceActionTask(CollectionContext navContext,
                           OverlayActionGroup group, IOverlayView sender,
                           String eventId, OnEventOverlayBinding.Type eventType) {
            _group = group;
            for(BaseOverlayAction action : _group.actions) {
                // Children are built with isInGroup true, so each simple action blocks until its
                // target finishes and the next one starts only after that.
                Runnable task = internalCreateTaskForAction(navContext, action,
                                                            sender, eventId,
                                                            eventType, true);
                if (task != null)
                    _tasks.add(task);
            }
        }

        /**
         * Runs the associated actions; a cancellation stops the sequence.
         */
        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // A negative loopCount repeats forever and stops only when the thread is
                    // interrupted or a child throws CancellationException; zero runs nothing, and
                    // 2 runs the whole list twice.
                    if (_group.loopCount < 0) {
                        while(true) {
                            // Thread.interrupted also clears the interrupt flag, so the thread is
                            // no longer marked interrupted after the loop stops.
                            if (Thread.interrupted()) throw new CancellationException();
                            runActions();
                        }
                    }
                    for(int i = _group.loopCount; i > 0; --i) {
                        runActions();
                    }
                }
                catch(CancellationException e) { }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS,
                     "Finished with sequence action %s",
                     _group.toString());
        }

        private void runActions() throws CancellationException {
            // A CancellationException from any task skips the rest of the list and every later
            // pass.
            for (Runnable task : _tasks) {
                task.run();
            }
        }
    }

    public static class ParallelActionTask implements Runnable {
        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;

        /**
         * Set by the injection in the constructor; runActions and runActionsAndWait depend on it.
         */
        @Inject BackgroundExecutor _backgroundExecutor;

        ParallelActionTask(CollectionContext navContext,
                           OverlayActionGroup group, IOverlayView sender,
                           String eventId, OnEventOverlayBinding.Type eventType) {
            // Injection runs first so that _backgroundExecutor is available to every later run.
            MainApplication.getApplication().getApplicationGraph().inject(this);

            _group = group;

            // Children are built as group members, so each simple action blocks its executor
            // thread until its target finishes.
            for(BaseOverlayAction action : _group.actions) {
                Runnable task = internalCreateTaskForAction(navContext, action,
                                                            sender, eventId,
                                                            eventType, true);
                if (task != null)
                    _tasks.add(task);
            }
        }

        /**
         * Runs the associated actions on the background executor.
         */
        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // A negative loopCount repeats whole passes forever, and each pass waits until
                    // all tasks end; only a CancellationException ends the loop.
                    if (_group.loopCount < 0) {
                        while(true) {
                            runActionsAndWait();
                        }
                    }
                    // Finite passes only submit work and do not wait, so loopCount 2 queues every
                    // task twice and run returns straight away; cancellations in children happen
                    // on executor threads and never reach this loop.
                    for(int i = _group.loopCount; i > 0; --i) {
                        runActions();
                    }
                }
                catch(CancellationException e) {
                }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS,
                     "Finished with parallel action %s",
                     _group.toString());
        }

        private void runActions() throws CancellationException {
            for (final Runnable task : _tasks) {
                // Each task is wrapped in its own Runnable and handed to the executor; exceptions
                // thrown there stay on the executor thread.
                _backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
            }
        }

        /**
         * Submits every task and waits until all of them end; a cancelled task cancels the pass.
         */
        private void runActionsAndWait() throws CancellationException {
            // One count per task; the check in run ensures there is at least one task here.
            final CountDownLatch latch = new CountDownLatch(_tasks.size());
            final AtomicBoolean canceled = new AtomicBoolean(false);
            for (final Runnable task : _tasks) {
                _backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (CancellationException e) {
                            // A child's cancellation is only recorded here; it is raised on the
                            // waiting thread once all tasks have ended.
                            canceled.set(true);
                        } finally {
                            // Counting down in finally releases the latch even when a task throws
                            // something other than CancellationException, so await cannot hang on
                            // a failed child.
                            latch.countDown();
                        }
                    }
                });
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Interrupting the waiting thread ends the pass without waiting for the submitted
                // tasks, which keep running.
                throw new CancellationException();
            }
            if (canceled.get())
                throw new CancellationException();
        }

    }

    private static class SimpleActionTask implements Runnable {
        private final OverlayAction _action;
        private final IOverlayView _sender;
        private final OnEventOverlayBinding.Type _event;
        private final boolean _forGroup;
        private final OverlayBindingActionService _bindingService;

        SimpleActionTask(OverlayAction action, IOverlayView sender,
                         OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService,
                         boolean isInGroup) {
            _bindingService = bindingService;
            _action = action;
            _sender = sender;
            _forGroup = isInGroup;
            _event = event;
        }

        @Override
        public void run() {
            IOverlayActionTarget target = resolveTarget();
            if(target != null)
                invokeActionOnTarget(target);
        }

        private void invokeActionOnTarget(IOverlayActionTarget target) {
            // Inside a group the delegate blocks until the target signals; at top level it returns
            // immediately.
            ActionTaskDelegate delegate = null;
            if (_forGroup)
                delegate = new BlockingDelegate();
            else
                delegate = new NonBlockingDelegate();

            // The target receives the delegate and is expected to call done or cancel when the
            // action completes.
            target.executeAction(_action, delegate, _event);
            delegate.await();
            // A cancel from the target becomes CancellationException, which stops the enclosing
            // sequence or parallel pass.
            if (delegate.isCanceled())
                throw new CancellationException();
        }

        private IOverlayActionTarget resolveTarget() {
            IOverlayActionTarget target = null;
            // A named target is looked up among the sender article's overlays; if that overlay is
            // not an IOverlayActionTarget the result is null and the sender is not used in its
            // place.
            if (_sender.getArticle() != null && _action.target != null) {
                View overlayView = _bindingService.getOverlayById(_sender.getArticle(),
                                                                  _action.target);
                if (overlayView instanceof IOverlayActionTarget)
                    target = (IOverlayActionTarget)overlayView;
            }
            else if (_sender instanceof IOverlayActionTarget){
                // Without an article or a target id, the action applies to the sender itself, if
                // it can receive actions.
                target = (IOverlayActionTarget)_sender;
            }
            return target;
        }

    }

    public static class OpenLinkActionTask implements Runnable {
        private final Uri _uri;
        private final IOverlayView _sender;
        private final String _overlayId;
        private final boolean _openInApp;
        private final boolean _requestConfirmation;
        private final NavigationController _navController;

        @Inject SharedResourceUtils _sharedResourceUtils;
        @Inject FileUtils _fileUtils;
        @Inject ThreadUtils _threadUtils;

        OpenLinkActionTask(OpenLinkAction action, IOverlayView sender,
                           String eventId, NavigationController navController) {
            // Injection must come before the URI handling below, which uses _fileUtils and
            // _sharedResourceUtils.
            MainApplication.getApplication().getApplicationGraph().inject(this);

            // A URI without a scheme is treated as relative to the article's package.
            if (action.uri != null && action.uri.getScheme() == null) {
                // HTMLResources is looked for next to the article root, in the root's parent
                // directory.
                File dirRoot = sender.getArticle().getRoot().getParentFile();
                File htmlResourceRoot = _fileUtils.appendPathToFile(dirRoot, "HTMLResources");
                String resPath = htmlResourceRoot.getAbsolutePath();
                String origHtmlResourcePath =
                        action.uri.getPath().replaceFirst("HTMLResources",
                                                          "file://"+resPath);
                // The rewritten URI then goes through the shared-resource conversion for the
                // sender's article.
                _uri = _sharedResourceUtils.convertArticleSharedResourceUri(sender.getArticle(),
                        Uri.parse(
                                origHtmlResourcePath));
            }
            else {
                _uri = action.uri;
            }
            _sender = sender;
            _navController = navController;
            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = eventId;
        }

        /**
         * Only posts work to the UI thread and returns, so inside a group this task does not wait
         * for the link to open.
         */
        @Override
        public void run() {
            // Navigation and the confirmation dialog run on the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String scheme = _uri.getScheme();

                    // A URI that has no scheme after the constructor's rewrite cannot be routed
                    // and is only logged.
                    if (scheme == null) {
                        DpsLog.e(DpsLogCategory.ACTIVITY,
                                "Cannot activate link because uri scheme is null.");
                        return;
                    }

                    // The scheme tests ignore case, so NAVTO and navto are handled the same way;
                    // these links are treated as in-app navigation and never ask for confirmation.
                    if (scheme.equalsIgnoreCase("navto")) {
                        ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
                        _navController.handleNavToUri(_uri);
                        return;
                    }

                    if (scheme.equalsIgnoreCase("goto")) {
                        ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
                        _navController.handleGoToUri(_uri);
                        return;
                    }

                    // HTTP links are recorded as going to the device browser, then go on to the
                    // confirmation logic below.
                    if (UriUtils.isHttpUri(_uri)) {
                        ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
                    }

                    // A dialog appears only when the link opens outside the app and confirmation
                    // was requested; otherwise the URI opens at once.
                    if (_openInApp || !_requestConfirmation) {
                        openUri();
                    } else {
                        Activity activity = MainApplication.getCurrentActivity();
                        // Without a current activity no dialog can be shown, and the link is not
                        // opened.
                        if (activity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.open_link_confirmation_title);
                            builder.setMessage(R.string.open_link_confirmation_body);
                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Open
                                    openUri();
                                }
                            });
                            // The cancel button has no listener, so the dialog just closes and
                            // nothing is opened.
                            builder.setNegativeButton(R.string.cancel, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                        }
                    }
                }
            });
        }

        private void openUri() {
                // Called both directly and from the dialog's OK button, on the UI thread; the
                // article and openInApp let the navigation controller decide where the URI opens.
                _navController.handleUri(_sender.getArticle(), _uri, _openInApp);
        }
    }
}
