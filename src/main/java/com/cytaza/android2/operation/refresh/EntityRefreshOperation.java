/*
 * Fetches the current server representation of one entity and folds it into the local model.
 * doWork builds a request from the entity's self link and its versioned MIME type, and runs it
 * synchronously on the operation's thread. A failed status or an unexpected content type is logged
 * as an update error and raised as a DistributionException. Otherwise the body is parsed into a
 * descriptor, passed to the processDependencies hook for subclasses, and then either merged into
 * this entity or turned into a new entity that becomes the latest version in its unversioned
 * reference.
 */
package com.cytaza.android2.operation.refresh;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.utils.HttpUtils;

import javax.inject.Inject;

/**
 * Refresh {@link com.cytaza.android2.model.Entity}.
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {
	/**
	 * The entity being refreshed. It also supplies the URL, the MIME type key, the parser and the
	 * log name.
	 */
	private final Entity<?> _entity;

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;
    public EntityRefreshOperation(Entity<?> entity) {
		super(true);
		_entity = entity;
	}

	@Override
	protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        // The same MIME type is used twice: it is sent with the request and checked against the
        // response's content type below.
        String mimeType = _versionedMimeTypes.getMimeType(_entity);

        // The self link is turned into a full delivery URL by the settings service.
        Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(_entity.getSelfHref())).build();
        request = _httpUtils.addMimeType(request, mimeType);

        // execute() blocks until the response arrives, so this method runs on a worker thread.
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));

        // Either check failing rejects the whole response, even a 200 whose content type does not
        // match.
        if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
            String errorMessage = "Invalid EDS response: " + response.toString();
            LoggingService.ClientEventPayload eventPayload = new LoggingService.ClientEventPayload();
            eventPayload.httpStatusCode = Integer.toString(response.code());
            eventPayload.message = errorMessage;
            _loggingService.createLogBuilder()
                    .setEntityId(_entity.getId())
                    .setClientEvent(LoggingService.ClientEvent.UpdateError)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                    .setPayload(eventPayload).send();
            // The body is closed before throwing, so the connection is released even though the
            // body is never read.
            response.body().close();
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, request.url(), response.code());
        }

        EntityDescriptor descriptor = _entity.jsonToDescriptor(response.body().byteStream());
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));

        // A null descriptor skips every update, and the refresh still ends normally.
        if (descriptor != null) {
            processDependencies(descriptor);

            // Java's precedence reads the else-if condition below as (collection descriptor AND no
            // filtered collection) OR (factory lacks the entity). If the descriptor matches this
            // entity, it is merged in place. If it names a different entity that the factory does
            // not yet hold, a new entity is created and persisted. Otherwise nothing changes.
            if (_entity.isSame(descriptor)) {
                _entity.updateWith(_key, this, descriptor, false);
                _entity.persist();
            } else if (descriptor instanceof CollectionDescriptor && !_entityFactory.hasFilteredCollection((CollectionDescriptor) descriptor) ||
                    !_entityFactory.hasEntity(descriptor)) {
                Entity entity = _entityFactory.getOrCreateEntity(descriptor);
                entity.persist();

                UnversionedReference<Entity> unversionedRef;
                // The unversioned-reference DAO query is done under the shared database lock.
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    unversionedRef = (UnversionedReference<Entity>) UnversionedReference.<Entity>getDao().queryForId(entity.getEntityId());
                }
                // A new version is recorded as latest only when an unversioned reference already
                // exists for its entity id.
                if (unversionedRef != null) {
                    unversionedRef.setLatest(entity);
                }
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));

    }

	/**
	 * Subclass hook. It runs after a successful parse and before the descriptor is applied, and
	 * any exception it throws fails the refresh. By default it does nothing.
	 */
	protected void processDependencies(EntityDescriptor descriptor) throws Throwable {
	}

	@Override
	public String getThreadDescription() {
		return _entity.toString();
	}
}
