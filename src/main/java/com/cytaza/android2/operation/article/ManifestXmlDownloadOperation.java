/*
 * Downloads an article's manifest.xml from its delivery URL into the article's folders, adding
 * entitlement headers when the article is protected. doWork builds the URL and headers, stores
 * them in fields, marks the article DOWNLOAD_INITIATED and persists it, then hands off to the base
 * class. startDownloads reads those fields, so doWork has to set them first. The success and
 * failure hooks record the outcome on the article and in the logging service. The progress hooks
 * report nothing.
 */
package com.cytaza.android2.operation.article;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.entitlement.Entitlement;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ManifestXmlDownloadOperation extends AbstractArticleDownloadOperation
{
	protected final Article				_article;
	protected final Collection			_collection;
	private String						_manifestXmlUrl	= null;
	private List<NameValuePair>			_headers		= null;

	@Inject
	EntitlementService					_entitlementService;

	public ManifestXmlDownloadOperation(Article article, Collection collection, DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(article, null, downloadManager, threadUtils, null, settingsService);

		_article = article;
		_collection = collection;
	}
	
	@Override
	public void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_article));
		checkForInterruption();

		// Generate the manifest.xml delivery URL
		this._manifestXmlUrl = this._settingsService.createDeliveryUrl(_article.getManifestHref());

		// If the manifest xml url is null, we can't proceed with a download
		if(this._manifestXmlUrl == null)
		{
			// Throwing here happens before headers are built and before the article is marked, so
			// its download state is left unchanged.
			throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
		}

		// The list always exists, even if empty, for unprotected or unentitled articles, so
		// startDownloads never receives null headers.
		this._headers = new ArrayList<>();
		if (_article.getAccessState() == AccessState.PROTECTED)
		{
			// Collection product ids come first, then the article's own, joined into one list for
			// the lookup.
			Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
			// With no entitlement, or one that is not an entitlement, the download goes ahead
			// without any signature headers.
			if (entitlement != null && entitlement.isEntitlement())
			{
				_headers.add(new BasicNameValuePair("x-es-signature", entitlement.getSignature()));
				_headers.add(new BasicNameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
				// The ticket's UTF-8 bytes are Base64-encoded with NO_WRAP so the header value has
				// no line breaks; for example, the ticket "ab" becomes "YWI=".
				_headers.add(new BasicNameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket()
						.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
			}
		}

		// The article is marked and persisted before the download starts, so the initiated state
		// is saved even if the download later fails.
		_article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED);
		_article.persist();

		super.doWork();
		
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_article));
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		// Returning null means this operation reports no progress object for the pending download.
		return null;
	}

	@Override
	protected void updateProgress(OperationProgress operationProgress)
	{
	}

	/**
	 * There is nothing to prepare, because the single file and its headers were already set in
	 * doWork.
	 */
	@Override
	protected void prepareDownloads() throws Exception {}

	@Override
	protected void startDownloads() throws Exception
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning manifest xml download for article: %s", DpsLog.getName(_article));

		// The URL and headers stored by doWork are used here; the file is named manifest.xml, with
		// the article's temp root and root passed alongside it.
		prepareAndStartDownload(this._manifestXmlUrl, _article.getTempRoot(), _article.getRoot(), "manifest.xml", null, this._headers, true);
	}

	@Override
	protected void onOperationSuccess()
	{
		_article.setDownloaded(_key, this, Article.DownloadPart.MANIFEST_XML);

		try
		{
			// A persist failure is logged and reported as ArticleManifestError but not rethrown,
			// so the operation still ends as a success.
			_article.persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist Article changes");
			this._loggingService.createLogBuilder()
					.setEntityId(_article.getId())
					.setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
					.setMessage("Failed to persist Article changes")
					.send();
		}

		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful manifest xml download for article: %s", DpsLog.getName(_article));
	}

	@Override
	protected void onOperationFailure()
	{
		// Failure is reported under ArticleDownloadError, a different event from the persist error
		// raised on the success path.
		String errorMessage = "Failed manifest xml download for article: " + _article.getId();
		
		DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
		
		this._loggingService.createLogBuilder()
				.setEntityId(_article.getId())
				.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
				.setMessage(errorMessage)
				.send();
	}
}
