/*
 * Singleton factory for the lifecycle delegates of HTML asset views and web overlay views. It
 * passes each argument straight to the package-private constructors, which lets code outside this
 * package obtain them.
 */
package com.cytaza.android2.content.delegates;

import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.content.overlays.web.WebOverlayView;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {


    @Inject
    public ContentLifecycleDelegateFactory() { }


    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(
        HtmlAssetView htmlAssetView,
        LoadPriority.ContentType contentType,
        SignalFactory signalFactory,
        ThreadUtils threadUtils) {
        return new HtmlAssetLifecycleDelegate(htmlAssetView, contentType, signalFactory, threadUtils);

    }


    /**
     * shouldAutoStart and autoStartDelay decide when the overlay loads. With auto-start on and a
     * delay of 0 it loads as soon as it nears or enters view; otherwise loading waits for
     * onAutoStart, and only if auto-start is on.
     */
    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(
        WebOverlayView webOverlayView,
        boolean shouldAutoStart,
        int autoStartDelay,
        CollectionContext context,
        Executor executor,
        SignalFactory signalFactory,
        ThreadUtils threadUtils) {
        return new WebOverlayLifecycleDelegate(
            webOverlayView, shouldAutoStart, autoStartDelay, context, executor, signalFactory, threadUtils);
    }

}
