/*
 * Wraps the operation of one ArticleDownloadRequest in a FutureTask whose callable resumes that
 * operation, blocks until it completes, and returns the operation itself as the result. Tasks are
 * made only through create, and clone builds a new task around the same request and the same
 * operation.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable
{
	public final ArticleDownloadRequest request;

	private ArticleDownloadFutureTask(final ArticleDownloadRequest request, Callable<Operation<OperationProgress>> callable)
	{
		super(callable);
		this.request = request;
	}

	@Override
	public String toString()
	{
		// Example: article id A, chunk id 3, viewable index 7, no tile and type ARTICLE give
		// "[article:A, articleIndex:3.7, type:ARTICLE]".
		return new StringBuilder()
				.append("[article:").append(request.article.getId())
				.append(", articleIndex:").append(request.collectionElement.getChunkId()).append(".").append(request.viewableIndex)
				.append(request.tile == null ? "" : ", tile.index:" + request.tile.getIndex())
				.append(", type:").append(request.type)
				.append("]").toString();
	}

	public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request)
	{
		Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>()
		{
			public Operation<OperationProgress> call() throws Exception
			{
				try
				{
					//resume the download operation and block until it completes
					request.operation.resume();
					request.operation.waitForCompletion();
				}
				catch (InterruptedException e)
				{
					//interrupted while waiting; return the operation as it is
				}
				return request.operation;
			}
		};

		return new ArticleDownloadFutureTask(request, callable);
	}

	@Override
	public ArticleDownloadFutureTask clone()
	{
		// A FutureTask runs its callable only once, so running again needs a new task; this one
		// shares the same request object.
		return create(request);
	}

	public static enum DownloadTaskType
	{
		ARTICLE, TILE, TILE_CONTAINER,
	}
}
