/*
 * Base operation that fetches the newest descriptor for an entity held by an UnversionedReference
 * and, when it is new, stores the matching entity as the reference's latest. getLatestVersion
 * requests the delivery URL built from the current entity's latest-version href, using the
 * entity's MIME type, and parses the response with the current entity. doWork calls the
 * processDependencies hook before creating the entity. Subclasses override that hook or all of
 * doWork. The injected fields must be filled before doWork runs.
 */
package com.cytaza.android2.operation.update;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.HttpUtils;

import java.io.IOException;

import javax.inject.Inject;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress> {

	@Inject
	HttpUtils _httpUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	EntityFactory _entityFactory;
	@Inject
	VersionedEntityMimeTypes _versionedMimeTypes;
	
	private UnversionedReference<T> _reference;
	
	public EntityUpdateCheckOperation(UnversionedReference<T> entity){
		super(true);
		this._reference = entity;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_reference.getCurrent()));
		
		EntityDescriptor desc = this.getLatestVersion();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_reference.getCurrent()));

		
		// A null descriptor, or one identical to the current entity, skips straight to completion
		// without creating an entity.
		if(desc != null && !_reference.getCurrent().isSame(desc)){
			// No entity is created when the factory already holds one for this descriptor, or when
			// the current entity counts as similar to it.
			if(!_entityFactory.hasEntity(desc) && !_reference.getCurrent().isSimilar(desc)){
				this.processDependencies(desc);
				
				T latestEntity = (T) _entityFactory.getOrCreateEntity(desc);
				latestEntity.persist();
				_reference.setLatest(latestEntity);
			}
		}
		
		// This runs on every path that does not throw, so a check that finds nothing new still
		// marks the update as completed and persists the reference.
		_reference.updateCompleted();
		_reference.persist();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_reference.getCurrent()));
	}
	
	/**
	 * This is a no-op hook; subclasses use it to prepare related entities before the new one is
	 * created.
	 */
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable{}
	
	protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException{
    	String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
    	
    	Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(_reference.getCurrent().getLatestVersionHref())).build();
    	request = _httpUtils.addMimeType(request, mimeType);
    	
    	Response response = _httpUtils.getHttpClient().newCall(request).execute();
    	
    	// A non-success status or a content type that does not match the requested MIME type
    	// closes the body first and then throws with the URL and status code.
    	if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
    		response.body().close();
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, request.url(), response.code());
    	}
    	else
    	{
    		// The current entity parses the stream, so the returned descriptor is of the type that
    		// entity produces.
    		return _reference.getCurrent().jsonToDescriptor(response.body().byteStream());
    	}
	}

	@Override
	public String getThreadDescription() {
		return _reference.toString();
	}

}
