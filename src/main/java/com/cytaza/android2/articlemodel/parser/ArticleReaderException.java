/*
 * Checked exception for article and manifest reading failures; each constructor writes its message
 * or cause to the article-processing log, so every instance is logged when it is created.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

public class ArticleReaderException extends Exception {

	private static final long serialVersionUID = -857706129862830410L;

	public ArticleReaderException(final String detailMessage) {
		super(detailMessage);
		DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING,  detailMessage);
	}

	public ArticleReaderException(final Throwable throwable) {
		super(throwable);
		DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING,  throwable);
	}
}
