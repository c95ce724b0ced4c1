/*
 * Extends the base lifecycle tracking so an HTML asset view loads its content when it comes near
 * or into view, and unloads it when it goes outside or exits far. Load and unload requests are
 * posted to the UI thread through ThreadUtils. Each post first removes both pending runnables, so
 * only the latest request waits in the queue. Losing focus while at FAR or closer marks the view
 * to reload next time instead of unloading it.
 */
package com.cytaza.android2.content.delegates;

import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {


    private final HtmlAssetView _htmlAssetView;
    private final ThreadUtils _threadUtils;
    /**
     * Guards the remove-then-post pair so two threads cannot interleave and leave both runnables
     * queued.
     */
    private final Object _loadContentLock = new Object();
    /**
     * The same runnable instances are reused for every post so removeUiThreadRunnable can find and
     * cancel them.
     */
    private Runnable _loadRunnable = new Runnable(){
        @Override
        public void run() {
            _htmlAssetView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _htmlAssetView.unloadContent();
        }
    };


    /**
     * Package-private; ContentLifecycleDelegateFactory builds instances.
     */
    HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils){
        super(htmlAssetView, contentType, signalFactory);

        _htmlAssetView = htmlAssetView;
        _threadUtils = threadUtils;
    }



    @Override
    public void onInView() {
        super.onInView();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
        loadContent();
    }


    @Override
    public void onNear(int priority, WindowLocation location) {
        super.onNear(priority, location);

        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
        loadContent();
    }


    @Override
    public void onOutside() {
        super.onOutside();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
        unloadContent();
    }


    @Override
    public void onExitFar() {
        super.onExitFar();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        unloadContent();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // EXIT_FAR and OUTSIDE have the lowest ordinals, so this holds for FAR, NEAR and IN_VIEW.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()){
            _htmlAssetView.forceNextReload();
        } else {
            unloadContent();
        }
    }


    private void loadContent(){
        postExclusively(_loadRunnable);
    }


    private void unloadContent(){
        postExclusively(_unloadRunnable);
    }


    /**
     * The opposing request is cancelled too. For example, an unload followed at once by a load
     * leaves only the load queued.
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
