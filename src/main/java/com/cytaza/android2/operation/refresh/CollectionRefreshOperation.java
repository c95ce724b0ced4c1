/*
 * Refreshes a Collection through the inherited fetch, parse and update flow, with one extra step.
 * Once the server descriptor is parsed, it is cast to a CollectionDescriptor and passed to the
 * injected dependency helper before the entity is updated.
 */
package com.cytaza.android2.operation.refresh;

import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionRefreshOperation extends EntityRefreshOperation {
	private final Collection _collection;

    @Inject CollectionDependencyHelper _helper;

	public CollectionRefreshOperation(Collection collection) {
		super(collection);
		_collection = collection;
	}

	@Override
	protected void processDependencies(EntityDescriptor desc) throws Throwable {
		// The cast assumes that a Collection always parses into a CollectionDescriptor. Any other
		// descriptor type would throw ClassCastException here.
		CollectionDescriptor collectionDescriptor = (CollectionDescriptor) desc;
		// The last flag is true when the response carries no content-visibility data, meaning
		// either the response object or its map is null.
		_helper.updateDependencies(collectionDescriptor, false, (collectionDescriptor.contentVisibilityResponse == null || collectionDescriptor.contentVisibilityResponse.contentVisibilityMap == null));
	}

	@Override
	public String getThreadDescription() {
		return _collection.toString();
	}
}
