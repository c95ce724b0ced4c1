/*
 * Downloads an article's early assets: the browse thumbnail of each tile, and any shared resources
 * listed in the parsed manifest, each handed to prepareAndStartDownload from the base class. On
 * success it marks the pre-downloaded-assets part as downloaded and persists the article. On
 * failure it logs a warning and sends an ArticleDownloadError event through the logging service.
 * Cancel, pause and resume only log before deferring to the base class.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ArticlePreDownloadOperation extends AbstractArticleDownloadOperation
{
	public ArticlePreDownloadOperation(Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener, DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(article, progressListener, downloadManager, threadUtils, null, settingsService);
	}

	@Override
	protected void startDownloads() throws IOException
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article pre-download for article:%s", _article.getId());

		// Browse thumbnails for every tile
		List<Tile> tiles = _article.getTiles();
		for (Tile tile : tiles)
		{
			prepareAndStartDownload(tile.getTileData().browseThumbnail, true);
		}

		// Shared resources listed in the article manifest
		Resource[] sharedResources = _article.getManifest().sharedResources;
		if (sharedResources != null)
		{
			for (Resource sharedResource : sharedResources)
			{
				prepareAndStartDownload(sharedResource, true);
			}
		}
	}

	@Override
	public boolean cancel()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article pre-download for article:%s", _article.getId());
		return super.cancel();
	}

	@Override
	public boolean pause()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article pre-download for article:%s", _article.getId());
		return super.pause();
	}

	@Override
	public boolean resume()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article pre-download for article:%s", _article.getId());
		return super.resume();
	}

	@Override
	protected void onOperationSuccess()
	{
		// The flag is set before persisting, so it stays set in memory even if the write below
		// fails; that failure is logged and reported but not rethrown, and the success log still
		// follows.
		_article.setDownloaded(_key, this, Article.DownloadPart.PRE_DOWNLOADED_ASSETS);

		try
		{
			_article.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist Article changes");

			_loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage("Failed to persist Article changes").send();
		}

		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article pre-download for article:%s", _article.getId());
	}

	@Override
	protected void onOperationFailure()
	{
		String message = "Failed article pre-download for article" + _article.getId();
		DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, message);

		// The same message text goes to the local log and to the logging service event.
		_loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(message).send();
	}
}
