/*
 * Reads an article manifest stream into an ArticleManifestDescriptor by delegating to
 * ArticleManifestXmlSaxParser, logging any failure and rethrowing it as an ArticleReaderException.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.persistence.PersistenceManager;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleManifestXmlReader {

	@Inject
	EntityFactory _folioFactory;

	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	public ArticleManifestXmlReader() {

	}

	public ArticleManifestDescriptor readArticleManifestXml(final InputStream inManifestXml) throws ArticleReaderException {

		ArticleManifestDescriptor articleManifest = null;
		try {
			articleManifest = ArticleManifestXmlSaxParser.parseArticleManifestToInternalModel(inManifestXml);
		}

		catch (ArticleReaderException e) {
			DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, e, "Failed to read article manifest!");
			throw e;
		}

		catch (Exception e) {
			DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, e, "Failed to read article manifest");
			// Anything else, such as a runtime failure inside the parser, is wrapped so callers
			// see only ArticleReaderException.
			throw new ArticleReaderException(e);
		}

		finally {

			// The stream is closed whether parsing succeeds or fails; errors from close are
			// ignored.
			if (inManifestXml != null) {

				try {
					inManifestXml.close();
				}

				catch (Exception e) {}
			}
		}

		return articleManifest;
	}
}
