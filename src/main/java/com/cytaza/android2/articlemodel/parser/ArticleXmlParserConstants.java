/*
 * Holds the viewer version used when a manifest lacks targetViewer.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.utils.Version;

final class ArticleXmlParserConstants {

	static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
