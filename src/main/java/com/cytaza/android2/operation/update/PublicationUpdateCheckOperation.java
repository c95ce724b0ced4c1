/*
 * Update check for a publication that prepares its top-level collection before the new publication
 * entity is created. processDependencies reads the collection descriptor from the new publication
 * descriptor, then gets or creates both the collection and its reference through the entity
 * factory. It refreshes or update-checks that collection when it differs from the current
 * top-level content, and it blocks until that work is done.
 */
package com.cytaza.android2.operation.update;

import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation {

	private UnversionedReference<Publication> _publication;
	
	public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity) {
		super(entity);
		this._publication = entity;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable{
		PublicationDescriptor desc = (PublicationDescriptor) newDesc;
		CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
		// The exception stops doWork before the publication entity is created or set as latest.
		if(topLevelContentDescriptor == null){
			throw new Exception("No top level collection in the publication descriptor");
		}
		
		Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
		UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);
		
		// This runs only when the new top-level collection has a different entity id from the
		// current one. A shell collection is refreshed; any other collection gets an update check.
		if (!_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId()))
		{
			if(reference.getCurrent().isShell()) {
				reference.getCurrent().refresh().waitForCompletion();
			} else {
				reference.checkForUpdate(true, false).waitForCompletion();
			}
		}
	}
}
