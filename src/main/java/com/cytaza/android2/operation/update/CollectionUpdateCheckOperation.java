/*
 * Checks the delivery service for a newer descriptor of a filtered collection and installs it as
 * the reference's latest entity. doWork gets the descriptor from the inherited getLatestVersion.
 * It then either asks the injected helper for fresh restricted-content visibility or copies the
 * visibility map and hash from the collection's previous data. Dependencies are processed only
 * when the entity factory has no collection for the descriptor. Unlike the base class, the entity
 * is replaced and persisted even when the descriptor matches the current one.
 */
package com.cytaza.android2.operation.update;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.ContentVisibilityResponse;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.FilteredCollectionData;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation {

	private UnversionedReference<FilteredCollection> _collection;
	@Inject
	CollectionDependencyHelper _helper;
	
	/**
	 * _isTopLevelCollection is only forwarded to the helper; _forceVisibilityCheck makes doWork
	 * query visibility even when the cached result has not expired.
	 */
	private boolean _isTopLevelCollection;
	private boolean _forceVisibilityCheck;
	
	public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection, boolean forceVisibilityCheck){
		super(collection);
		this._collection = collection;
		_isTopLevelCollection = isTopLevelCollection;
		_forceVisibilityCheck = forceVisibilityCheck;
	}
	
	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_collection.getCurrent()));
		
		CollectionDescriptor desc = (CollectionDescriptor) this.getLatestVersion();
		
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_collection.getCurrent()));
		
		// A null descriptor aborts before anything is persisted, so the reference keeps its old
		// latest entity and updateCompleted is never called.
		if(desc == null){
			throw new Throwable("Get latest version did not produce a new descriptor.");
		}
		
		// Re-query visibility unless the collection is unchanged and the cached visibility is still valid
		if (_forceVisibilityCheck || !_collection.getLatest().getEdsCollection().isSame(desc) || _collection.getVisibilityExpireTimestamp() <= System.currentTimeMillis() || _collection.shouldForceAutoUpdate() || _collection.shouldTryAutoUpdate())
		{
			desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);
			if (desc.contentVisibilityResponse != null)
			{
				// The expiry is timestamp plus duration. With a timestamp of 1000 and a duration
				// of 500 it is 1500, so a later run at currentTimeMillis 1500 or more takes this
				// branch again because of the <= test.
				_collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
			}
		}
		else
		{
			// This path reuses the previous map and hash. If there is no previous data, this
			// method leaves contentVisibilityResponse unset, which makes processDependencies
			// report the visibility as missing.
			FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();

			if(previousData != null){
				desc.contentVisibilityResponse = new ContentVisibilityResponse();
				desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
				desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
			}
		}
			
		if(!_entityFactory.hasFilteredCollection(desc))
			this.processDependencies(desc);
		
		FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
		latestEntity.persist();
		_collection.setLatest(latestEntity);
		
		// Completion is marked before persist so that the stored reference includes it.
		_collection.updateCompleted();
		_collection.persist();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_collection.getCurrent()));
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable{
		CollectionDescriptor cd = (CollectionDescriptor) newDesc;
		// The last argument is true when there is no visibility response at all or when its map is
		// null.
		_helper.updateDependencies((CollectionDescriptor) newDesc, _isTopLevelCollection, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
	}

	@Override
	public String getThreadDescription() {
		return _collection.toString();
	}

}
