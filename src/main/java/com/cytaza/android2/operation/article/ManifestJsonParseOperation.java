/*
 * Reads an article's manifest.json, unless a descriptor is already attached to the article, and
 * links each shared resource it lists to the article. For each resource not yet in the
 * descriptor's articleSharedResources map, doWork asks the delivery service for the resource's
 * descriptor and gets or creates a SharedResource from it. It then reuses the article's existing
 * link to that resource or creates and persists a new one. Purge blockers are updated once, after
 * every resource has been handled. The four @Inject fields are set by the companion injection
 * adapter, and doWork relies on all of them.
 */
package com.cytaza.android2.operation.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.articlemodel.parser.ManifestJsonReader;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.model.vo.SharedResourceDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	private final Article				_article;

	private final FileUtils				_fileUtils;

	private final StreamFactory			_streamFactory;

	private final ManifestJsonReader	_manifestJsonReader;

	@Inject
	HttpUtils							_httpUtils;

	@Inject
	SettingsService						_settingsService;

	@Inject
	EntityFactory						_entityFactory;

	@Inject
	PurgeManager						_purgeManager;

	public ManifestJsonParseOperation(Article article, FileUtils fileUtils, StreamFactory streamFactory,
			ManifestJsonReader manifestJsonReader)
	{
		super(false);

		_article = article;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	public void doWork() throws Throwable
	{
		String basePath = _article.getRoot()
				.getAbsolutePath();

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for article %s at path %s", _article.getId(),
				basePath);

		// The file is read only when no descriptor is attached, so a second run reuses the same
		// descriptor and the resource mappings it already holds.
		if (_article.getManifestJson() == null)
		{
			// Load the manifest.json document
			File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
			InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			ManifestJsonDescriptor descriptor = _manifestJsonReader.readManifestJson(isManifestJson);
			_article.setManifestJson(descriptor);
		}

		ManifestJsonDescriptor jsonDescriptor = _article.getManifestJson();
		List<ArticleSharedResource> articleSharedResources = _article.getArticleSharedResources();

		// A resource already keyed in articleSharedResources is skipped, so a rerun fetches only
		// the resources that are still unlinked.
		for (Resource resource : jsonDescriptor.sharedResources)
		{
			if (!jsonDescriptor.articleSharedResources.containsKey(resource))
			{
				//Construct request
				Request request = _httpUtils.createRequestBuilder()
						.url(_settingsService.createDeliveryUrl(resource.href))
						.build();
				//Execute the request
				Response response = _httpUtils.getHttpClient()
						.newCall(request)
						.execute();
				// Declared outside the try so it can still be used after the finally block closes
				// the body; if the try throws, the body is closed and the exception ends the whole
				// operation.
				SharedResourceDescriptor sharedResourceDescriptor;
				try
				{
					//Check for bad response
					if (!response.isSuccessful())
					{
						// Any non-success status aborts the operation on this resource; resources
						// already linked stay in the map and are skipped on the next run.
						throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, request.url(), response.code());
					}

					//Process the response
					sharedResourceDescriptor = parseGetSharedResourceResponse(response.body()
							.byteStream());
				}
				finally
				{
					// Runs on both the success and the failure path, so the response body is
					// closed even when the status check or the JSON parse throws.
					response.body()
							.close();
				}
				//Set the publication id
				sharedResourceDescriptor.publicationId = _article.getPublication()
						.getEntityId();
				//Get or create a shared resource from the descriptor
				SharedResource sharedResource = _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);
				//Save the shared resource
				sharedResource.persist();

				// Holding the shared lock makes the scan and the possible create one step against
				// other code that synchronizes on the same lock.
				synchronized (ArticleSharedResource.DATABASE_LOCK)
				{
					//Check to see if we have an existing article shared resource for the current article and shared resource
					for (ArticleSharedResource articleSharedResource : articleSharedResources)
					{
						// This compares references, so a match needs the exact instance that
						// getOrCreateSharedResource returned to be in the article's list; an equal
						// but distinct object does not match.
						if (articleSharedResource.getSharedResource() == sharedResource)
						{
							//Add it to our map
							jsonDescriptor.articleSharedResources.put(resource, articleSharedResource);
						}
					}

					// Reached with no key only when no existing link matched, so each resource
					// gets exactly one new link here.
					if (!jsonDescriptor.articleSharedResources.containsKey(resource))
					{
						//If nothing was found, create a new article shared resource
						ArticleSharedResource articleSharedResource = _entityFactory.createArticleSharedResource(_article,
								resource, sharedResource);
						articleSharedResource.persist();

						//Add the article shared resource to our map
						jsonDescriptor.articleSharedResources.put(resource, articleSharedResource);
					}
				}
			}
		}

		_purgeManager.updateSharedResourcePurgeBlockers(_article, false);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for article %s at path %s", _article.getId(), basePath);
	}

	@Override
	public String getThreadDescription()
	{
		// The article id names the thread this operation runs on.
		return _article.getId();
	}

	/**
	 * Only the top-level "href" field is read; if it is missing or not a string, path gives a
	 * missing node and textValue gives null, so selfHref ends up null.
	 */
	private SharedResourceDescriptor parseGetSharedResourceResponse(InputStream is) throws IOException
	{
		ObjectMapper mapper = new ObjectMapper();
		JsonNode root = mapper.readTree(is);
		JsonNode hrefNode = root.path("href");
		SharedResourceDescriptor descriptor = new SharedResourceDescriptor();
		descriptor.selfHref = hrefNode.textValue();
		return descriptor;
	}
}
