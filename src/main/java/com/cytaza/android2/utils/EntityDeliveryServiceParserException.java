/*
 * Parser exception that logs its message or cause under the PARSING category as soon as it is
 * constructed, whether or not it is later thrown or caught.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

public class EntityDeliveryServiceParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntityDeliveryServiceParserException(String detailMessage) {
		super(detailMessage);
		DpsLog.e(DpsLogCategory.PARSING, detailMessage);
	}

	public EntityDeliveryServiceParserException(Throwable throwable) {
		super(throwable);
		DpsLog.e(DpsLogCategory.PARSING, throwable);
	}
}
