/*
 * Parses a downloaded article's XML into an ArticleDescriptor and stores it on the article, once
 * per article. doWork picks one of three paths: the legacy Folio.xml format, HTML articles that
 * are only marked parsed, and the manifest-based format, which reads the index and optional
 * overlays XML and then works out the manifest's shared resources. Those are the manifest
 * resources left after removing every asset source that the parsed tiles and overlays refer to,
 * found by walking the overlay tree recursively. Failures in the manifest-based path are reported
 * as ArticleParseError events and rethrown.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.HyperlinkOverlay;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.ImagePanOverlay;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.articlemodel.parser.ArticleReaderException;
import com.cytaza.android2.articlemodel.parser.ArticleXmlReader;
import com.cytaza.android2.articlemodel.parser.FolioXmlReader;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ArticleAndOverlaysXmlParseOperation extends Operation<OperationProgress> {

    // - Private Properties ========================================================================
    @Inject LoggingService _loggingService;
    private Article _article;
    private ArticleXmlReader _articleXmlReader;
    private FolioXmlReader _folioXmlReader;
    private FileUtils _fileUtils;
    private StreamFactory _streamFactory;
    /**
     * Working set of manifest resources keyed by the same strings as asset sources; entries are
     * removed as the parsed article claims them, and what remains becomes the shared resources.
     */
    private HashMap<String, Resource> _resources = new HashMap<String, Resource>();

    // - Constructor
    // =============================================================================
    protected ArticleAndOverlaysXmlParseOperation() {
        super(false);
    }
    
    // - Abstract overrides ========================================================================
    @Override public void doWork() throws Throwable {
        final ArticleManifestDescriptor manifest = _article.getManifest();

        // Already-parsed articles are skipped entirely, so repeated runs do no work; each parse
        // path sets the parsed flag before updating the article.
        if (!_article.isParsed()) {

            // The legacy check comes first, so a legacy article is parsed from Folio.xml whatever
            // its manifest says.
            if (_article.isLegacyFolioFormat()) {
                parseLegacyFolioFormat();
            } else if (manifest != null && manifest.isHtmlIndexType()) {
                _article.setParsed(_key, this, true); // HTML articles have no xml to parse
            } else {
                // Jupiter article format
                try {
                    // Any exception from this path, including file-open and reader errors, is
                    // reported as an xmlParse ArticleParseError with the article id and then
                    // rethrown so the operation still fails; legacy parse errors are not reported
                    // here.
                    parseJupiterArticleFormat();
                } catch (Exception e) {
                    _loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleParseError).
                            setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse).
                            setMessage("Error parsing Article or Overlay xml file").send();
                    throw e;
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }

    // - Private Methods ===========================================================================
    private void parseJupiterArticleFormat() throws Exception {
        final File root = _article.getRoot();
        final ArticleDescriptor articleDescriptor;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _article.getId(), root);
        // This path expects a manifest: its hrefs name the files to open and its resources seed
        // the shared-resource set.
        ArticleManifestDescriptor manifest = _article.getManifest();

        // Set up the article xml.
        File articleXmlFile;
        InputStream isArticleXml;
        // Hrefs are relative to the article root, so an index href of index.xml under root /a/b
        // opens /a/b/index.xml, with / as the separator.
        articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // Set up the overlay xml.
        final File overlayXmlFile = (manifest.overlaysHRef == null) ? null :
                _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        InputStream isOverlayXml = null;

        // Overlay XML is optional.
        if (overlayXmlFile != null) {
            // When the manifest has no overlays href, readArticleXml receives null in place of the
            // overlay stream.
            isOverlayXml = _streamFactory.createFileInputStream(overlayXmlFile);
        }

        // Read the descriptor and the overlays into memory.
        articleDescriptor = _articleXmlReader.readArticleXml(isArticleXml, isOverlayXml, root, false);

        // Update the set of resources with all from the manifest (i.e. shared resources).
        _resources.putAll(manifest.resources);
        // Order matters: the manifest resources are copied in first and the article's own asset
        // sources are removed after, so resources a.png, b.png and c.css with a tile using a.png
        // and an overlay using b.png leave only c.css as shared.
        removeManifestAssetsFromResourceSet(articleDescriptor);
        // The remaining values are written back onto the manifest object itself as
        // sharedResources.
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);
        // The parsed flag is set on the descriptor before it is applied to the article, matching
        // the check at the start of doWork.
        articleDescriptor.isParsed = true;
        _article.updateWith(_key, this, articleDescriptor, false);
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _article.getId(), root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException {
        final File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _article.getId(), root);
        // The legacy format always reads a file named Folio.xml directly under the article root,
        // and this path leaves the manifest's shared resources untouched.
        final String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        final File articleXmlFile = _fileUtils.createFile(articleFilePath);
        final InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        final ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        parsedArticleDesc.isParsed = true;
        _article.updateWith(_key, this, parsedArticleDesc, false);
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed legacy format article parse for article %s at path %s", _article.getId(), root);
    }

    private void removeManifestAssetsFromResourceSet(final ArticleDescriptor parsedArticleDesc) {
        // Null tile or overlay lists are skipped; each tile gives up both its browse thumbnail and
        // its content source.
        if (parsedArticleDesc.tileDatas != null) {
            for (final TileData tile : parsedArticleDesc.tileDatas) {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        if (parsedArticleDesc.overlays != null) {
            for (final Overlay overlay : parsedArticleDesc.overlays) {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    private void removeOverlaySourcesFromResourceSet(final Overlay overlay) {
        // Only the first matching type's fields are cleared; multi-state and scrollable-frame
        // overlays recurse into their child overlays to any depth, and an overlay type not listed
        // removes nothing.
        if (overlay instanceof ImageOverlay) {
            removeAssetFromResourceSet(((ImageOverlay) overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay) overlay).asset);
        } else if (overlay instanceof HyperlinkOverlay) {
            // Hyperlink, video and audio overlays hold source strings directly, while the other
            // types hold Asset objects whose source is removed.
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).upStateAssetSource);
        } else if (overlay instanceof MultiStateOverlay) {
            // Children of every state are visited, so an asset used in any state is kept out of
            // the shared set.
            for (final MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values()) {
                for (final Overlay msoChild : state.children) {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        } else if (overlay instanceof ButtonOverlay) {
            removeAssetFromResourceSet(((ButtonOverlay) overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).selectedAsset);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            for (final Overlay scrollChild : ((ScrollableFrameOverlay) overlay).children) {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        } else if (overlay instanceof VideoOverlay) {
            removeSourceFromResourceSet(((VideoOverlay) overlay).source);
        } else if (overlay instanceof ImageSequenceOverlay) {
            removeAssetListFromResourceSet(((ImageSequenceOverlay) overlay).assets);
        } else if (overlay instanceof ImagePanOverlay) {
            removeAssetFromResourceSet(((ImagePanOverlay) overlay).asset);
        } else if (overlay instanceof AudioOverlay) {
            final AudioOverlay audioOverlay = (AudioOverlay) overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    private void removeAssetListFromResourceSet(List<Asset> assets) {
        // Null lists, null assets and null sources are each ignored, so sparse overlay data
        // removes nothing rather than failing.
        if (assets != null) {
            for (final Asset asset : assets) {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset) {
        if (asset != null) {
            removeSourceFromResourceSet(asset.source);
        }
    }

    private void removeSourceFromResourceSet(String source) {
        if (source != null) {
            // Removing a source that is not in the map, such as one already removed by another
            // overlay, changes nothing.
            _resources.remove(source);
        }
    }

}
