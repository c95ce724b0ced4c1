/*
 * Turns an overlays XML stream into a list of Overlay models in one SAX pass. parseOverlays feeds
 * the stream to an OverlaysHandler, whose onBeginElement builds an object for each recognised
 * element and pushes it on a stack, so that nested states, assets, buttons, bindings and actions
 * attach to whatever object is on top; unrecognised elements and everything below them are
 * skipped. onEndElement pops the stack; a finished overlay joins its parent's list, and containers
 * and slideshows are rewritten at that point into the overlay types the viewer uses, once all
 * their children have been read. createAsset is shared with ArticleXmlReader, which builds tile
 * assets through it.
 */
package com.cytaza.android2.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.BaseOverlayAction;
import com.cytaza.android2.articlemodel.BindableOverlay;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.ChangeStateOverlayAction;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HorizontalJustification;
import com.cytaza.android2.articlemodel.HtmlAsset;
import com.cytaza.android2.articlemodel.HyperlinkOverlay;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.ImagePanOverlay;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.MatchOverlayBinding;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.NextStateOverlayAction;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OpenLinkAction;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.OverlayAction;
import com.cytaza.android2.articlemodel.OverlayActionGroup;
import com.cytaza.android2.articlemodel.OverlayEvent;
import com.cytaza.android2.articlemodel.PauseOverlayAction;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.PlaySlideshowOverlayAction;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.articlemodel.ResetOverlayAction;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.articlemodel.SetPropertyOverlayAction;
import com.cytaza.android2.articlemodel.SleepOverlayAction;
import com.cytaza.android2.articlemodel.StartOverlayAction;
import com.cytaza.android2.articlemodel.StopOverlayAction;
import com.cytaza.android2.articlemodel.VerticalJustification;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.articlemodel.WebviewOverlay;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for the overlays of an article: the overlays XML, or the overlays section of a legacy
 * Folio.xml. Reads the first {@code <overlays>} element found, at any depth:
 * <pre>
 * &lt;overlays&gt;
 *   &lt;overlay id type x y width height description ...type attributes&gt;  (type: OverlayType names)
 *     nested &lt;overlay&gt; (container, scrollable frame; coordinates relative to the parent),
 *     &lt;state name overlays="child ids"/&gt;, &lt;event type handler reverse/&gt; (container),
 *     &lt;asset id source role/&gt; (360, audio play/pause, slideshow), &lt;button .../&gt; (slideshow),
 *     &lt;viewport x y width height/&gt; (imagepan),
 *     &lt;onEvent type target&gt; action &lt;/onEvent&gt;, &lt;match .../&gt; (bindings)
 *   &lt;/overlay&gt;
 * &lt;/overlays&gt;
 * </pre>
 * Actions: changeState, nextState, previousState, playSlideshow, pause, reset, start, stop,
 * setProperty, sleep, openLink and group (sequence or parallel, holding actions). Sources are
 * relative to the article root; ".pdf#n" names page n of a PDF. An imagepan takes source, anchorX,
 * anchorY, and imageWidth and imageHeight, the size of the image it pans over: without them the
 * image has the overlay's size and cannot move. Containers with states become
 * MultiStateOverlays, other containers ScrollableFrameOverlays; a slideshow becomes a
 * MultiStateOverlay plus its buttons. Ad, application and panorama overlays have no view and are
 * skipped.
 */
final class OverlaysXmlSaxParser extends AbstractXmlSaxParser {

	/**
	 * Group 1 is the page number after '#': a source ending in 'page.pdf#3' gives page 3,
	 * 'doc.PDF' matches with no group, and 'pic.png' does not match at all.
	 */
	private static final Pattern PDF_PAGE = Pattern.compile("^.*\\.[pP][dD][fF](?:#([0-9]+))?$");

	/**
	 * Returns the top-level overlays in document order; always closes the stream.
	 */
	static List<Overlay> parseOverlays(final InputStream in, final Uri rootUri) throws ArticleReaderException {

		// The handler holds all parse state, so a new one per call keeps separate parses
		// independent; apart from the compiled pattern, the class has no shared state.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX report local element names, which the handler compares
			// against 'overlays', 'overlay' and the other element names.
			factory.setNamespaceAware(true);
			OverlaysHandler handler = new OverlaysHandler(rootUri);
			factory.newSAXParser().parse(in, handler);
			// This is null when the stream contains no <overlays> element; ArticleXmlReader and
			// FolioXmlReader assign it directly, and buildTiles treats null as having no overlays.
			return handler._overlays;
		}
		catch (Exception e) {
			// Parser setup failures, SAXExceptions the handler raises for bad attribute values,
			// and I/O errors all surface as ArticleReaderException.
			throw new ArticleReaderException(e);
		}
		finally {
			// Runs on success and on failure alike, so the stream is closed even when parsing
			// throws.
			close(in);
		}
	}

	/**
	 * Builds a tile or overlay asset from a source path; null for a null source.
	 */
	static Asset createAsset(Uri rootUri, String source, AssetType type, Dimension size) {

		// A missing attribute yields no asset rather than a URI for an empty path, so an image
		// overlay without a source, for example, keeps a null asset.
		if (source == null) return null;
		Uri uri = BaseHandler.resolveAssetUri(rootUri, source);
		Matcher pdf = PDF_PAGE.matcher(source);
		// An explicit PDF type always produces a PdfAsset; without a type the source name decides,
		// and any other type falls through to HTML or raster.
		if (type == AssetType.PDF || (type == null && pdf.matches())) {
			// The page defaults to 1: 'a.pdf#4' gives page 4, while 'a.pdf', or a PDF-typed source
			// with some other name, gives page 1. A page number too large for an int makes
			// parseInt throw NumberFormatException; when this is called from the handler, that
			// exception, being an IllegalArgumentException, is reported as a bad element.
			int page = (pdf.matches() && pdf.group(1) != null) ? Integer.parseInt(pdf.group(1)) : 1;
			return new PdfAsset(uri, source, page, size);
		}
		// Only AssetType.HTML gives an HtmlAsset; every other non-PDF case, including a null type
		// with a non-PDF name, gives a RasterAsset.
		return (type == AssetType.HTML) ? new HtmlAsset(uri, source, size) : new RasterAsset(uri, source, size);
	}

	/**
	 * Event-driven builder whose state lives in the fields below and is meant for one parse only,
	 * since nothing resets it.
	 */
	private final static class OverlaysHandler extends BaseHandler {

		/**
		 * The root against which every relative source and link is resolved.
		 */
		private final Uri _rootUri;
		/**
		 * Created when the first <overlays> element starts and returned as the result;
		 * onEndElement compares each popped object with it by identity to know when the section is
		 * finished.
		 */
		private List<Overlay> _overlays = null;
		/**
		 * One entry per open element inside <overlays>: the object it builds, or the element name.
		 */
		private final Deque<Object> _stack = new ArrayDeque<Object>();
		/**
		 * Set once the first overlays section closes; from then on, a later <overlays> element is
		 * skipped rather than read.
		 */
		private boolean _done = false;
		/**
		 * Counts the currently open elements from the document root; its only use is to keep the
		 * root element itself from being passed to skipTag.
		 */
		private int _depth = 0;

		OverlaysHandler(Uri rootUri) {

			_rootUri = rootUri;
		}

		@Override
		protected void onBeginElement(String localName, Attributes atts) throws SAXException {

			// Every element is counted, including those outside the overlays section, which are
			// neither pushed nor skipped before the section is found, so the search reaches
			// <overlays> at any depth.
			_depth++;
			if (_stack.isEmpty()) {
				if (localName.equals("overlays") && !_done) {
					_overlays = new ArrayList<Overlay>();
					_stack.push(_overlays);
				}
				else if (_done && _depth > 1) {
					// After the overlays section has been read the rest is skipped; the root is kept open.
					skipTag(localName);
					// Undoes this element's increment, since nothing is pushed for it; the same
					// pattern follows each skipTag below.
					_depth--;
				}
				return;
			}
			// The innermost open object decides what an element means: <asset> fills a slideshow's
			// map but an image sequence's frame list, and <overlay> is only read directly under
			// the section list or a container.
			Object top = _stack.peek();
			// Elements that create nothing to nest under still push their name, so onEndElement
			// has one entry to pop per element; a String on top matches no branch, so any child of
			// such an element is skipped.
			Object pushed = localName;
			try {
				// An overlay nested inside anything other than a container, for example inside a
				// button, reaches the final else or an unknown action and is skipped together with
				// its subtree.
				if (localName.equals("overlay") && (top instanceof List || top instanceof ContainerOverlay)) {
					pushed = createOverlay(atts);
					if (pushed == null) {
						skipTag(localName);
						_depth--;
						return;
					}
				}
				else if (top instanceof ContainerOverlay && localName.equals("state")) {
					// Ids are split on runs of whitespace after trimming, so 'a  b c' names three
					// children; a state without the attribute holds no children, and a repeated
					// state name replaces the earlier set.
					String ids = atts.getValue("overlays");
					((ContainerOverlay) top).overlayStates.put(atts.getValue("name"),
							new HashSet<String>(ids == null ? Collections.<String>emptyList() : Arrays.asList(ids.trim().split("\\s+"))));
				}
				else if (top instanceof ContainerOverlay && localName.equals("event")) {
					OverlayEvent event = new OverlayEvent();
					event.type = OverlayEvent.Type.fromString(atts.getValue("type"));
					event.handler = OverlayEvent.Handler.fromString(atts.getValue("handler"));
					// reverse flips the direction when convertContainer turns this event into the
					// container's swipe behaviour.
					event.reverseDirection = convertToBoolean(atts.getValue("reverse"));
					((ContainerOverlay) top).overlayEvents.add(event);
				}
				else if (localName.equals("asset")) {
					// Matched before the type-specific branches, so an <asset> under any open
					// object is read; addAsset stores it only under an image sequence, an audio
					// overlay or a slideshow.
					addAsset(top, atts);
				}
				else if (top instanceof SlideshowOverlay && localName.equals("button")) {
					SlideshowOverlay.Button button = new SlideshowOverlay.Button();
					button.defaultId = atts.getValue("default");
					button.selectedId = atts.getValue("selected");
					button.targetId = atts.getValue("target");
					// Button bounds are relative to the slideshow; convertSlideshow moves them
					// into the parent's coordinates.
					button.bounds = parseRectangleAttributes(atts);
					// true is passed as the fallback for a missing stop attribute; with stop
					// enabled, the button's click stops the slideshow before changing its state.
					button.stopEnabled = convertToBoolean(atts.getValue("stop"), true);
					((SlideshowOverlay) top).layout.buttons.add(button);
				}
				else if (top instanceof ImagePanOverlay && localName.equals("viewport")) {
					((ImagePanOverlay) top).initialViewport = parseRectangleAttributes(atts);
				}
				else if (top instanceof BindableOverlay && localName.equals("onEvent")) {
					OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(atts.getValue("type")));
					binding.target = atts.getValue("target");
					((BindableOverlay) top).bindings.add(binding);
					// The binding is pushed so that the actions nested inside it are read into it.
					pushed = binding;
				}
				else if (top instanceof BindableOverlay && localName.equals("match")) {
					MatchOverlayBinding match = new MatchOverlayBinding();
					match.target = atts.getValue("target");
					match.attributeToSet = atts.getValue("attributeToSet");
					match.attributeToMatch = atts.getValue("attributeToMatch");
					match.valueToMatch = atts.getValue("valueToMatch");
					match.valueToSetIfMatch = atts.getValue("valueToSetIfMatch");
					match.valueToSetIfNoMatch = atts.getValue("valueToSetIfNoMatch");
					((BindableOverlay) top).bindings.add(match);
				}
				else if (top instanceof OnEventOverlayBinding || top instanceof OverlayActionGroup) {
					// Direct children of a binding or a group are actions; an unknown action name
					// yields null, and that element is skipped.
					BaseOverlayAction action = createAction(localName, atts);
					if (action == null) {
						skipTag(localName);
						_depth--;
						return;
					}
					addAction(top, action);
					// Only groups stay open for nested actions; other actions push their name, so
					// anything inside them is skipped.
					if (action instanceof OverlayActionGroup) pushed = action;
				}
				else {
					skipTag(localName);
					_depth--;
					return;
				}
			}
			catch (IllegalArgumentException e) {
				// Any IllegalArgumentException raised while reading attributes,
				// NumberFormatException included, becomes a SAXException naming the element, which
				// stops the parse; parseOverlays then wraps it.
				throw new SAXException("Bad " + localName + " element: " + e.getMessage());
			}
			// Reached only when no branch returned early, which keeps one stack entry per element
			// that was not skipped.
			_stack.push(pushed);
		}

		@Override
		protected void onEndElement(String localName, CharSequence charData) throws SAXException {

			// Balances the increment in onBeginElement for every element that was not skipped.
			_depth--;
			// Elements outside the overlays section have no stack entry, so only the depth changes
			// for them.
			if (_stack.isEmpty()) return;
			Object done = _stack.pop();
			if (done == _overlays) {
				// From here on the stack stays empty, so onBeginElement skips the rest of the
				// document.
				_done = true;
			}
			else if (done instanceof Overlay) {
				// Overlays join their parent once complete, so containers see all their children.
				Object parent = _stack.peek();
				// An overlay is only pushed under the section list or a container, so the parent
				// is one of those two and the cast holds.
				List<Overlay> siblings = (parent instanceof ContainerOverlay) ? ((ContainerOverlay) parent).children : (List<Overlay>) parent;
				if (done instanceof ContainerOverlay) {
					siblings.add(convertContainer((ContainerOverlay) done));
				}
				else if (done instanceof SlideshowOverlay) {
					// A slideshow adds more than one sibling, so it is given the list rather than
					// returning a single overlay.
					convertSlideshow((SlideshowOverlay) done, siblings);
				}
				else {
					siblings.add((Overlay) done);
				}
			}
		}

		/**
		 * Null for the types without a view, whose elements are then skipped.
		 */
		private Overlay createOverlay(Attributes atts) {

			// The id is kept exactly as given; convertContainer later matches ids against each
			// state's list of child ids.
			String id = atts.getValue("id");
			OverlayType type = OverlayType.fromString(atts.getValue("type"));
			Overlay overlay;
			switch (type) {
			case IMAGE: {
				ImageOverlay image = new ImageOverlay(id);
				Dimension size = sizeOf(atts);
				image.asset = createAsset(_rootUri, atts.getValue("source"), null, size);
				image.thumbnail = createAsset(_rootUri, atts.getValue("thumbnail"), null, size);
				// The colour is parsed first, with the current field value as the fallback, and
				// backgroundAlpha is then applied to that result.
				image.backgroundColor = applyAlphaToColor(atts.getValue("backgroundAlpha"), convertColor(atts.getValue("backgroundColor"), image.backgroundColor));
				image.pdfBackgroundColor = convertColor(atts.getValue("pdfBackgroundColor"), image.pdfBackgroundColor);
				if (atts.getValue("scaling") != null) image.scalingBehavior = ScalingBehavior.fromString(atts.getValue("scaling"));
				if (atts.getValue("verticalAlign") != null) image.verticalJustification = VerticalJustification.fromString(atts.getValue("verticalAlign"));
				if (atts.getValue("horizontalAlign") != null) image.horizontalJustification = HorizontalJustification.fromString(atts.getValue("horizontalAlign"));
				overlay = image;
				break;
			}
			case HYPERLINK: {
				HyperlinkOverlay link = new HyperlinkOverlay(id);
				// The link goes through linkUri, so an address with a scheme is kept as written
				// while a bare path points into the article.
				link.uri = linkUri(atts.getValue("url"));
				link.uriDescription = atts.getValue("urlDescription");
				link.upStateAssetSource = atts.getValue("upState");
				// Each state image is kept both as its raw source and as a URI resolved against
				// the article root; both stay null when the attribute is missing.
				link.upStateAssetUri = link.upStateAssetSource == null ? null : resolveAssetUri(_rootUri, link.upStateAssetSource);
				link.downStateAssetSource = atts.getValue("downState");
				link.downStateAssetUri = link.downStateAssetSource == null ? null : resolveAssetUri(_rootUri, link.downStateAssetSource);
				link.requestNavigationConfirmation = convertToBoolean(atts.getValue("requestConfirmation"));
				link.openInApplication = convertToBoolean(atts.getValue("openInApp"));
				overlay = link;
				break;
			}
			case WEBVIEW: {
				WebviewOverlay web = new WebviewOverlay(id);
				web.uri = linkUri(atts.getValue("url"));
				web.autoStart = convertToBoolean(atts.getValue("autoStart"));
				web.autoStartDelay = convertToInt(atts.getValue("autoStartDelay"));
				web.useTransparentBackground = convertToBoolean(atts.getValue("transparentBackground"));
				web.userInteractionEnabled = convertToBoolean(atts.getValue("userInteraction"), true);
				web.scaleContentToFit = convertToBoolean(atts.getValue("scaleToFit"));
				web.isTrustedContent = convertToBoolean(atts.getValue("trusted"));
				overlay = web;
				break;
			}
			case VIDEO: {
				VideoOverlay video = new VideoOverlay(id);
				video.source = atts.getValue("source");
				video.uri = linkUri(video.source);
				video.playInContext = convertToBoolean(atts.getValue("playInContext"), true);
				video.showControlsByDefault = convertToBoolean(atts.getValue("showControls"));
				video.autoStart = convertToBoolean(atts.getValue("autoStart"));
				video.autoStartDelay = convertToInt(atts.getValue("autoStartDelay"));
				video.hideWhenFinishedPlaying = convertToBoolean(atts.getValue("hideWhenFinished"), true);
				video.allowPause = convertToBoolean(atts.getValue("allowPause"), true);
				overlay = video;
				break;
			}
			case AUDIO: {
				AudioOverlay audio = new AudioOverlay(id);
				audio.source = atts.getValue("source");
				audio.uri = linkUri(audio.source);
				audio.autoStart = convertToBoolean(atts.getValue("autoStart"));
				audio.autoStartDelay = convertToInt(atts.getValue("autoStartDelay"));
				audio.continuePlayingInBackground = convertToBoolean(atts.getValue("playInBackground"));
				audio.playAssets = new ArrayList<Asset>();
				audio.pauseAssets = new ArrayList<Asset>();
				overlay = audio;
				break;
			}
			case IMAGE_PAN: {
				ImagePanOverlay pan = new ImagePanOverlay(id);
				// imageWidth and imageHeight give the size of the image the overlay pans over; without them it is the overlay's.
				Dimension size = sizeOf(atts);
				// The asset gets the image's size, not the overlay's: with width 300, height 200
				// and imageWidth 900 but no imageHeight, the values passed are 900 and 200, the
				// overlay height serving as the fallback.
				pan.asset = createAsset(_rootUri, atts.getValue("source"), null,
						new Dimension(convertToInt(atts.getValue("imageWidth"), size.width), convertToInt(atts.getValue("imageHeight"), size.height)));
				// 0.5 is the fallback for each missing anchor coordinate.
				pan.anchorPoint.set(convertToFloat(atts.getValue("anchorX"), 0.5f), convertToFloat(atts.getValue("anchorY"), 0.5f));
				overlay = pan;
				break;
			}
			case IMAGE_SEQUENCE: {
				ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
				// Starts empty; the frames come from nested <asset> elements, which addAsset
				// appends in document order.
				sequence.assets = new ArrayList<Asset>();
				sequence.circularViewEnabled = convertToBoolean(atts.getValue("circular"), true);
				sequence.swipeEnabled = convertToBoolean(atts.getValue("swipe"), true);
				sequence.tapEnabled = convertToBoolean(atts.getValue("tap"), true);
				sequence.framesPerSecond = convertToFloat(atts.getValue("fps"), sequence.framesPerSecond);
				sequence.autoStart = convertToBoolean(atts.getValue("autoStart"));
				sequence.autoStartDelay = convertToInt(atts.getValue("autoStartDelay"));
				sequence.loopCount = convertToInt(atts.getValue("loopCount"));
				sequence.autoPlayStopAtLast = convertToBoolean(atts.getValue("stopAtLast"));
				sequence.reverseImageOrder = convertToBoolean(atts.getValue("reverse"));
				overlay = sequence;
				break;
			}
			case BUTTON: {
				ButtonOverlay button = new ButtonOverlay(id);
				Dimension size = sizeOf(atts);
				button.normalAsset = createAsset(_rootUri, atts.getValue("normal"), null, size);
				button.downAsset = createAsset(_rootUri, atts.getValue("down"), null, size);
				button.selectedAsset = createAsset(_rootUri, atts.getValue("selected"), null, size);
				button.disabledAsset = createAsset(_rootUri, atts.getValue("disabled"), null, size);
				button.stateTransitionDuration = convertToInt(atts.getValue("stateTransitionDuration"), button.stateTransitionDuration);
				overlay = button;
				break;
			}
			case CONTAINER:
			// Both types are read into one ContainerOverlay; which viewer type it becomes is
			// decided only when it closes, by whether any <state> was found.
			case SCROLLABLE_FRAME: {
				ContainerOverlay container = new ContainerOverlay(id);
				if (atts.getValue("layoutPolicy") != null) container.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString(atts.getValue("layoutPolicy"));
				container.showScrollIndicators = convertToBoolean(atts.getValue("showScrollIndicators"), true);
				container.hiddenUntilTriggered = convertToBoolean(atts.getValue("hiddenUntilTriggered"));
				container.circularViewEnabled = convertToBoolean(atts.getValue("circular"));
				container.stateTransitionDuration = convertToInt(atts.getValue("stateTransitionDuration"), container.stateTransitionDuration);
				// Kept as a name; convertContainer looks it up among the states once they are all
				// known.
				container.defaultState = atts.getValue("defaultState");
				overlay = container;
				break;
			}
			case SLIDESHOW: {
				SlideshowOverlay show = new SlideshowOverlay(id);
				show.crossFadeImages = convertToBoolean(atts.getValue("crossFade"), true);
				show.crossFadeImageDelay = convertToFloat(atts.getValue("crossFadeDelay"), show.crossFadeImageDelay);
				show.defaultSelected = convertToBoolean(atts.getValue("defaultSelected"), true);
				show.autoStart = convertToBoolean(atts.getValue("autoStart"));
				show.autoStartDelay = convertToFloat(atts.getValue("autoStartDelay"), 0f);
				show.loopCount = convertToInt(atts.getValue("loopCount"), show.loopCount);
				show.reverseImageOrder = convertToBoolean(atts.getValue("reverse"));
				show.tapEnabled = convertToBoolean(atts.getValue("tap"), true);
				show.swipeEnabled = convertToBoolean(atts.getValue("swipe"), true);
				show.swipeStop = convertToBoolean(atts.getValue("swipeStop"));
				show.autoTransitionDuration = convertToFloat(atts.getValue("transitionDuration"), show.autoTransitionDuration);
				show.autoPlayStopAtLast = convertToBoolean(atts.getValue("stopAtLast"));
				// A LinkedHashMap keeps the assets in document order, which becomes the slide
				// order; a repeated id replaces the earlier asset but keeps its original position.
				show.assets = new LinkedHashMap<String, Asset>();
				show.layout = new SlideshowOverlay.Layout();
				show.layout.buttons = new ArrayList<SlideshowOverlay.Button>();
				overlay = show;
				break;
			}
			default:
				// Any type without a case here is logged, and the caller then skips the whole
				// element with its subtree.
				DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, "Skipping %s overlay %s, which has no view", type, id);
				return null;
			}
			// Read after the switch so that every type gets its bounds the same way; the
			// slideshow's display area below needs them to be set first.
			overlay.bounds = parseRectangleAttributes(atts);
			overlay.contentDescriptionForAutomation = atts.getValue("description");
			// The display area starts at the slideshow's own origin: bounds (100, 50, 500, 350)
			// give (0, 0, 400, 300), the rectangle each slide image later takes.
			if (overlay instanceof SlideshowOverlay) {
				((SlideshowOverlay) overlay).layout.displayBounds = new Rect(0, 0, overlay.bounds.width(), overlay.bounds.height());
			}
			return overlay;
		}

		private void addAsset(Object top, Attributes atts) {

			// No size is passed, so frames and play or pause images take the overlay's size below,
			// and slide images get theirs only when convertSlideshow runs.
			Asset asset = createAsset(_rootUri, atts.getValue("source"), null, null);
			// For an overlay 320 by 240, each of these assets is sized 320 by 240, whatever the
			// image file's own size.
			if (top instanceof ImageSequenceOverlay || top instanceof AudioOverlay) {
				// A frame's or a play/pause image's <asset> carries no size; it fills the overlay, as the decoder needs one.
				asset.size = new Dimension(((Overlay) top).bounds.width(), ((Overlay) top).bounds.height());
			}
			if (top instanceof ImageSequenceOverlay) {
				((ImageSequenceOverlay) top).assets.add(asset);
			}
			else if (top instanceof AudioOverlay) {
				// A role of pause files the image under pauseAssets; any other role, or none,
				// files it under playAssets.
				AudioOverlay audio = (AudioOverlay) top;
				("pause".equals(atts.getValue("role")) ? audio.pauseAssets : audio.playAssets).add(asset);
			}
			else if (top instanceof SlideshowOverlay) {
				((SlideshowOverlay) top).assets.put(atts.getValue("id"), asset);
			}
		}

		private BaseOverlayAction createAction(String name, Attributes atts) {

			BaseOverlayAction action;
			if (name.equals("group")) {
				OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(atts.getValue("type")));
				group.actions = new ArrayList<BaseOverlayAction>();
				action = group;
			}
			else if (name.equals("openLink")) {
				// openLink resolves its URL through linkUri like a hyperlink overlay, and reads
				// confirmation and in-app flags from the same attribute names.
				action = new OpenLinkAction(linkUri(atts.getValue("url")), convertToBoolean(atts.getValue("requestConfirmation")), convertToBoolean(atts.getValue("openInApp")));
			}
			else if (name.equals("changeState")) {
				ChangeStateOverlayAction change = new ChangeStateOverlayAction();
				change.state = atts.getValue("state");
				action = change;
			}
			else if (name.equals("nextState") || name.equals("previousState")) {
				// One class serves both directions: true for nextState, false for previousState.
				NextStateOverlayAction next = new NextStateOverlayAction(name.equals("nextState"));
				next.stopAtEnd = convertToBoolean(atts.getValue("stopAtEnd"));
				action = next;
			}
			else if (name.equals("playSlideshow")) {
				PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
				play.stopAtEnd = convertToBoolean(atts.getValue("stopAtEnd"));
				play.delayInMs = convertToInt(atts.getValue("delay"), play.delayInMs);
				play.reverseDirection = convertToBoolean(atts.getValue("reverse"));
				play.toggle = convertToBoolean(atts.getValue("toggle"));
				play.stateTransitionDurationInMs = convertToInt(atts.getValue("transitionDuration"));
				action = play;
			}
			else if (name.equals("setProperty")) {
				SetPropertyOverlayAction set = new SetPropertyOverlayAction();
				set.propertyName = atts.getValue("name");
				set.propertyValue = atts.getValue("value");
				action = set;
			}
			else if (name.equals("sleep")) {
				SleepOverlayAction sleep = new SleepOverlayAction();
				sleep.timeInMs = convertToInt(atts.getValue("time"));
				action = sleep;
			}
			else if (name.equals("pause")) action = new PauseOverlayAction();
			else if (name.equals("reset")) action = new ResetOverlayAction();
			else if (name.equals("start")) action = new StartOverlayAction();
			else if (name.equals("stop")) action = new StopOverlayAction();
			else return null;

			// Every action type reads loopCount, with the action's own default as the fallback;
			// target is read only for OverlayAction types, so other action types keep no target.
			action.loopCount = convertToInt(atts.getValue("loopCount"), action.loopCount);
			if (action instanceof OverlayAction) {
				((OverlayAction) action).target = atts.getValue("target");
			}
			return action;
		}

		/**
		 * A binding holds one action; a second one turns it into a sequence.
		 */
		private static void addAction(Object owner, BaseOverlayAction action) {

			// Inside a group, actions are appended in document order.
			if (owner instanceof OverlayActionGroup) {
				((OverlayActionGroup) owner).actions.add(action);
				return;
			}
			OnEventOverlayBinding binding = (OnEventOverlayBinding) owner;
			if (binding.action == null) {
				binding.action = action;
			}
			else {
				// Each extra action wraps what was already there: actions a, b and c under one
				// binding give SEQUENCE[SEQUENCE[a, b], c], which keeps document order.
				binding.action = sequence(binding.action, action);
			}
		}

		private static OverlayActionGroup sequence(BaseOverlayAction... actions) {

			OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
			// Copied into an ArrayList because the list from Arrays.asList alone is fixed-size and
			// backed by the argument array.
			group.actions = new ArrayList<BaseOverlayAction>(Arrays.asList(actions));
			return group;
		}

		/**
		 * Absolute URLs (anything with a scheme, e.g. http:, navto:) are kept, others resolve
		 * against the article root.
		 */
		private Uri linkUri(String url) {

			// Any colon counts as a scheme: 'http:…' is parsed as given, while 'media/clip.mp4' is
			// resolved against the root.
			return (url == null) ? null : (url.contains(":") ? Uri.parse(url) : resolveAssetUri(_rootUri, url));
		}

		private static Dimension sizeOf(Attributes atts) {

			// Unlike most conversions here, no fallback is passed, so a missing width or height
			// becomes whatever the one-argument convertToInt returns.
			return new Dimension(convertToInt(atts.getValue("width")), convertToInt(atts.getValue("height")));
		}

		/**
		 * States pick their children by id; swipe events on the container become the swipe
		 * behaviour. Without states it is a scrollable frame over the union of its children.
		 */
		private static Overlay convertContainer(ContainerOverlay container) {

			// A container with at least one <state> becomes a multi-state overlay; its events
			// other than CHANGE_STATE are then ignored.
			if (!container.overlayStates.isEmpty()) {
				MultiStateOverlay mso = new MultiStateOverlay(container.id);
				copyBase(container, mso);
				mso.hiddenUntilTriggered = container.hiddenUntilTriggered;
				mso.circularViewEnabled = container.circularViewEnabled;
				mso.stateTransitionDuration = container.stateTransitionDuration;
				// The iteration order of the states map decides the state order; a child listed in
				// several states is added to each, and a child listed in none is dropped from the
				// result.
				for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet()) {
					MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), mso);
					for (Overlay child : container.children) {
						if (entry.getValue().contains(child.id)) state.children.add(child);
					}
					mso.states.put(state.id, state);
				}
				// A defaultState that names no known state, or is absent, falls back to the first
				// state the map yields.
				mso.defaultState = mso.states.containsKey(container.defaultState) ? mso.states.get(container.defaultState) : mso.states.values().iterator().next();
				for (OverlayEvent event : container.overlayEvents) {
					// Only CHANGE_STATE events count, and when several are present the last one in
					// document order decides: a VERTICAL_SWIPE with reverse set gives
					// VERTICAL_REVERSE, and any other type gives a horizontal behaviour.
					if (event.handler == OverlayEvent.Handler.CHANGE_STATE) {
						boolean vertical = event.type == OverlayEvent.Type.VERTICAL_SWIPE;
						mso.swipeBehavior = vertical
								? (event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE : MultiStateOverlay.SwipeBehavior.VERTICAL)
								: (event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL);
					}
				}
				return mso;
			}
			// Without states, the container's hiddenUntilTriggered, circular and transition
			// settings are not carried over; only its bounds, description, bindings, children and
			// scroll options are.
			ScrollableFrameOverlay frame = new ScrollableFrameOverlay(container.id);
			copyBase(container, frame);
			frame.showScrollIndicators = container.showScrollIndicators;
			frame.children.addAll(container.children);
			for (OverlayEvent event : container.overlayEvents) {
				// A SCROLL event enables vertical scrolling for VERTICAL_SWIPE and horizontal
				// scrolling for every other type; with no SCROLL event, both flags keep their
				// defaults.
				if (event.handler == OverlayEvent.Handler.SCROLL) {
					if (event.type == OverlayEvent.Type.VERTICAL_SWIPE) frame.allowVerticalScroll = true;
					else frame.allowHorizontalScroll = true;
				}
			}
			for (Overlay child : container.children) {
				if (child.bounds == null) continue;
				// The scrollable area is the union of the children's bounds: (0, 0, 100, 100) and
				// (50, 200, 150, 300) give (0, 0, 150, 300); it stays null when no child has
				// bounds.
				if (frame.scrollableBounds == null) frame.scrollableBounds = new Rect(child.bounds);
				else frame.scrollableBounds.union(child.bounds);
			}
			return frame;
		}

		/**
		 * One state per slide image (assets not used as button images), each holding an image
		 * overlay; tap, swipe and auto play become bindings, buttons become ButtonOverlays that
		 * change the slideshow's state.
		 */
		private static void convertSlideshow(SlideshowOverlay show, List<Overlay> siblings) {

			MultiStateOverlay mso = new MultiStateOverlay(show.id);
			copyBase(show, mso);
			// Any non-zero loopCount, negative values included, enables circular viewing.
			mso.circularViewEnabled = show.loopCount != 0;
			// crossFadeImageDelay is multiplied up to milliseconds, so 0.35 becomes 350; without
			// cross-fading the transition time is zero.
			mso.stateTransitionDuration = show.crossFadeImages ? Math.round(show.crossFadeImageDelay * 1000) : 0;
			mso.swipeBehavior = show.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL : MultiStateOverlay.SwipeBehavior.NONE;
			// Ids used as a button's default or selected image are button art, not slides, and are
			// removed from the slide list below.
			Set<String> buttonImages = new HashSet<String>();
			for (SlideshowOverlay.Button button : show.layout.buttons) {
				buttonImages.add(button.defaultId);
				buttonImages.add(button.selectedId);
			}
			List<String> slides = new ArrayList<String>(show.assets.keySet());
			slides.removeAll(buttonImages);
			// Reversal happens before the default is chosen, so a reversed slideshow starts on its
			// last slide asset.
			if (show.reverseImageOrder) Collections.reverse(slides);
			for (String slide : slides) {
				MultiStateOverlay.State state = new MultiStateOverlay.State(slide, mso);
				// Each slide image id combines the slideshow id and the asset id, for example
				// 'show1_a'.
				ImageOverlay image = new ImageOverlay(show.id + "_" + slide);
				// Each image gets its own copy of the display rectangle, in the slideshow's
				// coordinates.
				image.bounds = new Rect(show.layout.displayBounds);
				image.asset = show.assets.get(slide);
				// A slide's <asset> carries no size; it fills the display bounds, as AssetView needs one.
				image.asset.size = new Dimension(image.bounds.width(), image.bounds.height());
				state.children.add(image);
				mso.states.put(slide, state);
			}
			// With no slides, no default state is set.
			if (!slides.isEmpty()) mso.defaultState = mso.states.get(slides.get(0));
			// A tap advances this same slideshow to its next state.
			if (show.tapEnabled) {
				OnEventOverlayBinding tap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
				NextStateOverlayAction next = new NextStateOverlayAction(true);
				next.target = show.id;
				tap.action = next;
				mso.bindings.add(tap);
			}
			if (show.autoStart) {
				OnEventOverlayBinding enter = new OnEventOverlayBinding(OnEventOverlayBinding.Type.ENTERVIEW);
				SleepOverlayAction delay = new SleepOverlayAction();
				// Values are multiplied by 1000: an autoStartDelay of 1.5 gives a 1500 ms sleep,
				// and an autoTransitionDuration of 3 gives a delayInMs of 3000.
				delay.timeInMs = Math.round(show.autoStartDelay * 1000);
				PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
				play.target = show.id;
				play.delayInMs = Math.round(show.autoTransitionDuration * 1000);
				play.stopAtEnd = show.autoPlayStopAtLast;
				play.loopCount = show.loopCount;
				// The sleep is placed before the play action in one sequence bound to ENTERVIEW.
				enter.action = sequence(delay, play);
				mso.bindings.add(enter);
			}
			// The slideshow goes into the sibling list before its buttons, which follow in
			// document order.
			siblings.add(mso);
			for (SlideshowOverlay.Button button : show.layout.buttons) {
				ButtonOverlay buttonOverlay = new ButtonOverlay(show.id + "_" + button.defaultId);
				buttonOverlay.bounds = new Rect(button.bounds);
				// Buttons become siblings of the slideshow, so their slideshow-relative bounds are
				// shifted by its origin: (10, 10, 60, 40) in a slideshow at (100, 50) becomes
				// (110, 60, 160, 90).
				buttonOverlay.bounds.offset(show.bounds.left, show.bounds.top);
				buttonOverlay.normalAsset = show.assets.get(button.defaultId);
				buttonOverlay.selectedAsset = show.assets.get(button.selectedId);
				OnEventOverlayBinding click = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
				ChangeStateOverlayAction change = new ChangeStateOverlayAction();
				change.target = show.id;
				change.state = button.targetId;
				// With stop enabled, the click first stops the slideshow and then changes its
				// state, in one sequence.
				if (button.stopEnabled) {
					StopOverlayAction stop = new StopOverlayAction();
					stop.target = show.id;
					click.action = sequence(stop, change);
				}
				else {
					click.action = change;
				}
				buttonOverlay.bindings.add(click);
				siblings.add(buttonOverlay);
			}
		}

		private static void copyBase(Overlay from, BindableOverlay to) {

			// The Rect is shared, not copied; the source overlay is not added to any list after
			// conversion.
			to.bounds = from.bounds;
			to.contentDescriptionForAutomation = from.contentDescriptionForAutomation;
			// Bindings are copied only when the source is bindable; otherwise the target's list
			// stays as constructed.
			if (from instanceof BindableOverlay) to.bindings.addAll(((BindableOverlay) from).bindings);
		}
	}
}
