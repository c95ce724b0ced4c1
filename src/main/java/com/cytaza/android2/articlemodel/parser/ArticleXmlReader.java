package com.cytaza.android2.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleXmlReader {

	@Inject
	public ArticleXmlReader() {

	}

	/**
	 * Reads the article XML (its pages) and, unless skipOverlays is set, the overlays XML (may be
	 * null) into one descriptor whose pages become tiles. Both streams are always closed; failures
	 * surface as ArticleReaderException.
	 */
	public ArticleDescriptor readArticleXml(final InputStream inArticleXml, final InputStream inOverlaysXml, final File root, final boolean skipOverlays) throws ArticleReaderException {

		try {
			Uri rootUri = Uri.fromFile(root);
			ArticleDescriptor ad = ArticleXmlSaxParser.parseArticleXmlToInternalModel(inArticleXml, rootUri, null);
			if (inOverlaysXml != null && !skipOverlays) {
				ad.overlays = OverlaysXmlSaxParser.parseOverlays(inOverlaysXml, rootUri);
			}
			buildTiles(ad, rootUri);
			return ad;
		}
		finally {
			AbstractXmlSaxParser.close(inArticleXml);
			AbstractXmlSaxParser.close(inOverlaysXml);
		}
	}

	/**
	 * One tile per page, laid out one after the other down the article (across for a horizontal
	 * layout), each page sized by its content rendition or else the article. Overlay bounds are in
	 * article coordinates; each overlay goes to every tile it touches.
	 */
	static void buildTiles(ArticleDescriptor ad, Uri rootUri) {

		ad.tileDatas = new ArrayList<TileData>();
		boolean horizontal = (ad.layoutPolicy == LayoutType.HORIZONTAL);
		int offset = 0;
		if (ad.assets != null) {
			for (ContentStackAsset page : ad.assets) {
				Dimension size = (page.content.size != null && page.content.size.isValid()) ? page.content.size : ad.dimensions;
				Rect bounds = horizontal ? new Rect(offset, 0, offset + size.width, size.height) : new Rect(0, offset, size.width, offset + size.height);
				offset += horizontal ? size.width : size.height;
				TileData tile = new TileData(ad.tileDatas.size(), asset(rootUri, page.content), bounds, asset(rootUri, page.thumbnail), asset(rootUri, page.scrubber));
				if (ad.overlays != null) {
					for (Overlay overlay : ad.overlays) {
						if (overlay.bounds != null && (Rect.intersects(overlay.bounds, bounds) || bounds.contains(overlay.bounds.left, overlay.bounds.top))) {
							tile.overlays.add(overlay);
						}
					}
				}
				ad.tileDatas.add(tile);
			}
		}
		ad.pages = ad.tileDatas.size();
	}

	private static Asset asset(Uri rootUri, AssetRendition rendition) {

		return (rendition == null) ? null : OverlaysXmlSaxParser.createAsset(rootUri, rendition.source, rendition.type, rendition.size);
	}
}
