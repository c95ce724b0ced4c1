/*
 * Downloads the resources listed in an article's manifest, parses the article and overlay XML on a
 * background executor, and then applies the parse result to the article. When assets still need
 * downloading, startDownloads starts the two XML downloads ahead of the rest.
 * parseArticleAndOverlaysXmlIfNecessary is retried from onDownloadTaskSuccess until each XML task
 * has succeeded; it then creates a one-shot latch and submits the parse runnable. doWork runs the
 * base work, blocks on that latch, and then either fails the operation with the captured parse
 * exception or writes the descriptor or parsed flag into the article. The latch, exception and
 * descriptor fields are the state shared between the parsing thread and the thread running doWork.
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
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.downloadmanager.DpsDownloadTaskStatus;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class ArticleDownloadAndParseOperation extends AbstractArticleDownloadOperation {

    @Inject
    OperationFactory _operationFactory;

    @Inject
    BackgroundExecutor _executor;

    private final String _articleId;
    private final boolean _isJupiterHtmlArticle;
    private final StreamFactory _streamFactory;
    private final FileUtils _fileUtils;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    /**
     * Working copy of the manifest resources, keyed by href. After a Jupiter parse it keeps only
     * the entries that no tile or overlay references, and those become the manifest's shared
     * resources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<String, Resource>();
    /**
     * Each XML task field stays null when this operation does not download that file:
     * pre-downloaded assets, Jupiter HTML articles, or no matching manifest entry. The parse gate
     * treats null as ready.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;
    /**
     * Created at most once, under the object lock, when parsing is scheduled. Null means no parse
     * was scheduled, and doWork then applies nothing.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Set by the parse runnable when parsing throws. doWork reads it only after the latch is
     * released.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    /**
     * Stays null when the article is already parsed or its manifest has an HTML index type,
     * because no parser runs in those cases.
     */
    private volatile ArticleDescriptor _parsedDescriptor = null;


    public ArticleDownloadAndParseOperation(Article article,
                                            FileListDownloadOperation.DownloadTaskProgressListener listener,
                                            DpsDownloadManager dpsDownloadManager,
                                            ThreadUtils threadUtils,
                                            SettingsService settingsService,
                                            FileUtils fileUtils,
                                            StreamFactory streamFactory,
                                            ArticleXmlReader articleXmlReader,
                                            FolioXmlReader folioXmlReader,
                                            ArticleViewUtils articleViewUtils)  throws IOException {

        super(article, listener, dpsDownloadManager, threadUtils, null, settingsService);

        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        // Fixed at construction. When true, startDownloads starts no separate XML downloads, so
        // parsing can be scheduled at once.
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_article);
        _articleId = _article.getId();
    }

    @Override
    protected void startDownloads() throws IOException {

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Initializing full article download and parse for article: %s", _articleId);

        // If the pre-downloaded assets are present, we won't need to download the resources
        if (_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS)) {
            // No XML download tasks exist on this path, so both gate checks pass and parsing is
            // scheduled right away unless the article is already parsed.
            parseArticleAndOverlaysXmlIfNecessary();
        }

        else {

            // first download the Article and Overlay xml files

            ArticleManifestDescriptor manifest = _article.getManifest();
            Collection<Resource> resources = manifest.resources.values();
            if (resources == null) {
                return;
            }

            // The drain loop below polls this queue, so downloads start in the queue's priority
            // order rather than in map order.
            PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);

            // For Jupiter HTML articles nothing is pulled out, so any index or overlay file listed
            // downloads in queue order with everything else.
            if (!_isJupiterHtmlArticle) {
                Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                if (overlaysXmlResource != null) {
                    // Taken out of the queue so the drain loop does not start a second download of
                    // the same file.
                    prioritizedResources.remove(overlaysXmlResource);
                    _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true);
                }

                Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                if (articleXmlResource != null) {
                    prioritizedResources.remove(articleXmlResource);
                    _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true);
                }
            }

            // If either XML task has not yet succeeded, this call does nothing, and
            // onDownloadTaskSuccess tries again later. With no XML tasks it schedules the parse
            // now.
            parseArticleAndOverlaysXmlIfNecessary();

            // start all the remaining downloads
            Resource resource = prioritizedResources.poll();
            while ( resource != null ) {
                prepareAndStartDownload(resource, true);
                resource = prioritizedResources.poll();
            }
        }
    }

    @Override
    public void doWork() throws Throwable {

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article download and parse for article: %s", _articleId);

        super.doWork();

        OperationState state = getState();

        // Responsible for applying the parse result to the article after the
        // downloads are complete.

        switch (state) {
            // Any other state, such as failure or cancellation, skips applying the parse result.
            case ACTIVE:
            case COMPLETED:
                // Null when no parse was scheduled: either the article was already parsed or an
                // XML download never reached SUCCEEDED.
                if (_articleAndOverlaysXmlParseLatch != null) {

                    // Blocks until the parse runnable finishes. The runnable releases the latch in
                    // a finally block, so a failed parse cannot leave this thread waiting.
                    _articleAndOverlaysXmlParseLatch.await();

                    // bail if the article failed to parse

                    if (_articleAndOverlaysXmlParseException != null) {
                        this.setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                        return;
                    }

                    // if the article wasn't already parsed, and we parsed an article descriptor,
                    // update descriptor vars and flip the parsed flag.
                    // without a descriptor, e.g. with the Folio HTML format type,
                    // only the parsed flag is set.

                    if  ( !_article.isParsed()) {

                        if (_parsedDescriptor == null) {
                            _article.setParsed(_key, this, true);
                            return;
                        }

                        _article.updateWith(_key, this, _parsedDescriptor, false);
                    }

                }

                break;

        }
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article download and parse Operation for article: %s", _articleId);
        // Only adds logging; the cancellation itself is done by the base class. pause and resume
        // below follow the same pattern.
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article download and parse Operation for article: %s", _articleId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article download and parse Operation for article: %s", _articleId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() throws Throwable {

        // Each tile that is not yet installed gets a TileSetDownloadedOperation, run synchronously
        // on this thread, one after another.
        List<Tile> tiles = _article.getTiles();
        for (Tile tile : tiles) {
            if ( !tile.isInstalled()) {
                TileSetDownloadedOperation op = _operationFactory.createTileSetDownloadedOperation(_article, tile);
                op.run();
            }
        }

        // mark the pre-downloaded assets and the xml files as downloaded if not yet done
        if ( !_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML)) {
            _article.setDownloaded(_key, this, Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _article.persist();
        }

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article download and parse for article:%s", _articleId);
    }

    @Override
    protected void onOperationFailure() {
        // Logs a warning and sends an ArticleDownloadError event carrying the article id.
        String errorMessage = "Failed article download and parse for article" + _articleId;
        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
        _loggingService.createLogBuilder()
                .setEntityId(_articleId)
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage)
                .send();
    }

    @Override
    public String getThreadDescription() {
        return _articleId;
    }

    /**
     * Schedules the parse at most once per operation, and only when each XML task is either absent
     * or SUCCEEDED. The check and the latch creation sit under the object lock, so two download
     * callbacks finishing together cannot both submit the runnable. Example: the overlay task has
     * SUCCEEDED and the article task is still in progress, so no latch is made; when the article
     * task succeeds, its callback sees both succeeded and schedules the parse.
     */
    private void parseArticleAndOverlaysXmlIfNecessary() {
        if (_article.isParsed()) {
            return;
        }

        synchronized (this) {
            if ((_articleAndOverlaysXmlParseLatch == null) &&
                    ((_articleXmlDownloadTask == null) || (_articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)) &&
                    ((_overlaysXmlDownloadTask == null) || (_overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED))) {
                // The latch must exist before the runnable is submitted, because the runnable
                // counts it down and doWork reads it.
                _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                _executor.execute(_articleAndOverlaysXmlParseRunnable);
            }
        }
    }

    /**
     * Picks the parser by format. Legacy Folio articles read Folio.xml. Articles whose manifest is
     * null or not an HTML index use the article and overlay XML reader. HTML-index articles parse
     * nothing, which leaves the descriptor null.
     */
    private void parseArticleAndOverlaysXml() throws Exception {

        ArticleManifestDescriptor manifest = _article.getManifest();

        // Checked again on the executor thread; if the article is already parsed, nothing is read
        // and the descriptor stays null.
        if ((!_article.isParsed()))
        {
            if ( _article.isLegacyFolioFormat() ) {
                parseLegacyFolioFormat();
            }
            else if ( manifest == null || !manifest.isHtmlIndexType() ) {
                try
                {
                    parseJupiterArticleFormat();
                }
                catch (Exception e)
                {
                    // Only the Jupiter path sends an ArticleParseError event. The exception is
                    // rethrown so the runnable records it and doWork fails the operation.
                    _loggingService.createLogBuilder()
                            .setEntityId(_articleId)
                            .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                            .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                            .setMessage("Error parsing Article or Overlay xml file")
                    .send();
                    throw e;
                }
            }
        }
    }

    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask) {
        // Reference comparison picks out the two XML tasks, so other resource downloads never
        // trigger parsing.
        if (downloadTask == _articleXmlDownloadTask || downloadTask == _overlaysXmlDownloadTask) {
            parseArticleAndOverlaysXmlIfNecessary();
        }
    }


    private void parseJupiterArticleFormat() throws Exception {
        File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _articleId, root);

        ArticleManifestDescriptor manifest = _article.getManifest();

        // Hrefs are resolved against the article root; for example, root /data/a1 and indexHRef
        // index.xml give /data/a1/index.xml.
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // The overlay XML is optional: with no overlaysHRef, a null stream is passed to the
        // reader.
        File file = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        InputStream isOverlayXml = null;
        if (file != null) {
            isOverlayXml = _streamFactory.createFileInputStream(file);
        }

        ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml(isArticleXml, isOverlayXml, root, false);

        // resources not referenced by tiles or overlays are kept as shared resources
        _resources.putAll(manifest.resources);
        // Example: the manifest holds index.xml, a.jpg and b.jpg, and one tile's content source is
        // a.jpg; after pruning, sharedResources holds index.xml and b.jpg. An asset source must
        // equal a manifest key exactly to be removed.
        removeManifestAssetsFromResourceSet(articleDescriptor);
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        articleDescriptor.isParsed = true;
        // Stored for doWork, which applies it to the article once the latch is released.
        _parsedDescriptor = articleDescriptor;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _articleId, root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException {

        File root = _article.getRoot();
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _articleId, root);

        // Legacy articles read a fixed Folio.xml at the article root instead of a manifest href,
        // and this path computes no shared resources.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";

        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        parsedArticleDesc.isParsed = true;
        _parsedDescriptor = parsedArticleDesc;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed legacy format article parse for article %s at path %s", _articleId, root);

    }


    /**
     * Removes every resource referenced by a tile's browse thumbnail or content, or by any
     * overlay, including nested ones. A null tile list or overlay list is skipped.
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc) {

        // remove assets referenced by tiles
        if ( parsedArticleDesc.tileDatas != null ) {
            for (TileData tile : parsedArticleDesc.tileDatas) {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        // remove assets referenced by overlays
        if ( parsedArticleDesc.overlays != null ) {
            for ( Overlay overlay : parsedArticleDesc.overlays ) {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    /**
     * Only the first matching instanceof branch runs, and overlay types not listed leave the set
     * unchanged. Multi-state and scrollable-frame overlays recurse into their children, so nested
     * overlays are pruned at any depth.
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay) {

        if ( overlay instanceof  ImageOverlay ) {
            removeAssetFromResourceSet( ((ImageOverlay) overlay).thumbnail);
            removeAssetFromResourceSet( ((ImageOverlay) overlay).asset);
        }

        else if ( overlay instanceof HyperlinkOverlay) {
            // Hyperlink overlays hold plain source strings rather than Asset objects, so they are
            // removed by source directly.
            removeSourceFromResourceSet( ((HyperlinkOverlay) overlay).downStateAssetSource);
            removeSourceFromResourceSet( ((HyperlinkOverlay) overlay).upStateAssetSource);
        }

        else if ( overlay instanceof MultiStateOverlay ) {
            for ( MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values() ) {
                for ( Overlay msoChild : state.children ) {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        }

        else if ( overlay instanceof ButtonOverlay) {
            removeAssetFromResourceSet( ((ButtonOverlay) overlay).downAsset);
            removeAssetFromResourceSet( ((ButtonOverlay) overlay).normalAsset);
            removeAssetFromResourceSet( ((ButtonOverlay) overlay).selectedAsset);
        }

        else if ( overlay instanceof ScrollableFrameOverlay ) {
            for (Overlay scrollChild : ((ScrollableFrameOverlay) overlay).children) {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        }

        else if ( overlay instanceof VideoOverlay ) {
            removeSourceFromResourceSet( ((VideoOverlay) overlay).source);
        }

        else if ( overlay instanceof ImageSequenceOverlay ) {
            removeAssetListFromResourceSet( ((ImageSequenceOverlay) overlay).assets);
        }

        else if ( overlay instanceof ImagePanOverlay ) {
            removeAssetFromResourceSet( ((ImagePanOverlay) overlay).asset);
        }

        else if ( overlay instanceof AudioOverlay) {

            AudioOverlay audioOverlay = ((AudioOverlay) overlay);

            removeSourceFromResourceSet( audioOverlay.source);
            removeAssetListFromResourceSet( audioOverlay.pauseAssets);
            removeAssetListFromResourceSet( audioOverlay.playAssets);
        }

    }

    /**
     * A null list removes nothing; each asset in the list is removed by its source string.
     */
    private void removeAssetListFromResourceSet( List<Asset> assets) {

        if ( assets == null ) {
            return;
        }

        for (Asset asset : assets) {
            removeSourceFromResourceSet(asset.source);
        }
    }

    private void removeAssetFromResourceSet(Asset asset) {
        if ( asset != null ) {
            removeSourceFromResourceSet(asset.source);
        }
    }

    /**
     * A null source, or one that is not a key in the map, leaves the map unchanged.
     */
    private void removeSourceFromResourceSet(String source) {
        if ( source != null ) {
            _resources.remove(source);
        }
    }

    /**
     * Runs on the BackgroundExecutor. Any Exception is stored instead of thrown so that doWork can
     * report it. The finally block releases the latch on every path, including when an Error
     * propagates.
     */
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                parseArticleAndOverlaysXml();
            }
            catch (Exception e) {
                _articleAndOverlaysXmlParseException = e;
            }
            finally {
                _articleAndOverlaysXmlParseLatch.countDown();
            }

        }
    };

}
