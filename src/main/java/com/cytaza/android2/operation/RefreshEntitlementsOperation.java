/*
 * Refreshes entitlements for a content element's product IDs when the element has no entitlement
 * yet, logging start and end under the performance category.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress>
{
	@Inject
	EntitlementService _entitlementService;
	@Inject
	LoggingService _loggingService;

	private final ContentElement<?> _element;

	public RefreshEntitlementsOperation(ContentElement<?> element)
	{
		super(true);

		this._element = element;
	}

	@Override
	protected void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));

		try
		{
			// An element that already has an entitlement skips the service call but still logs
			// completion.
			if(!_element.hasEntitlement())
			{
				_entitlementService.refreshEntitlements(_element.getProductIds());
			}
		}
		catch(Exception e)
		{
			// Any exception fills a log builder with the element ID, the EntitlementUpdateError
			// event and a message, and is then rethrown so the operation still fails.
			_loggingService.createLogBuilder()
					.setEntityId(_element.getId())
					.setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError)
					.setMessage("Error updating entitlements");

			throw e;
		}

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
	}

}
