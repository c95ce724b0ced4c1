/*
 * Operation that asks the injected EntitlementService to refresh offers for one content element.
 * It logs the start and the end under the performance category. The service field is filled by the
 * members injector after construction, so doWork relies on injection having happened first.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress> {

	private final ContentElement<?> _element;

	@Inject
	EntitlementService _entitlementService;

	public RefreshOffersOperation(final ContentElement<?> element) {
		super(false);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);

		// This line is reached only when refreshOffers returns without throwing.
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
	}
}
