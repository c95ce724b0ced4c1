package com.cytaza.android2.collectionview.controller;

import android.net.Uri;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ArticleScrollPosition;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Moves the focus of one collection context: jumps to elements (drawer entries, navto and goto
 * links) with a back stack of the places left, and opens other links.
 */
public class NavigationController {

    /**
     * Travels as the origin of scroll position changes, so listeners can tell who moved the
     * position and whether the move should be animated.
     */
    public static class ScrollDescriptor {
        private final Object _source;
        private final boolean _animate;

        public ScrollDescriptor(Object source, boolean animate) {
            _source = source;
            _animate = animate;
        }

        public Object getSource() {
            return _source;
        }

        public boolean isAnimated() {
            return _animate;
        }
    }

    /** The page an article is entered on when it is reached by paging into it. */
    public enum ArticleBoundary { FIRST, LAST }

    @Inject ReferralMetrics _referralMetrics;
    @Inject ThreadUtils _threadUtils;

    private final BackStackManager _backStackManager;
    private CollectionContext _context;

    public NavigationController(BackStackManager backStackManager) {
        _backStackManager = backStackManager;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /** Runs before the context has its MeteringDwellManager, which is not used here. */
    public void postConstruct(CollectionContext context) {
        _context = context;
    }

    /** Remembers the element in focus on the back stack, then moves the focus to the target. */
    public void navTo(CollectionElement target, boolean animate) {
        CollectionElement current = _context.getCollectionElementInFocus();
        if (current != null && current != target) {
            _backStackManager.pushToBackStack(current, current.getScrollPosition());
        }
        _context.getScrollPositionManager().setScrollPosition(target, new ScrollDescriptor(this, animate), false);
    }

    public void clearBackStack() {
        _backStackManager.clear();
    }

    /** @return false when the back stack is empty, so the caller falls back to its own handling. */
    public boolean handleBackNavigation() {
        BackStackManager.BackStackEntry entry = _backStackManager.popFromBackStack();
        if (entry == null) {
            return false;
        }
        CollectionElement element = entry.getElement();
        if (entry.getArticlePosition() != null) {
            element.setScrollPosition(entry.getArticlePosition(), new ScrollDescriptor(this, false), false);
        }
        _context.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, false), false);
        return true;
    }

    /**
     * Positions a neighbouring article on its first or last page, so an article entered from the
     * right starts on its last page.
     */
    public void setArticlePosition(CollectionElement element, ArticleBoundary boundary) {
        int offset = boundary == ArticleBoundary.FIRST ? 0 : Integer.MAX_VALUE;
        element.setScrollPosition(new ArticleScrollPosition(offset, Float.NaN), new ScrollDescriptor(this, false), false);
    }

    /** {@code navto://name#anchor}: an element of the publication's top-level collection. */
    public void handleNavToUri(Uri uri) {
        List<String> parts = getParts(uri);
        if (!parts.isEmpty()) {
            navigate(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, new LoadAt.ArticleTarget(parts.get(parts.size() - 1), uri.getFragment()));
        }
    }

    /** {@code goto://[article|collection/]name#anchor}: any entity of the publication, by name. */
    public void handleGoToUri(Uri uri) {
        List<String> parts = getParts(uri);
        if (!parts.isEmpty()) {
            String name = parts.get(parts.size() - 1);
            String type = parts.size() > 1 ? parts.get(0) : LoadAt.TargetType.ARTICLE.name;
            navigate(LoadAt.Type.LOAD_VIA_GET_ENTITY, "collection".equalsIgnoreCase(type) || LoadAt.TargetType.VIEW.name.equalsIgnoreCase(type)
                    ? new LoadAt.CollectionTarget(name, null) : new LoadAt.ArticleTarget(name, uri.getFragment()));
        }
    }

    /** Opens a web or file link in the in-app browser or another app; may be called off the UI thread. */
    public void handleUri(final ContentElement<?> sender, final Uri uri, final boolean openInApp) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UriUtils.handleUri(sender, uri, openInApp);
            }
        });
    }

    private static List<String> getParts(Uri uri) {
        List<String> parts = new ArrayList<String>();
        if (uri.getHost() != null && !uri.getHost().isEmpty()) {
            parts.add(uri.getHost());
        }
        parts.addAll(uri.getPathSegments());
        return parts;
    }

    /**
     * A target among this context's elements is reached in place. Anything else opens a new
     * fragment that loads the target by name.
     */
    private void navigate(LoadAt.Type type, LoadAt.Target target) {
        _referralMetrics.setMetrics(_context.getCollectionElementInFocus(), ReferralMetrics.GestureType.NAVTO);
        String anchor = target instanceof LoadAt.ArticleTarget ? ((LoadAt.ArticleTarget) target).fragment : null;
        for (CollectionElement element : _context.getScrollPositionManager().getScrollPosition().getViewableElements()) {
            ContentElement<?> content = element.getContentElement();
            if (target.name.equals(content.getName())
                    && (content instanceof Collection) == (target.type == LoadAt.TargetType.VIEW)) {
                if (anchor != null && content instanceof Article) {
                    ((Article) content).setNamedAnchor(anchor);
                }
                navTo(element, true);
                return;
            }
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Navigating to %s outside of the current collection", target.name);
        CollectionElement root = _context.getDrawerCollectionElement();
        _context.getActivity().navigateTo(new LoadAt(type, root.getId(), null, target, _context, null), null);
    }
}
