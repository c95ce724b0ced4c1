/*
 * Shows one HTML article of a collection inside a fixed container view and reports its analytics.
 * The constructor injects dependencies, resolves the article URI and subscribes to the
 * fragment-resumed and named-anchor signals; unloadController undoes those subscriptions. The web
 * view is created lazily by setContentLifecycle on the first state other than EXIT_FAR, driven
 * through its lifecycle delegate, and destroyed on EXIT_FAR. The distance from the focus article
 * drives tracking: becoming 0 records open and view events, and leaving 0 persists the collection
 * element. Readiness is reported upward through setReadyToDisplay once the web view's ready state
 * is FULL.
 */
package com.cytaza.android2.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.content.ContentFactory;
import com.cytaza.android2.content.HtmlAssetView;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.ChangeSignalMessage;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * An IContentViewController that wraps an {@link IContent} instance for XHTML content.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {

    /**
     * Both fields are set by the application graph injection in the constructor and must be set
     * before the article URI is computed from _articleViewUtils.
     */
    @Inject ContentFactory _contentFactory;
    @Inject ArticleViewUtils _articleViewUtils;

    private final CollectionElement _collectionElement;
    private final Article _article;
    private final Uri _webViewUri;
    /**
     * A value of 0 means this article is the focused one; the constructor always replaces the
     * initial Integer.MAX_VALUE.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    /**
     * Null until setContentLifecycle receives a state other than EXIT_FAR, and reset to null by
     * unloadController so the next such state builds a fresh view.
     */
    private HtmlAssetView _webView = null;

    /**
     * The container is the stable view returned by getView; the web view is added to and removed
     * from it as a child.
     */
    private final HtmlAssetViewContainer _webViewContainer;
    private final ArticleEvents _articleEvents;
    private final CollectionEvents _collectionEvents;
    private final Signal.Handler<Void> _fragmentResumedHandler;

    public HtmlArticleContentViewController(CollectionContext context, CollectionElement element,
                                            int distanceFromFocusArticle, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(context, signalFactory);

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionElement = element;
        // The content element must be an Article; any other type throws ClassCastException here.
        _article = (Article) _collectionElement.getContentElement();
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _webViewUri = _articleViewUtils.getHtmlArticleUri(_article);
        _webViewContainer = new HtmlAssetViewContainer(context.getActivity());

        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;

        // When the hosting fragment resumes while this article is focused, the open and view
        // events are tracked again.
        _fragmentResumedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void arg) {
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
        // The _readyHandler and _namedAnchorChangedHandler field initializers run right after
        // super() returns, so the handler is already non-null here.
        _article.getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);

        // An article created already in focus tracks its view immediately, since no later distance
        // change from 0 to 0 would trigger onFocus.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);

        // Jupiter HTML articles fill the container; others are scaled to fit while keeping their aspect ratio
        if (_articleViewUtils.isJupiterHtmlArticle(_article)) {
            // -1 is MATCH_PARENT for both width and height.
            _webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        } else {
            Dimension article_d = _article.getDimensions();
            // Example: max 1024x768 and article 768x1024 give ratio_x 1.333 and ratio_y 0.75, so
            // the factor is 0.75 and the container becomes 576x768.
            float ratio_x = (float) maxDimensions.width / article_d.width;
            float ratio_y = (float) maxDimensions.height / article_d.height;
            float factor = Math.min(ratio_x, ratio_y);
            ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams((int)(article_d.width * factor), (int)(article_d.height * factor));
            _webViewContainer.setLayoutParams(layout_params);
        }
    }

    @Override
    public void unloadController() {
        // The element is persisted on every unload, even when no web view was ever created.
        _collectionElement.backgroundPersist();
        if (_webView != null) {
            // The delegate is told to exit far before the listener is detached and the view leaves
            // the container.
            _webView.getLifecycleDelegate().onExitFar();
            _webView.removeScrollListener(this);
            _webView = null;
            _webViewContainer.removeAllViews();
        }
        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
        _article.getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
    }

    @Override
    public void setImmediateVisibility(boolean immediate) {
    }

    @Override
    public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visible) {
        // Only two transitions act: leaving focus (0 to nonzero) persists the element, and
        // entering focus (nonzero to 0) tracks it. Any other change only stores the new distance.
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
            _collectionElement.backgroundPersist();
        } else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0) {
            onFocus();
        }
        _distanceFromFocusArticle = distanceFromFocusArticle;
    }

    @Override
    public void onLifecycleUpdateStarting() {
        // Nothing to do here
    }

    @Override
    public boolean addMemoryEstimate(WindowLocation location) {
        // Always reports true for any location.
        return true;
    }

    @Override
    public void updateWindowSize(WindowSize size) {
        // Each HTML article takes one vertical slice of the window size.
        size.consumeVerticalSlice();
    }

    @Override
    public void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState state) {
        // EXIT_FAR unloads the whole controller, including the signal subscriptions, instead of
        // passing a state to the web view.
        if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();
        } else {
            if (_webView == null) {
                _webView = _contentFactory.getContentForHtmlUri(
                        _context,
                        _collectionElement,
                        _webViewUri,
                        _article.isMigrated()
                );
                _webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                _webView.addScrollListener(this);
                _webViewContainer.addView(_webView);

                // The handler is registered and then called once directly, so a web view that is
                // already FULL is reported without waiting for a signal.
                _webView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
                _readyHandler.onDispatch(_webView);
            }
            switch (state) {
                case IN_VIEW:
                    _webView.getLifecycleDelegate().onInView();
                    break;
                case NEAR:
                    _webView.getLifecycleDelegate().onNear(0, windowLocation);
                    break;
                case FAR:
                    _webView.getLifecycleDelegate().onFar(0, windowLocation);
                    break;
                case OUTSIDE:
                    _webView.getLifecycleDelegate().onOutside();
                    break;
                default:
                    // EXIT_FAR is handled above, so any state other than the four listed here
                    // throws.
                    throw new IllegalStateException("Unhandled lifecycle state: " + state);
            }
        }
    }

    @Override
    public void setContentScaleToDefault() {
        // Nothing to do here
    }

    @Override
    public void onScrollEnd(DpsAbstractWebView.Direction yDirection) {
        // Only vertical scrolls are tracked; any other direction value is ignored.
        if (yDirection == DpsAbstractWebView.Direction.DOWN || yDirection == DpsAbstractWebView.Direction.UP) {
            _articleEvents.trackScroll(_collectionElement);
        }
    }

    private void onFocus() {
        // With no parent collection element, only the article view event is tracked.
        final CollectionElement parentCE = _context.getCollectionElement();
        if (null != parentCE) {
            _collectionEvents.trackOpen(parentCE);
        }
        _articleEvents.trackView(_collectionElement);
    }

    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent obj) {
            // States other than FULL leave the ready flag unchanged; this handler never sets it to
            // false.
            if (obj.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
            }
        }
    };
    private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler =
            new Signal.Handler<ChangeSignalMessage<String>>() {
                @Override
                public void onDispatch(ChangeSignalMessage<String> arg) {
                    Object sender = arg.getSender();
                    // Anchor changes from senders other than Article are ignored.
                    // The anchor is left pending on the article while no web view exists.
                    if (sender instanceof Article && _webView != null) {
                        Article article = (Article) sender;
                        // The anchor is fetched through getAndResetNamedAnchor and passed straight
                        // to the web view.
                        String processedNamedAnchor = article.getAndResetNamedAnchor();
                        _webView.navToNamedAnchor(processedNamedAnchor);
                    }
                }
            };


    /**
     * Fills whatever space it is offered and stretches each visible child to cover its full
     * bounds.
     */
    private static class HtmlAssetViewContainer extends ViewGroup {
        public HtmlAssetViewContainer(Activity context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec sizes are taken whatever the spec mode is, and children are measured with
            // those sizes as upper limits.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getWidth();
            int h = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Children get the full container bounds whatever size they measured to; GONE
                    // children are not laid out.
                    child.layout(0, 0, w, h);
                }
            }
        }
    }
}
