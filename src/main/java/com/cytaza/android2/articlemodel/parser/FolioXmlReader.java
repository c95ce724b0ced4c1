package com.cytaza.android2.articlemodel.parser;

import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.cytaza.android2.model.vo.ArticleDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioXmlReader {

	@Inject
	public FolioXmlReader() {

	}

	/**
	 * Reads a legacy Folio.xml: one file holding the article element with its pages and, inside
	 * it, the overlays section (skipped when skipOverlays is set). The stream is always closed.
	 */
	public ArticleDescriptor readArticleFolioXml(final InputStream inFolioXml, final File root, final boolean skipOverlays) throws ArticleReaderException {

		try {
			byte[] xml = ByteStreams.toByteArray(inFolioXml);
			Uri rootUri = Uri.fromFile(root);
			ArticleDescriptor ad = ArticleXmlSaxParser.parseArticleXmlToInternalModel(new ByteArrayInputStream(xml), rootUri, null);
			if (!skipOverlays) {
				ad.overlays = OverlaysXmlSaxParser.parseOverlays(new ByteArrayInputStream(xml), rootUri);
			}
			ArticleXmlReader.buildTiles(ad, rootUri);
			ad.isLegacyFolioFormat = true;
			return ad;
		}
		catch (IOException e) {
			throw new ArticleReaderException(e);
		}
		finally {
			AbstractXmlSaxParser.close(inFolioXml);
		}
	}
}
