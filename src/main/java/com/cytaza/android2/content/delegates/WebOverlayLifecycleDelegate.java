/*
 * Drives a web overlay view's content through the overlay lifecycle. With auto-start on and no
 * delay, content loads when the overlay comes near or into view; otherwise it loads later from
 * onAutoStart, and only if auto-start is on. Content is unloaded when the overlay leaves. Load and
 * unload go to the UI thread with a remove-then-post scheme, so only the newest request is
 * pending. Leaving view for NEAR also hides the soft keyboard and clears focus from the web view.
 */
package com.cytaza.android2.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.overlays.OverlayLifecycleDelegate;
import com.cytaza.android2.content.overlays.web.WebOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {


    private final CollectionFragment _fragment;
    private final WebOverlayView _webOverlayView;
    private final ThreadUtils _threadUtils;
    private final boolean _shouldAutoStart;
    private final int _autoStartDelay;
    private final Object _loadContentLock = new Object();
    private Runnable _loadRunnable = new Runnable(){
        @Override
        public void run() {
            _webOverlayView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.unloadContent();
        }
    };


    WebOverlayLifecycleDelegate(
            WebOverlayView webOverlayView,
            boolean shouldAutoStart,
            int autoStartDelay,
            CollectionContext context,
            Executor executor,
            SignalFactory signalFactory,
            ThreadUtils threadUtils){
        super(webOverlayView, shouldAutoStart, autoStartDelay, context, executor, signalFactory);

        _webOverlayView = webOverlayView;
        _autoStartDelay = autoStartDelay;
        _shouldAutoStart = shouldAutoStart;
        _fragment = context.getFragment();
        _threadUtils = threadUtils;
    }



    @Override
    public void onAutoStart() {
        super.onAutoStart();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");

        if (_shouldAutoStart) {
            loadContent();
        }
    }


    @Override
    protected boolean canAutoStart(){

        // Auto-start needs the overlay in view, focused, and blocked by nothing except its own
        // view; && binds tighter than ||. For example, blockers {view} allow a start, while {view,
        // other} or {other} do not.
        return _state == LifecycleState.IN_VIEW
                && _isFocused
                && (_visibilityBlockers.isEmpty() || _visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_webOverlayView));

    }


    @Override
    public void onInView() {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        // With a delay, or with auto-start off, nothing loads here and the overlay only reports
        // FULL readiness.
        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        } else {
            setReadyState(ReadyState.FULL);
        }
    }


    @Override
    public void onNear(int priority, WindowLocation location) {
        // Captured before super changes _state, so the test below sees the state being left.
        LifecycleState origState = _state;

        super.onNear(priority, location);

        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        // Only IN_VIEW ranks above NEAR, so this runs when the overlay scrolls out of view, not
        // when it approaches from FAR.
        if (origState.ordinal() > LifecycleState.NEAR.ordinal()) {

            InputMethodManager imm = (InputMethodManager) _webOverlayView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any soft keyboard opened for input in the web view, using its window token.
            imm.hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);

            //In case the focus is still on the web view, clear it
            _webOverlayView.clearFocus();

        }

        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        }
    }


    @Override
    public void onOutside() {
        // Captured before super sets OUTSIDE, so the unload decision uses the state being left.
        LifecycleState origState = _state;

        super.onOutside();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        // Skips the unload when already OUTSIDE or EXIT_FAR, so a repeated onOutside posts
        // nothing; resetAutoStart still runs each time.
        if (origState.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            unloadContent();
        }

        resetAutoStart();
    }


    @Override
    public void onExitFar() {
        super.onExitFar();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        // Unloads whatever the earlier state was, then resets auto-start as onOutside does.
        unloadContent();
        resetAutoStart();
    }



    @Override
    public void onUnfocus() {
        super.onUnfocus();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // Keeps loaded content and forces a reload only for an overlay at FAR or closer that loads
        // without delay. Every other case, including delayed auto-start, unloads.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0)
            _webOverlayView.forceNextReload();
        else
            unloadContent();

    }


    private void loadContent(){
        postExclusively(_loadRunnable);
    }


    private void unloadContent(){
        postExclusively(_unloadRunnable);
    }


    /**
     * The same lock-guarded remove-then-post scheme as the HTML asset delegate: each request
     * cancels both pending runnables before posting.
     */
    private void postExclusively(Runnable exclusiveRunnable){

        synchronized (_loadContentLock) {
            //If content is already in the queue, remove it before adding new content.
            removeSupercededCallbacks();
            _threadUtils.postOnUiThread(exclusiveRunnable, 0, true);
        }

    }


    private void removeSupercededCallbacks(){
        _threadUtils.removeUiThreadRunnable(_unloadRunnable);
        _threadUtils.removeUiThreadRunnable(_loadRunnable);
    }











}
