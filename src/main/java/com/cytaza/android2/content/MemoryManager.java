package com.cytaza.android2.content;

import android.view.accessibility.AccessibilityManager;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <pre>
 * Responsible for managing the application's memory. Dynamically adjusts the loading window
 * and uses its knowledge of device memory statistics to prevent OutOfMemoryErrors when possible.
 *
 * At a high level, these are the accounts managed by the {@code MemoryManager}:
 *
 * 1) OutOfMemory Backoff
 * 2) Target/Optimal Memory
 * </pre>
 *
 */
@Singleton
public class MemoryManager {

    /**
     * Static, so one listener serves every instance. It toggles every location except IN_VIEW,
     * which always stays enabled so visible content still loads.
     */
    private static final AccessibilityManager.AccessibilityStateChangeListener _accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener() {
        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            // When Accessibility is enabled, we disable pre-fetching.
            for (WindowLocation location : WindowLocation.values()) {
                if (location != WindowLocation.IN_VIEW) {
                    location.setEnabled(!enabled);
                }
            }
        }
    };

    @Inject DeviceUtils _deviceUtils;
    @Inject ThreadUtils _threadUtils;

    private int _reservedMemory;

    // The maximum memory this application should reserve for content that can be viewed (40% of the
    // device maximum). This is a guideline and does not prevent Out of Memory exceptions from occurring.
    private final int _maxReservedMemory;

    /**
     * Both signals are dispatched only from runnables posted to the UI thread, so listeners run
     * there.
     */
    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;
    private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;

    /**
     * Reset to true at the start of each pass; cleared only when an IN_VIEW estimate overflows the
     * budget.
     */
    private boolean _inViewContentCanFit = true;
    /**
     * Pairs startMemoryPass with endMemoryPass; passes cannot nest or overlap.
     */
    private boolean _memoryUpdateActive = false;
    private boolean _loadWindowsDecreased = false;
    /**
     * Membership uses equals/hashCode. Each content is handled at most once until
     * onLifecycleWindowsInvalidated clears the set.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<>();
    private final int _maxDeviceMemory;

    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    private final Runnable _outOfMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _outOfMemorySignal.dispatch(null);
        }
    };

    @Inject
    public MemoryManager(SignalFactory signalFactory) {
        super();

        // Must run before the _deviceUtils reads below, or they would see null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        //
        // Create the Signals
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _outOfMemorySignal = signalFactory.createSignal();

        //
        // Establish the Memory account targets
        _maxDeviceMemory = 1024 * 1024 * _deviceUtils.getMaxMemory();
        // With 268,435,456 this gives about 107.4 million.
        _maxReservedMemory = (int) (_maxDeviceMemory * 0.40f);

        //
        // Disable pre-caching if accessibility is enabled
        AccessibilityManager am = _deviceUtils.getAccessibilityManager();
        // With no AccessibilityManager, the prefetch locations keep whatever enabled state they
        // already had.
        if (am != null) {
            am.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
            // Applies the current state immediately; the listener alone would react only to later
            // changes.
            _accessibilityStateChangeListener.onAccessibilityStateChanged(am.isEnabled());
        }
    }

    /**
     * Will be dispatched whenever the lifecycle windows are invalidated. Once this signal
     * is dispatched the previous state of the reserved memory is invalid and should be
     * recalculated.
     */
    public Signal<Void> getInvalidateReservedMemorySignal() {
        return _invalidateReservedMemorySignal;
    }

    public Signal<Void> getOutOfMemorySignal() {
        return _outOfMemorySignal;
    }

    /**
     * @throws IllegalStateException Thrown when there is currently a memory pass active.
     */
    public synchronized void startMemoryPass() {

        // Throws rather than resetting, so a second start cannot discard the totals of a running
        // pass.
        if (_memoryUpdateActive) {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");

        // Totals restart from zero each pass, so every content must be added again.
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Adds the specific {@link IContent} to the current list of reserved memory. If the content
     * does not fit into memory, the specified content should NOT be added.
     *
     * @param content        The content to track.
     * @param location       The Window Location of the specified content.
     * @param requestedState The state that indicates whether the content was requested to be
     *                       loaded or unloaded.
     * @return True/False whether the content fit in memory.
     */
    public boolean addContent(IContent content, WindowLocation location, LifecycleState requestedState) {

        boolean contentFit = false;

        // Sanity check. Once the IN_VIEW content cannot fit, no further content should be added.
        if (!_inViewContentCanFit && requestedState != LifecycleState.IN_VIEW) {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
        }

        // Add the content's memory estimate
        int memoryEstimate = content.getMemoryEstimate(requestedState);
        // The estimate stays in the total even when false is returned.
        _reservedMemory += memoryEstimate;

        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory,
            location, requestedState, content.getClass().getSimpleName(), memoryEstimate);

        // If the reserved memory is over the max memory, whatever wasn't loaded because of the memory restrictions cannot fit.
        if (_reservedMemory > _maxReservedMemory) {

            if (requestedState == LifecycleState.IN_VIEW) {
                _inViewContentCanFit = false;
            }

            contentFit = false;
        } else {
            contentFit = true;
        }

        return contentFit;
    }

    /**
     * Removes the specific {@link IContent} from the current list of reserved memory.
     *
     * @param content        The content to track.
     * @param location       The Window Location of the specified content.
     * @param requestedState The state that indicates whether the content was requested to be
     *                       loaded or unloaded.
     */
    public void removeContent(IContent content, WindowLocation location, LifecycleState requestedState) {

        // Remove the estimate from the current reserved memory
        int memoryEstimate = content.getMemoryEstimate(requestedState);
        // Must use the same requestedState as the matching addContent, or the total drifts.
        _reservedMemory -= memoryEstimate;

        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory,
            location, requestedState, content.getClass().getSimpleName(), memoryEstimate);
    }

    /**
     * @throws IllegalStateException Thrown when a memory update pass is not started.
     */
    public synchronized void endMemoryPass() {

        if (!_memoryUpdateActive) {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);

        _memoryUpdateActive = false;
    }

    public synchronized boolean isMemoryPassActive() {
        return _memoryUpdateActive;
    }

    /**
     * Handles an out of memory error.
     * <pre>
     * The handling is as follows:
     *  1) Reduce all loading windows except IN_VIEW to {@link LifecycleState#OUTSIDE} and dispatch ONE out of memory event
     *  2) Later errors for IN_VIEW content dispatch the event again after a delay; all others are ignored
     *  3) The loading windows will be reset when Lifecycle Windows are invalidated
     * </pre>
     *
     * @param content        The content that ran out of memory.
     * @param requestedState The state that was being loaded/unloaded when the out of memory error occurred. This will
     *                       be used for error logging and to decide whether to retry.
     */
    public synchronized void onOutOfMemory(Object content, LifecycleState requestedState) {

        // Repeat errors for the same content are dropped until the windows are invalidated.
        if (_outOfMemoryContent.contains(content)) {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.", requestedState, content);
            return;
        }

        _outOfMemoryContent.add(content);

        // Only the first error since the last invalidation shrinks the windows and dispatches
        // without delay.
        if (!_loadWindowsDecreased) {

            _loadWindowsDecreased = true;

            DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", requestedState, content);

            // Set all windows except IN_VIEW to Outside
            for (WindowLocation location : WindowLocation.values()) {
                if (location != WindowLocation.IN_VIEW) {
                    location.setLifecycleState(LifecycleState.OUTSIDE);
                }
            }

            _threadUtils.postOnUiThread(_outOfMemoryRunnable, 0L, true);
        } else if (requestedState == LifecycleState.IN_VIEW) {

            DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", requestedState, content.getClass().getSimpleName(), 3000L);
            // Later IN_VIEW errors dispatch again after 3000 ms instead of shrinking further.
            _threadUtils.postOnUiThread(_outOfMemoryRunnable, 3000L, true);
        } else {

            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", requestedState, content);
        }
    }

    public synchronized void onLifecycleWindowsInvalidated() {

        for (WindowLocation location : WindowLocation.values()) {
            location.reset();
        }

        // Clearing the flag and the set lets the next error shrink the windows and dispatch
        // immediately again.
        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();
        // Listeners must recompute their reserved memory after this.
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0L, true);
    }
}
