/*
 * Parses an article manifest XML stream with a SAX parser into an ArticleManifestDescriptor. A
 * fresh ArticleManifestHandler runs a small state machine: the root must be manifest, its index,
 * overlays and resources children and the resource entries inside resources are read from their
 * attributes, and everything else is skipped with its subtree through BaseHandler. Element text is
 * never used, only attributes. Parser, SAX and I/O errors all become ArticleReaderException, and
 * the input stream is closed on every path.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.utils.BaseXmlParser;
import com.cytaza.android2.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ArticleManifestXmlSaxParser extends AbstractXmlSaxParser {

	/**
	 * Namespace processing is requested so SAX fills localName, which the handler matches on; a
	 * factory that rejects a feature is still used with its defaults.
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

	static ArticleManifestDescriptor parseArticleManifestToInternalModel(final InputStream inArticleManifestXml) throws ArticleReaderException {

		try {
			SAXParser parser = instantiateParser();
			ArticleManifestHandler articleManifestHandler = new ArticleManifestHandler();
			parser.parse(inArticleManifestXml, articleManifestHandler);
			// The descriptor is created with the handler, so a parse that returns normally never
			// yields null.
			return articleManifestHandler._articleManifestDescriptor;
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

			close(inArticleManifestXml);
		}
	}

	private final static class ArticleManifestHandler extends BaseHandler {

		/**
		 * Tracks the nesting of interesting elements. Inside the manifest, unknown or nested
		 * children are skipped with their subtrees.
		 */
		private enum State {
			WANT_MANIFEST_TAG,
			INSIDE_MANIFEST_TAG,
			INSIDE_INDEX_TAG,
			INSIDE_OVERLAYS_TAG,
			INSIDE_RESOURCES_TAG,
			INSIDE_RESOURCE_TAG,
		};

		private State _state = State.WANT_MANIFEST_TAG;
		private ArticleManifestDescriptor _articleManifestDescriptor = new ArticleManifestDescriptor();

		ArticleManifestHandler() {}

		@Override
		protected void onBeginElement(String localName, Attributes atts) throws SAXException {

			switch (_state) {
			case WANT_MANIFEST_TAG :

				// Any root other than manifest aborts the parse with a SAXException.
				if (!localName.equals("manifest")) throw new SAXException("Expected either folio or overlays tag");

				parseManifestAttributes(atts, _articleManifestDescriptor);

				_state = State.INSIDE_MANIFEST_TAG;
				break;

			case INSIDE_MANIFEST_TAG :

				if (localName.equals("index")) {

					_state = State.INSIDE_INDEX_TAG;
					parseIndexAttributes(atts,	_articleManifestDescriptor);
				}
				else if (localName.equals("overlays")) {

					_state = State.INSIDE_OVERLAYS_TAG;
					parseOverlaysAttributes(atts,	_articleManifestDescriptor);
				}
				else if (localName.equals("resources")) {

					_state = State.INSIDE_RESOURCES_TAG;
				}
				else {

					// Unknown children of manifest are skipped together with their subtrees.
					skipTag(localName);
				}
				break;
			case INSIDE_RESOURCES_TAG :
				if (localName.equals("resource")) {

					_state = State.INSIDE_RESOURCE_TAG;
					parseResourceAttributes(atts,	_articleManifestDescriptor);
				}
				else {
					skipTag(localName);
				}
				break;
			// index, overlays and resource carry only attributes, so any child of them is ignored.
			case INSIDE_INDEX_TAG :
			case INSIDE_OVERLAYS_TAG :
			case INSIDE_RESOURCE_TAG :
				skipTag(localName);
				break;
			}
		}

		@Override
		protected void onEndElement(String localName, CharSequence charData) throws SAXException {

			// Skipped elements never reach here, so each end tag closes the element the current
			// state describes and the state steps back one level.
			switch (_state) {
			case INSIDE_MANIFEST_TAG :
				_state = State.WANT_MANIFEST_TAG;
				break;
			case INSIDE_INDEX_TAG :
				_state = State.INSIDE_MANIFEST_TAG;
				break;
			case INSIDE_OVERLAYS_TAG :
				_state = State.INSIDE_MANIFEST_TAG;
				break;
			case INSIDE_RESOURCES_TAG :
				_state = State.INSIDE_MANIFEST_TAG;
				break;
			case INSIDE_RESOURCE_TAG :
				_state = State.INSIDE_RESOURCES_TAG;
				break;
			}
		}

		private static void parseManifestAttributes(Attributes atts, ArticleManifestDescriptor amd) throws SAXException {

			// A format version below MINIMUM_PARSEABLE_FORMAT_VERSION rejects the whole document.
			amd.formatVersion = Version.fromString(atts.getValue("version"));
			if (amd.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0) {

				throw new SAXException("Manifest version is no longer supported.");
			}

			// Without targetViewer the version falls back to DEFAULT_TARGET_VIEWER_VERSION.
			amd.targetViewerVersion = safeParseVersion(atts.getValue("targetViewer"), ArticleXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION);
			String dateString = atts.getValue("dateModified");
			if (dateString != null) {

				try {
					// An unparseable date is only logged and leaves dateModified as it was; a
					// missing one is not touched.
					amd.dateModified = BaseXmlParser.parseDateString(dateString);
				}
				catch (ParseException e) {

					DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, e);
				}
			}
		}
		private static void parseIndexAttributes(Attributes atts, ArticleManifestDescriptor amd) {

			// Missing attributes store null.
			amd.indexType = atts.getValue("type");
			amd.indexHRef = atts.getValue("href");
		}
		private static void parseOverlaysAttributes(Attributes atts, ArticleManifestDescriptor amd) {

			amd.overlaysHRef = atts.getValue("href");
		}
		private void parseResourceAttributes(Attributes atts, ArticleManifestDescriptor amd) throws SAXException {

			String href = atts.getValue("href");
			// length must be a decimal integer: a missing or malformed value makes
			// Integer.parseInt throw NumberFormatException, which is not a SAXException and so
			// leaves parseArticleManifestToInternalModel unwrapped.
			Resource resouce = new Resource (href, atts.getValue("type"), Integer.parseInt(atts.getValue("length")), atts.getValue("md5"));
			amd.resources.put(href, resouce);
		}
	}
}
