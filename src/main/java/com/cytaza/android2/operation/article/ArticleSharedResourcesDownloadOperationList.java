/*
 * Builds the ordered steps that fetch and link an article's shared resources: download the
 * manifest JSON, parse it, download the shared resources that aren't installed, then record the
 * article's shared-resource links. Each step checks the article's state in needsToPerformOperation
 * and, when needed, starts an operation from the factory. The factory arrives by field injection
 * rather than through the constructor, so members injection has to happen before any
 * submitOperation runs.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

import javax.inject.Inject;

public class ArticleSharedResourcesDownloadOperationList extends OperationList
{
	/**
	 * Left without a private modifier so the inject adapter can assign it; it stays null until
	 * injection.
	 */
	@Inject OperationFactory _operationFactory;
	private final CollectionElement _collectionElement;
	private final Article _article;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public ArticleSharedResourcesDownloadOperationList(Article article, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collectionElement = collectionElement;
		_article = article;
		_progressListener = progressListener;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		OperationListItem manifestJsonDownload = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// Keyed on the same SHARED_RESOURCE_OBJECTS part as the last step, so the manifest
				// JSON is downloaded again until the links are recorded, or whenever an upgrade is
				// pending.
				return _article.isUpgradePending() || !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
			}

			@Override public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _operationFactory.createManifestJsonDownloadOperation(_article, _collectionElement.getCollection());
				op.start();
				return op;
			}
		};

		OperationListItem manifestJsonParse = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// Parses again when no manifest JSON is parsed, or when its shared-resource count
				// differs from the links stored on the article, for example 5 listed against 3
				// stored.
				return _article.getManifestJson() == null || _article.getManifestJson().sharedResources.size() != _article.getArticleSharedResources().size();
			}

			@Override public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
			{
				Operation op = _operationFactory.createManifestJsonParseOperation(_article);
				op.start();
				return op;
			}
		};

		OperationListItem sharedResourceDownloads = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// getManifestJson is used without a null check, so this check relies on the parse
				// step having produced a manifest; an empty resource map returns false and skips
				// the step.
				for (final ArticleSharedResource articleSharedResource : _article.getManifestJson().articleSharedResources.values())
				{
					if (!articleSharedResource.getSharedResource().isInstalled())
					{
						return true;
					}
				}
				return false;
			}

			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
			{
				Operation op = _operationFactory.createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(), _article, _progressListener);
				op.start();
				return op;
			}
		};

		OperationListItem setArticleSharedResources = new OperationListItem()
		{
			public boolean needsToPerformOperation()
			{
				// Once this part is marked downloaded, the manifest JSON download step also stops
				// running unless an upgrade is pending.
				return !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
			}

			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _operationFactory.createSetArticleSharedResourcesOperation(_article);
				op.start();
				return op;
			}
		};

		return new OperationListItem[]{manifestJsonDownload, manifestJsonParse, sharedResourceDownloads, setArticleSharedResources};
	}

	@Override public String getThreadDescription()
	{
		return _article.getId();
	}
}
