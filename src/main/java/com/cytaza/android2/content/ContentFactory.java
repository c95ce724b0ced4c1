/*
 * Builds the display views for tile content and HTML content, sharing one injected RendererFactory
 * and SignalFactory across every view it creates. contentForTile chooses a path by the runtime
 * type of the tile's content. A RasterAsset becomes a crossfade of an optional thumbnail layer and
 * a foreground layer. A PdfAsset also gets a third viewport layer. Any other content type, or a
 * null tile, yields null. getContentForHtmlUri skips the crossfade and returns an HtmlAssetView
 * built straight from the collection element.
 */
package com.cytaza.android2.content;

import android.app.Activity;
import android.net.Uri;

import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {

    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {
    }

    /**
     * Returns null when tile is null or when its content is neither a RasterAsset nor a PdfAsset,
     * so callers must handle null. A non-null tile must return non-null tile data, because
     * getTileData is dereferenced without a check.
     */
    public CrossfadeView contentForTile(Article article, Tile tile, Activity scopedActivity) {
        CrossfadeView view = null;
        if (tile != null) {
            // instanceof is false for null, so a missing thumbnail and a thumbnail of another
            // asset type both become null here.
            RasterAsset browseThumb = tile.getTileData().browseThumbnail instanceof RasterAsset ? (RasterAsset)tile.getTileData().browseThumbnail : null;
            if (tile.getTileData().content instanceof RasterAsset) {
                view = contentForRasterAsset(article, (RasterAsset)tile.getTileData().content, browseThumb, scopedActivity);
            } else if (tile.getTileData().content instanceof PdfAsset) {
                view = contentForPdfAsset(article, (PdfAsset)tile.getTileData().content, browseThumb, scopedActivity);
            }
        }
        return view;
    }

    /**
     * Passes null for the third CrossfadeView layer, so a raster tile has no viewport layer. The
     * thumbnail layer is also null when no thumbnail was given.
     */
    private CrossfadeView contentForRasterAsset(Article article, RasterAsset content, RasterAsset thumbnail, Activity scopedActivity) {
        //----------------------------------
        // create a view to contain the various related items
        //----------------------------------
        // a background thumbnail view, only when a thumbnail exists
        AssetView thumbnailView = thumbnail == null ? null : new AssetView(scopedActivity, thumbnail, _rendererFactory.rendererForAsset(article, thumbnail), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // the foreground view
        AssetView foregroundView = new AssetView(scopedActivity, content, _rendererFactory.rendererForAsset(article, content), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        // CrossfadeView combines the sub content views
        return new CrossfadeView(scopedActivity,
                LoadPriority.ContentType.TILE_BACKGROUND,
                thumbnailView,
                foregroundView,
                null,
                _signalFactory,
                -1);
    }

    /**
     * Builds two renderers from the same PDF asset: the foreground layer gets rendererForPdfAsset
     * with a final argument of false, and the viewport layer gets it with true. Each renderer
     * pairs with its own load priority type.
     */
    private CrossfadeView contentForPdfAsset(Article article, PdfAsset content, RasterAsset thumbnail, Activity scopedActivity) {
        // The thumbnail may be null, so the log guards it, but content.uri is dereferenced
        // unguarded and must be non-null.
        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "%s -- %s", content.uri.toString(), thumbnail == null ? null : thumbnail.uri.toString());
        //----------------------------------
        // create a view to contain the various related items
        //----------------------------------
        // a background thumbnail view
        AssetView thumbnailView = thumbnail == null ? null : new AssetView(scopedActivity, thumbnail, _rendererFactory.rendererForAsset(article, thumbnail), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // the foreground view
        AssetView foregroundView = new AssetView(scopedActivity, content, _rendererFactory.rendererForPdfAsset(article, content, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        // the viewport view
        AssetView viewportView = new AssetView(scopedActivity, content, _rendererFactory.rendererForPdfAsset(article, content, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);
        // CrossfadeView combines the sub content views
        return new CrossfadeView(scopedActivity,
                LoadPriority.ContentType.TILE_BACKGROUND,
                thumbnailView,
                foregroundView,
                viewportView,
                _signalFactory,
                -1);
    }

    public HtmlAssetView getContentForHtmlUri(CollectionContext context, CollectionElement collectionElement, Uri uri, boolean isMigrated) {

        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");
        // The element's content must be an Article, or the cast throws ClassCastException. The
        // named anchor comes from getAndResetNamedAnchor, called once each time a view is built.
        return new HtmlAssetView(context, collectionElement, uri, LoadPriority.ContentType.TILE_FOREGROUND, ((Article) collectionElement.getContentElement()).getAndResetNamedAnchor(), _signalFactory, isMigrated);
    }
}
