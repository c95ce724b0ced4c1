/*
 * Parses an article XML stream with a SAX parser into an ArticleDescriptor, filling one supplied
 * by the caller or a new one. ArticleXmlHandler expects article, then content, then page elements
 * that hold rendition elements; other children of article and content are skipped, while anything
 * but rendition inside a page aborts the parse. Each page becomes a ContentStackAsset, which is
 * appended to the descriptor's asset list when the page closes, and only if it has a content
 * rendition. Failures become ArticleReaderException and the stream is closed on every path.
 */
package com.cytaza.android2.articlemodel.parser;

import android.net.Uri;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ArticleXmlSaxParser extends AbstractXmlSaxParser {

	/**
	 * Same setup as the manifest parser: namespace-aware so localName is set, external entities
	 * off, and unsupported features ignored.
	 */
	private static SAXParser instantiateParser() throws ParserConfigurationException, SAXException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {

			factory.setFeature("http://xml.org/sax/features/namespaces", true);
		}

		catch (SAXException e) {}

		// Do not resolve external entities.
		try {

			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}

		catch (SAXException e) {}

		try {

			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}

		catch (SAXException e) {}

		return factory.newSAXParser();
	}

	static ArticleDescriptor parseArticleXmlToInternalModel(final InputStream inArticleXml, final Uri rootUri, ArticleDescriptor ad) throws ArticleReaderException {

		try {
			SAXParser parser = instantiateParser();
			// ad may be null, in which case the handler creates the descriptor it returns.
			ArticleXmlHandler	folioHandler = new ArticleXmlHandler(rootUri, ad);
			parser.parse(inArticleXml, folioHandler);
			return folioHandler._articleDescriptor;
		}

		catch (ParserConfigurationException e) {
			throw new ArticleReaderException(e);
		}

		catch (SAXException e) {
			throw new ArticleReaderException(e);
		}

		catch (IOException e) {
			throw new ArticleReaderException(e);
		}

		finally {

			close(inArticleXml);
		}
	}

	private final static class ArticleXmlHandler extends BaseHandler {

		private enum State {
			WANT_ARTICLE_TAG,
			INSIDE_ARTICLE_TAG,
			INSIDE_CONTENT_TAG,
			INSIDE_PAGE_TAG,
			INSIDE_RENDITION_TAG,
		};

		private State				_state = State.WANT_ARTICLE_TAG;
		/**
		 * Base against which rendition href values are resolved into URIs.
		 */
		private Uri					_rootUri = null;
		private ArticleDescriptor		_articleDescriptor = new ArticleDescriptor();
		/**
		 * Page being built; set at each page start and cleared once it is added to the descriptor.
		 */
		private ContentStackAsset	_asset;

		ArticleXmlHandler(final Uri rootUri, ArticleDescriptor descriptor) {

			_rootUri = rootUri;
			// Replaces the descriptor from the field initializer, so a caller-supplied one is
			// filled in place.
			_articleDescriptor = (descriptor == null ? new ArticleDescriptor() : descriptor);
		}

		@Override
		protected void onBeginElement(String localName, Attributes atts) throws SAXException {

			switch (_state) {
			case WANT_ARTICLE_TAG :
				if (!localName.equals("article")) {

					throw new SAXException("Expected article tag");
				}

				parseArticleAttributes(atts,_articleDescriptor);
				_state = State.INSIDE_ARTICLE_TAG;
				break;

			case INSIDE_ARTICLE_TAG :
				if (localName.equals("content")) {

					_state = State.INSIDE_CONTENT_TAG;
				}
				else {

					skipTag(localName);
				}
				break;

			case INSIDE_CONTENT_TAG :
				if (localName.equals("page")) {

					// Each page starts a new asset, so renditions attach to the page that contains
					// them.
					_asset = new ContentStackAsset();
					_state = State.INSIDE_PAGE_TAG;
				}
				else {
					skipTag(localName);
				}
				break;

			case INSIDE_PAGE_TAG :
				if (localName.equals("rendition")) {

					parseRenditionAttributes(atts);
					_state = State.INSIDE_RENDITION_TAG;
				}
				else {
					// Unlike at the other levels, unexpected children of a page are fatal instead
					// of skipped.
					throw new SAXException("Expected rendition tag");
				}
				break;
			case INSIDE_RENDITION_TAG :
				skipTag(localName);
				break;
			}
		}

		@Override
		protected void onEndElement(String localName, CharSequence charData) throws SAXException {

			switch (_state) {
			case INSIDE_ARTICLE_TAG :
				_state = State.WANT_ARTICLE_TAG;
				break;
			case INSIDE_CONTENT_TAG :
				_state = State.INSIDE_ARTICLE_TAG;
				break;
			case INSIDE_PAGE_TAG :
				// Only the page's own end tag can arrive in this state, because rendition ends
				// pass through INSIDE_RENDITION_TAG and any other page child has already aborted
				// the parse.
				if (localName.equals("page")) {

					// A page without a content rendition is an error; the asset list is created on
					// the first accepted page.
					if (_asset != null && _asset.content != null) {

						if (_articleDescriptor.assets == null) {

							_articleDescriptor.assets = new ArrayList<ContentStackAsset>();
						}
						_articleDescriptor.assets.add(_asset);
						_asset = null;
						_state = State.INSIDE_CONTENT_TAG;
					}
					else throw new SAXException("Missing content asset rendition in asset");
				}
				break;
			case INSIDE_RENDITION_TAG :
				_state = State.INSIDE_PAGE_TAG;
				break;
			}
		}

		private static void parseArticleAttributes(Attributes atts, ArticleDescriptor ad) throws SAXException {
			// Documents older than MINIMUM_PARSEABLE_FORMAT_VERSION are rejected before any other
			// attribute is read.
			ad.formatVersion = Version.fromString(atts.getValue("version"));

			if (ad.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0) {

				throw new SAXException("Manifest version is no longer supported.");
			}

			// A missing smoothScrolling attribute means false.
			ad.isSmoothscrolling = AbstractXmlSaxParser.BaseHandler.convertToBoolean(atts.getValue("smoothScrolling"));
			
			String layoutPolicy = atts.getValue("layout");
			// layoutPolicy keeps its previous value when layout is absent.
			if (layoutPolicy	!= null) {
				
				ad.layoutPolicy = LayoutType.fromString(layoutPolicy);
			}
			
			// A missing width or height becomes 0.
			ad.dimensions = new Dimension(BaseHandler.convertToInt(atts.getValue("width")),	BaseHandler.convertToInt(atts.getValue("height")));
		}

		private void parseRenditionAttributes(Attributes atts) throws SAXException {

			// Called only in INSIDE_PAGE_TAG, which is entered only after a page start has created
			// _asset.
			if (_asset == null) {

				throw new UnsupportedOperationException("Cannot parse <assetRendition> attributes without current asset");
			}

			AssetRendition rendition = new AssetRendition();
			try {

				// Any RuntimeException from AssetType.fromString becomes a SAXException, so the
				// caller sees an ArticleReaderException.
				rendition.type = AssetType.fromString(atts.getValue("type"));
			}

			catch (RuntimeException e) {

				throw new SAXException("Invalid type attribute for asset rendition", e);
			}
			rendition.source = atts.getValue("href");
			if (rendition.source == null) {

				throw new SAXException("Missing href attribute for asset rendition");
			}
			// href is resolved against the root URI, and the raw value is kept in source.
			rendition.uri = resolveAssetUri(_rootUri, rendition.source);
			rendition.includesOverlays = BaseHandler.convertToBoolean(atts.getValue("includesOverlays"));
			rendition.size = new Dimension(BaseHandler.convertToInt(atts.getValue("width")), BaseHandler.convertToInt(atts.getValue("height")));

			// Register rendition with the current asset depending on the role.
			String role = atts.getValue("role");
			// A missing role counts as content; each role may appear once per page, and a
			// rendition with any other role is built but not attached.
			if (role == null || role.equals("content")) {

				// Content.
				if (_asset.content != null) {

					throw new SAXException("Duplicate content rendition in asset tag");
				}
				_asset.content = rendition;
			}
			else if (role.equals("scrubber")) {

				// Scrubber.
				if (_asset.scrubber != null) {

					throw new SAXException("Duplicate scrubber rendition in asset tag");
				}
				_asset.scrubber = rendition;
			}

			else if (role.equals("thumbnail")) {

				// Thumbnail.
				if (_asset.thumbnail != null) {

					throw new SAXException("Duplicate thumbnail rendition in asset tag");
				}
				_asset.thumbnail = rendition;
			}
		}
	}
}
