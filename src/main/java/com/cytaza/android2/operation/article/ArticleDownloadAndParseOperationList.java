/*
 * Builds the ordered steps that download and parse one article: download the manifest XML, parse
 * it, then, only when the tile-download UI preference is on, a pre-download of the article and
 * overlay XML, and last the full article download and parse. Each step decides from the article's
 * current state whether it still has to run and, if so, gets an operation from the factory and
 * starts it. The preference is read once in the constructor, so a list built earlier keeps its
 * three or four steps. Cancel, pause and resume only log the article id and then defer to the base
 * list.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.PreferencesService;

import java.io.IOException;

public class ArticleDownloadAndParseOperationList extends OperationList
{
	private final Article _article;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	private final CollectionElement _collectionElement;
	private final String _articleId;
	private final PreferencesService _preferencesService;
	private final OperationFactory _operationFactory;
	private final boolean _enableTileDownloadUi;

	public ArticleDownloadAndParseOperationList(Article article, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, PreferencesService preferencesService, OperationFactory operationFactory)
	{
		_collectionElement = collectionElement;
		_article = article;
		_articleId = article.getId();
		_progressListener = progressListener;
		_preferencesService = preferencesService;
		_operationFactory = operationFactory;
		// Cached once here; both getItems and the last step's check read this value, so a later
		// preference change doesn't affect this list.
		_enableTileDownloadUi = _preferencesService.getBoolean("EnableTileDownloadUi", false);
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem manifestDownload = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// A pending upgrade forces a fresh manifest download even when the manifest XML is
				// already marked as downloaded.
				return _article.isUpgradePending() || !_article.isDownloaded(Article.DownloadPart.MANIFEST_XML);
			}

			public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException
			{
				Operation operation = _operationFactory.createManifestXmlDownload(_article, _collectionElement.getCollection());
				operation.start();
				return operation;
			}
		};

		OperationListItem manifestParse = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// && binds tighter than ||, so this reads: upgrade pending, or (no parsed manifest
				// and not legacy folio format); a legacy-format article is not parsed here unless
				// an upgrade is pending.
				return _article.isUpgradePending() || _article.getManifest() == null && !_article.isLegacyFolioFormat();
			}

			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
			{
				Operation operation = _operationFactory.createManifestXmlParse(_article);
				operation.start();
				return operation;
			}
		};

		OperationListItem articleDownloadAndParse = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// Skipped only when the pre-downloaded assets are present and the article is
				// parsed; with the tile-download UI off, every tile must also be installed, so a
				// single uninstalled tile makes the step run again, while with the UI on
				// uninstalled tiles don't trigger it.
				if (_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS) && _article.isParsed())
				{
					if (!_enableTileDownloadUi)
					{
						for (Tile tile : _article.getTiles())
						{
							if (!tile.isInstalled())
							{
								return true;
							}
						}
						return false;
					}
					return false;
				}
				return true;
			}

			public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException
			{
				Operation operation = _operationFactory.createArticleDownloadAndParse(_article, _progressListener);
				operation.start();
				return operation;
			}
		};

		if (!_enableTileDownloadUi)
		{
			return new OperationListItem[]{manifestDownload, manifestParse, articleDownloadAndParse};
		}
		else
		{
			OperationListItem articleAndOverlaysDownload = new OperationListItem()
			{
				public boolean needsToPerformOperation()
				{
					ArticleManifestDescriptor manifest = _article.getManifest();
					// Runs only for a parsed manifest that is not HTML-index type and whose
					// article and overlay XML isn't downloaded yet; a null manifest skips the
					// step, and the null check comes before isHtmlIndexType is called.
					return !_article.isDownloaded(Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML) && manifest != null && !manifest.isHtmlIndexType();
				}

				public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException
				{
					Operation operation = _operationFactory.createArticlePreDownload(_article, _progressListener);
					operation.start();
					return operation;
				}
			};

			// The extra step sits between the manifest parse and the full download, so the list
			// has four steps in this branch and three in the other.
			return new OperationListItem[]{manifestDownload, manifestParse, articleAndOverlaysDownload, articleDownloadAndParse};
		}
	}


	@Override
	public boolean cancel()
	{
		DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article download and parse OperationList for article: %s", _articleId);
		return super.cancel();
	}

	@Override
	public boolean pause()
	{
		DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article download and parse OperationList for article: %s", _articleId);
		return super.pause();
	}

	@Override
	public boolean resume()
	{
		DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article download and parse OperationList for article: %s", _articleId);
		return super.resume();
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
