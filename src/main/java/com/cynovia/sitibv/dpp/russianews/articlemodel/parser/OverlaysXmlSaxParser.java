/*
 * Parses an overlays XML stream with SAX into a small element tree, then turns that tree into
 * model overlays. OverlaysHandler keeps only the overlays element and everything under it, and
 * drops the rest of the document. OverlayBuilder then walks the element's overlay children,
 * building containers recursively through build. A container ends up as a multi-state overlay when
 * it has states, and as a scrollable frame otherwise. A slideshow becomes a multi-state overlay
 * followed by its buttons as separate overlays. A missing required attribute, an unknown enum
 * value or an unknown action name raises IllegalArgumentException, which the entry point wraps in
 * ArticleReaderException, so one bad overlay fails the whole parse.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.BaseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.BindableOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ChangeStateOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HorizontalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HyperlinkOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImagePanOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageSequenceOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.NextStateOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OpenLinkAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayActionGroup;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayEvent;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PauseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PlaySlideshowOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ResetOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScrollableFrameOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SetPropertyOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SleepOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StartOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StopOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VerticalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.WebviewOverlay;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads an overlays element, either as the root of an article's overlays XML or as a child of the
 * root of a Folio.xml, into the article model's overlays. Containers and slideshows go through
 * ContainerOverlay and SlideshowOverlay and come out as multi-state or scrollable-frame overlays.
 * Overlays of an unknown type are left out. Bounds are x, y, width and height attributes: a
 * top-level overlay's in article coordinates, a child's relative to its container.
 */
final class OverlaysXmlSaxParser extends AbstractXmlSaxParser
{
	/**
	 * The page index at the end of a PDF source, as in "pages.pdf#2".
	 */
	private static final Pattern PDF_PAGE_INDEX = Pattern.compile("#([0-9]+)$");

	/**
	 * Builds a fresh parser on each call, so separate parses never share parser state.
	 */
	private static SAXParser instantiateParser() throws ParserConfigurationException, SAXException
	{
		final SAXParserFactory instance = SAXParserFactory.newInstance();

		// Setting a feature the platform's factory does not recognise throws a SAXException
		// subclass. That is ignored here, so the parser is still created, just without that
		// feature.
		try
		{
			// Namespace processing makes SAX report local names, and the handler matches elements
			// by local name.
			instance.setFeature("http://xml.org/sax/features/namespaces", true);
			// Do not resolve external entities
			instance.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With both general and parameter external entities off, the parser does not fetch any
			// entity defined outside the document.
			instance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException ignore)
		{
		}

		// Any of the features above that the factory accepted carry over to the parser it creates
		// here.
		return instance.newSAXParser();
	}

	/**
	 * Returns the top-level overlays in document order; an empty list when the document has no
	 * overlays element. The stream is closed on every path.
	 *
	 * @param isTrustedContent marks every web view overlay as trusted
	 */
	static List<Overlay> parseOverlaysXmlToInternalModel(final InputStream inOverlaysXml, final Uri rootUri, final boolean isTrustedContent) throws ArticleReaderException
	{
		try
		{
			// A new handler on each call holds the captured tree, so the handler is never reused
			// across documents.
			final SAXParser parser = instantiateParser();
			final OverlaysHandler handler = new OverlaysHandler();

			// Parses the whole document synchronously. The complete overlays tree is in the
			// handler once this returns.
			parser.parse(inOverlaysXml, handler);

			final List<Overlay> overlays = new ArrayList<Overlay>();
			// When no overlays element was found at the root or directly under it, the field stays
			// null and the result is an empty list.
			if (handler._overlaysElement != null)
			{
				final OverlayBuilder builder = new OverlayBuilder(rootUri, isTrustedContent);
				// Only direct children named overlay become top-level overlays. Other children of
				// the overlays element are ignored here.
				for (Element element : handler._overlaysElement.children("overlay"))
				{
					// build can return zero overlays (unknown type), one, or several (a slideshow
					// and its buttons), so its results are appended rather than added singly.
					overlays.addAll(builder.build(element));
				}
			}
			return overlays;
		}
		catch (ParserConfigurationException ex)
		{
			// Each failure kind is rethrown as ArticleReaderException, so callers handle a single
			// exception type.
			throw new ArticleReaderException(ex);
		}
		catch (SAXException ex)
		{
			throw new ArticleReaderException(ex);
		}
		catch (IOException ex)
		{
			throw new ArticleReaderException(ex);
		}
		catch (IllegalArgumentException ex)
		{
			// An unknown enum value or a missing required attribute.
			throw new ArticleReaderException(ex);
		}
		finally
		{
			// Runs after success and after every exception, so the caller's stream is closed on
			// all paths.
			close(inOverlaysXml);
		}
	}

	/**
	 * Returns the digits after a trailing "#". For example "pages.pdf#12" gives 12, and a source
	 * without such a suffix gives page 0. A digit run too large for an int makes parseInt throw
	 * NumberFormatException, which is an IllegalArgumentException and so is wrapped by the entry
	 * point.
	 */
	static int pdfPageIndex(final String source)
	{
		final Matcher matcher = PDF_PAGE_INDEX.matcher(source);
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	/**
	 * An element kept with its attributes and child elements.
	 */
	private static final class Element
	{
		/**
		 * The local name reported by SAX. children and child match against it exactly.
		 */
		final String name;
		final Attributes attributes;
		/**
		 * Child elements in document order. Text content is not kept.
		 */
		final List<Element> children = new ArrayList<Element>();

		Element(final String name, final Attributes attributes)
		{
			this.name = name;
			// SAX may reuse the Attributes object once startElement returns, so a copy is taken
			// for use after parsing.
			this.attributes = new AttributesImpl(attributes);
		}

		/**
		 * Returns null when the attribute is absent. Callers use that null to fall back to
		 * defaults.
		 */
		String attr(final String attributeName)
		{
			return attributes.getValue(attributeName);
		}

		/**
		 * Builds a new list on every call with the matching children in document order. It is
		 * empty when none match.
		 */
		List<Element> children(final String childName)
		{
			final List<Element> result = new ArrayList<Element>();
			for (Element child : children)
			{
				if (child.name.equals(childName))
				{
					result.add(child);
				}
			}
			return result;
		}

		/**
		 * Returns the first child with the name, or null when there is none. Later duplicates are
		 * ignored.
		 */
		Element child(final String childName)
		{
			final List<Element> named = children(childName);
			return named.isEmpty() ? null : named.get(0);
		}
	}

	/**
	 * Keeps the overlays element as a tree. It is the root, or a child of the root; any other
	 * content is skipped.
	 */
	private static final class OverlaysHandler extends BaseHandler
	{
		/**
		 * Null until an overlays element is found. Only the first qualifying one is kept.
		 */
		private Element _overlaysElement = null;
		/**
		 * The open elements from the overlays element down to the innermost one being parsed. It
		 * is empty outside the overlays subtree.
		 */
		private final List<Element> _stack = new ArrayList<Element>();
		/**
		 * Counts elements that are open and were not handed to skipTag. It decides whether an
		 * overlays element sits at the root (0) or directly under it (1).
		 */
		private int _depth = 0;

		@Override
		protected void onBeginElement(final String localName, final Attributes attributes) throws SAXException
		{
			// Once inside the overlays element, every element is kept, whatever its name, as a
			// child of the innermost open element.
			if (!_stack.isEmpty())
			{
				final Element element = new Element(localName, attributes);
				_stack.get(_stack.size() - 1).children.add(element);
				_stack.add(element);
			}
			else if (localName.equals("overlays") && _overlaysElement == null && _depth <= 1)
			{
				// Reached only for an overlays element at depth 0 or 1 while none has been
				// captured. It becomes the tree's root and the bottom of the stack.
				_overlaysElement = new Element(localName, attributes);
				_stack.add(_overlaysElement);
			}
			else if (_depth > 0)
			{
				// Any other element below the root is handed to skipTag, and the depth is not
				// raised for it. The document root itself is never skipped, so its children still
				// reach this handler.
				skipTag(localName);
				return;
			}
			// Counts the element just opened: the root, the overlays element, or a kept
			// descendant.
			_depth++;
		}

		@Override
		protected void onEndElement(final String localName, final CharSequence value) throws SAXException
		{
			if (!_stack.isEmpty())
			{
				// Closing an element inside the tree pops it. Closing the overlays element empties
				// the stack, so later elements are no longer collected.
				_stack.remove(_stack.size() - 1);
			}
			// Decremented on every end event that reaches this handler, balancing the increment in
			// onBeginElement.
			_depth--;
		}
	}

	/**
	 * Turns overlay elements into model overlays.
	 */
	private static final class OverlayBuilder
	{
		/**
		 * Base folder URI against which every href and url is resolved.
		 */
		private final Uri _rootUri;
		/**
		 * Copied onto every web view overlay, nested ones included, whatever the XML says.
		 */
		private final boolean _isTrustedContent;

		OverlayBuilder(final Uri rootUri, final boolean isTrustedContent)
		{
			_rootUri = rootUri;
			_isTrustedContent = isTrustedContent;
		}

		/**
		 * One overlay for most types; a slideshow with buttons gives the slideshow followed by its
		 * buttons. An unknown type gives none.
		 */
		List<Overlay> build(final Element element)
		{
			// id is read before the type, so an overlay without an id fails the parse even when
			// its type is unknown.
			final String id = required(element, "id");
			final OverlayType type;
			try
			{
				// fromString throws IllegalArgumentException for a value it does not know. That
				// case is caught here and the overlay is skipped, not failed.
				type = OverlayType.fromString(element.attr("type"));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, "Skipping overlay %s of unknown type %s", id, element.attr("type"));
				return Collections.emptyList();
			}

			// Bounds are parsed for every type, including those whose builders below do not take
			// them.
			final Rect bounds = BaseHandler.parseRectangleAttributes(element.attributes);
			final List<Overlay> overlays;
			switch (type)
			{
				case IMAGE:
					overlays = single(image(element, id, bounds));
					break;
				case HYPERLINK:
					overlays = single(hyperlink(element, id, bounds));
					break;
				case BUTTON:
					overlays = single(button(element, id, bounds));
					break;
				case VIDEO:
					// The video and web view builders receive no bounds. They get the parsed ones
					// further down if they come back without bounds.
					overlays = single(video(element, id));
					break;
				case AUDIO:
					overlays = single(audio(element, id, bounds));
					break;
				case WEBVIEW:
					overlays = single(webview(element, id));
					break;
				case IMAGE_PAN:
					overlays = single(imagePan(element, id, bounds));
					break;
				case IMAGE_SEQUENCE:
					overlays = single(imageSequence(element, id, bounds));
					break;
				// Both types go through container. Whether the result is a multi-state overlay or
				// a scrollable frame depends only on whether state children exist.
				case CONTAINER:
				case SCROLLABLE_FRAME:
					overlays = single(container(element, id, bounds));
					break;
				case SLIDESHOW:
					overlays = slideshow(element, id, bounds);
					break;
				// Covers enum values that parse but have no builder. They are logged and dropped
				// like unknown types.
				default:
					DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, "Skipping overlay %s of unsupported type %s", id, type);
					return Collections.emptyList();
			}

			// Never empty here: each case yields one overlay, and a slideshow yields its
			// multi-state overlay first or throws.
			final Overlay first = overlays.get(0);
			// Builders that set bounds themselves keep them. For example, a slideshow's
			// multi-state overlay keeps its offset display bounds rather than the element's
			// bounds.
			if (first.bounds == null)
			{
				first.bounds = bounds;
			}
			// Applied only to the first overlay, so slideshow buttons get no label. It is null
			// when the attribute is absent.
			first.contentDescriptionForAutomation = element.attr("label");
			return overlays;
		}

		/**
		 * Returns a mutable list so the single-overlay and slideshow cases have the same shape.
		 */
		private static List<Overlay> single(final Overlay overlay)
		{
			final List<Overlay> list = new ArrayList<Overlay>();
			list.add(overlay);
			return list;
		}

		// ------------------------------------------------------------ attributes

		private static String required(final Element element, final String name)
		{
			final String value = element.attr(name);
			if (value == null)
			{
				// Thrown as IllegalArgumentException so that parseOverlaysXmlToInternalModel turns
				// it into ArticleReaderException.
				throw new IllegalArgumentException("Missing " + name + " attribute in " + element.name + " element");
			}
			return value;
		}

		/**
		 * Passes null for an absent attribute. Most callers give the model field's current value
		 * as the default.
		 */
		private static boolean bool(final Element element, final String name, final boolean defaultValue)
		{
			return BaseHandler.convertToBoolean(element.attr(name), defaultValue);
		}

		private static int integer(final Element element, final String name, final int defaultValue)
		{
			return BaseHandler.convertToInt(element.attr(name), defaultValue);
		}

		private static float decimal(final Element element, final String name, final float defaultValue)
		{
			return BaseHandler.convertToFloat(element.attr(name), defaultValue);
		}

		/**
		 * A 0xRRGGBB color, opaque unless an alpha attribute (0 to 1) is given.
		 */
		private static int color(final Element element, final String name, final String alphaName, final int defaultColor)
		{
			// With no color attribute the default is returned unchanged, so an alpha attribute
			// given without a color has no effect.
			final String value = element.attr(name);
			if (value == null)
			{
				return defaultColor;
			}
			// A color value that convertColor cannot read falls back to black, not to the caller's
			// default.
			final int color = BaseHandler.convertColor(value, Color.BLACK);
			// When alphaName is null, as for pdfBackgroundColor, no alpha attribute is consulted.
			return alphaName == null ? color : BaseHandler.applyAlphaToColor(element.attr(alphaName), color);
		}

		private Uri uri(final String href)
		{
			// A null href gives a null URI instead of a resolved one.
			return href == null ? null : BaseHandler.resolveAssetUri(_rootUri, href);
		}

		// ------------------------------------------------------------ assets

		private static List<OverlayAsset> assets(final Element element)
		{
			// One entry per asset child, in document order. href is required, while id, tag, type
			// and size are optional.
			final List<OverlayAsset> assets = new ArrayList<OverlayAsset>();
			for (Element child : element.children("asset"))
			{
				final OverlayAsset asset = new OverlayAsset();
				asset.id = child.attr("id");
				asset.source = required(child, "href");
				asset.tag = child.attr("tag");
				if (child.attr("type") != null)
				{
					// An unknown asset type throws IllegalArgumentException. A missing type leaves
					// the field at its initial value.
					asset.type = AssetType.fromString(child.attr("type"));
				}
				if (child.attr("width") != null || child.attr("height") != null)
				{
					// A size is recorded when either dimension is present, and the missing one
					// becomes 0. For example, width="200" alone gives 200 by 0, which asset() may
					// replace if isValid rejects it.
					asset.size = new Dimension(integer(child, "width", 0), integer(child, "height", 0));
				}
				assets.add(asset);
			}
			return assets;
		}

		/**
		 * A missing size is taken from the overlay's bounds.
		 */
		private Asset asset(final OverlayAsset overlayAsset, final Rect bounds)
		{
			// With no usable size, the overlay's bounds size is used. For example, bounds of 300
			// by 200 give the asset a 300 by 200 size.
			final Dimension size = overlayAsset.size != null && overlayAsset.size.isValid()
					? overlayAsset.size : new Dimension(bounds.width(), bounds.height());
			final Uri uri = uri(overlayAsset.source);
			if (overlayAsset.type == AssetType.PDF)
			{
				// PDF assets also carry the page index from a "#n" suffix on the source, or 0
				// without one.
				return new PdfAsset(uri, overlayAsset.source, pdfPageIndex(overlayAsset.source), size);
			}
			return new RasterAsset(uri, overlayAsset.source, size);
		}

		/**
		 * The first asset with the tag; an untagged asset also matches the default tag.
		 */
		private Asset tagged(final List<OverlayAsset> assets, final String tag, final boolean isDefault, final Rect bounds)
		{
			// Scans in document order and returns the first match. For example, with assets
			// [thumbnail-tagged, untagged], "image" with isDefault picks the untagged one, and
			// "thumbnail" picks the first.
			for (OverlayAsset overlayAsset : assets)
			{
				if (tag.equals(overlayAsset.tag) || (isDefault && overlayAsset.tag == null))
				{
					return asset(overlayAsset, bounds);
				}
			}
			// No match gives null. Callers either keep null or, as in imagePan, treat it as an
			// error.
			return null;
		}

		private List<Asset> allTagged(final List<OverlayAsset> assets, final String tag, final Rect bounds)
		{
			final List<Asset> result = new ArrayList<Asset>();
			for (OverlayAsset overlayAsset : assets)
			{
				// A null tag selects every asset whatever its tag. A non-null tag needs an exact
				// match, so untagged assets are left out.
				if (tag == null || tag.equals(overlayAsset.tag))
				{
					result.add(asset(overlayAsset, bounds));
				}
			}
			return result;
		}

		// ------------------------------------------------------------ simple overlays

		private Overlay image(final Element element, final String id, final Rect bounds)
		{
			final ImageOverlay overlay = new ImageOverlay(id);
			final List<OverlayAsset> assets = assets(element);
			// The image asset also accepts an untagged asset. The thumbnail needs an explicit
			// "thumbnail" tag.
			overlay.asset = tagged(assets, "image", true, bounds);
			overlay.thumbnail = tagged(assets, "thumbnail", false, bounds);
			if (element.attr("scalingBehavior") != null)
			{
				// Each justification and scaling value is parsed only when present, and an unknown
				// value throws.
				overlay.scalingBehavior = ScalingBehavior.fromString(element.attr("scalingBehavior"));
			}
			if (element.attr("horizontalJustification") != null)
			{
				overlay.horizontalJustification = HorizontalJustification.fromString(element.attr("horizontalJustification"));
			}
			if (element.attr("verticalJustification") != null)
			{
				overlay.verticalJustification = VerticalJustification.fromString(element.attr("verticalJustification"));
			}
			// The background color honours backgroundAlpha. The PDF background color is always
			// opaque unless the default already carries alpha.
			overlay.backgroundColor = color(element, "backgroundColor", "backgroundAlpha", overlay.backgroundColor);
			overlay.pdfBackgroundColor = color(element, "pdfBackgroundColor", null, overlay.pdfBackgroundColor);
			return overlay;
		}

		private Overlay hyperlink(final Element element, final String id, final Rect bounds)
		{
			final HyperlinkOverlay overlay = new HyperlinkOverlay(id);
			// url is required. The model keeps the resolved URI, not the raw string.
			overlay.uri = uri(required(element, "url"));
			overlay.requestNavigationConfirmation = bool(element, "requestNavigationConfirmation", overlay.requestNavigationConfirmation);
			overlay.openInApplication = bool(element, "openInApplication", overlay.openInApplication);
			// A "down"-tagged asset overwrites the down state each time, so the last one wins. The
			// first asset with any other tag, or with none, becomes the up state.
			for (OverlayAsset overlayAsset : assets(element))
			{
				if ("down".equals(overlayAsset.tag))
				{
					overlay.downStateAssetSource = overlayAsset.source;
					overlay.downStateAssetUri = uri(overlayAsset.source);
				}
				else if (overlay.upStateAssetSource == null)
				{
					overlay.upStateAssetSource = overlayAsset.source;
					overlay.upStateAssetUri = uri(overlayAsset.source);
				}
			}
			return overlay;
		}

		private Overlay button(final Element element, final String id, final Rect bounds)
		{
			final ButtonOverlay overlay = new ButtonOverlay(id);
			final List<OverlayAsset> assets = assets(element);
			// Only the normal state accepts an untagged asset. The down, selected and disabled
			// states need their tags.
			overlay.normalAsset = tagged(assets, "normal", true, bounds);
			overlay.downAsset = tagged(assets, "down", false, bounds);
			overlay.selectedAsset = tagged(assets, "selected", false, bounds);
			overlay.disabledAsset = tagged(assets, "disabled", false, bounds);
			overlay.stateTransitionDuration = integer(element, "stateTransitionDuration", overlay.stateTransitionDuration);
			// Reads the button's onEvent and match children into its bindings.
			bindings(element, overlay);
			return overlay;
		}

		private Overlay video(final Element element, final String id)
		{
			final VideoOverlay overlay = new VideoOverlay(id);
			// The raw href is kept alongside the resolved URI.
			overlay.source = required(element, "href");
			overlay.uri = uri(overlay.source);
			overlay.autoStart = bool(element, "autoStart", overlay.autoStart);
			overlay.autoStartDelay = integer(element, "autoStartDelay", overlay.autoStartDelay);
			overlay.playInContext = bool(element, "playInContext", overlay.playInContext);
			overlay.hideWhenFinishedPlaying = bool(element, "hideWhenFinishedPlaying", overlay.hideWhenFinishedPlaying);
			overlay.allowPause = bool(element, "allowPause", overlay.allowPause);
			overlay.showControlsByDefault = bool(element, "showControlsByDefault", overlay.showControlsByDefault);
			return overlay;
		}

		private Overlay audio(final Element element, final String id, final Rect bounds)
		{
			final AudioOverlay overlay = new AudioOverlay(id);
			overlay.source = required(element, "href");
			overlay.uri = uri(overlay.source);
			overlay.autoStart = bool(element, "autoStart", overlay.autoStart);
			overlay.autoStartDelay = integer(element, "autoStartDelay", overlay.autoStartDelay);
			overlay.continuePlayingInBackground = bool(element, "continuePlayingInBackground", overlay.continuePlayingInBackground);
			final List<OverlayAsset> assets = assets(element);
			// Play and pause images need the exact tag. Untagged assets belong to neither list.
			overlay.playAssets = allTagged(assets, "play", bounds);
			overlay.pauseAssets = allTagged(assets, "pause", bounds);
			return overlay;
		}

		private Overlay webview(final Element element, final String id)
		{
			final WebviewOverlay overlay = new WebviewOverlay(id);
			overlay.uri = uri(required(element, "url"));
			overlay.scaleContentToFit = bool(element, "scaleContentToFit", overlay.scaleContentToFit);
			overlay.hasSoftBottom = bool(element, "hasSoftBottom", overlay.hasSoftBottom);
			overlay.autoStart = bool(element, "autoStart", overlay.autoStart);
			overlay.autoStartDelay = integer(element, "autoStartDelay", overlay.autoStartDelay);
			overlay.useTransparentBackground = bool(element, "useTransparentBackground", overlay.useTransparentBackground);
			overlay.userInteractionEnabled = bool(element, "userInteractionEnabled", overlay.userInteractionEnabled);
			// Trust comes from the reader's flag, not from any attribute in the XML.
			overlay.isTrustedContent = _isTrustedContent;
			return overlay;
		}

		private Overlay imagePan(final Element element, final String id, final Rect bounds)
		{
			final ImagePanOverlay overlay = new ImagePanOverlay(id);
			overlay.asset = tagged(assets(element), "image", true, bounds);
			// An image pan without an image asset throws, which fails the whole parse instead of
			// skipping the overlay.
			if (overlay.asset == null)
			{
				throw new IllegalArgumentException("Image pan overlay " + id + " has no asset");
			}
			// The initial viewport is optional and read from its own child element's x, y, width
			// and height.
			final Element viewport = element.child("initialViewport");
			if (viewport != null)
			{
				overlay.initialViewport = BaseHandler.parseRectangleAttributes(viewport.attributes);
			}
			// Each anchor coordinate falls back on its own, so giving only anchorX keeps the
			// model's anchor y.
			overlay.anchorPoint = new PointF(decimal(element, "anchorX", overlay.anchorPoint.x), decimal(element, "anchorY", overlay.anchorPoint.y));
			return overlay;
		}

		private Overlay imageSequence(final Element element, final String id, final Rect bounds)
		{
			final ImageSequenceOverlay overlay = new ImageSequenceOverlay(id);
			// Passing a null tag takes every asset, so the frames follow document order whatever
			// their tags.
			overlay.assets = allTagged(assets(element), null, bounds);
			overlay.circularViewEnabled = bool(element, "circularViewEnabled", overlay.circularViewEnabled);
			overlay.swipeEnabled = bool(element, "swipeEnabled", overlay.swipeEnabled);
			overlay.tapEnabled = bool(element, "tapEnabled", overlay.tapEnabled);
			overlay.framesPerSecond = decimal(element, "framesPerSecond", overlay.framesPerSecond);
			overlay.autoStart = bool(element, "autoStart", overlay.autoStart);
			overlay.autoStartDelay = integer(element, "autoStartDelay", overlay.autoStartDelay);
			overlay.loopCount = integer(element, "loopCount", overlay.loopCount);
			overlay.autoPlayStopAtLast = bool(element, "autoPlayStopAtLast", overlay.autoPlayStopAtLast);
			overlay.reverseImageOrder = bool(element, "reverseImageOrder", overlay.reverseImageOrder);
			return overlay;
		}

		// ------------------------------------------------------------ bindings and actions

		private void bindings(final Element element, final BindableOverlay overlay)
		{
			// Walks all children in document order. Only onEvent and match are bindings, and other
			// children such as assets or nested overlays are passed over.
			for (Element child : element.children)
			{
				if (child.name.equals("onEvent"))
				{
					// The event attribute must name a known type, or fromString throws.
					final OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(child.attr("event")));
					binding.target = child.attr("target");
					// Exactly one child element is required. Several actions have to be wrapped in
					// a group element.
					if (child.children.size() != 1)
					{
						throw new IllegalArgumentException("onEvent of " + overlay.id + " needs exactly one action");
					}
					binding.action = action(child.children.get(0));
					overlay.bindings.add(binding);
				}
				else if (child.name.equals("match"))
				{
					final MatchOverlayBinding binding = new MatchOverlayBinding();
					// target, attributeToMatch and attributeToSet are required. The value
					// attributes may be absent and stay null.
					binding.target = required(child, "target");
					binding.attributeToMatch = required(child, "attributeToMatch");
					binding.valueToMatch = child.attr("valueToMatch");
					binding.attributeToSet = required(child, "attributeToSet");
					binding.valueToSetIfMatch = child.attr("valueToSetIfMatch");
					binding.valueToSetIfNoMatch = child.attr("valueToSetIfNoMatch");
					overlay.bindings.add(binding);
				}
			}
		}

		/**
		 * Maps one action element by name. Groups recurse, so groups may nest to any depth.
		 */
		private BaseOverlayAction action(final Element element)
		{
			final BaseOverlayAction action;
			final String name = element.name;
			if (name.equals("group"))
			{
				final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(element.attr("type")));
				group.actions = new ArrayList<BaseOverlayAction>();
				// Every child of a group must itself be an action element, since any other name
				// throws below.
				for (Element child : element.children)
				{
					group.actions.add(action(child));
				}
				action = group;
			}
			else if (name.equals("changeState"))
			{
				final ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
				changeState.state = required(element, "state");
				action = changeState;
			}
			else if (name.equals("nextState"))
			{
				// The direction defaults to forward when the attribute is absent.
				final NextStateOverlayAction nextState = new NextStateOverlayAction(bool(element, "forward", true));
				nextState.stopAtEnd = bool(element, "stopAtEnd", nextState.stopAtEnd);
				action = nextState;
			}
			else if (name.equals("openLink"))
			{
				// Confirmation and in-app opening default to false here, not to model defaults.
				action = new OpenLinkAction(uri(required(element, "url")), bool(element, "requestConfirmation", false),
						bool(element, "openInApp", false));
			}
			else if (name.equals("start"))
			{
				final StartOverlayAction start = new StartOverlayAction();
				start.stopAtEnd = bool(element, "stopAtEnd", false);
				action = start;
			}
			else if (name.equals("stop"))
			{
				action = new StopOverlayAction();
			}
			else if (name.equals("pause"))
			{
				action = new PauseOverlayAction();
			}
			else if (name.equals("reset"))
			{
				action = new ResetOverlayAction();
			}
			else if (name.equals("playSlideshow"))
			{
				final PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
				play.stopAtEnd = bool(element, "stopAtEnd", play.stopAtEnd);
				play.delayInMs = integer(element, "delayInMs", play.delayInMs);
				play.reverseDirection = bool(element, "reverseDirection", play.reverseDirection);
				play.stateTransitionDurationInMs = integer(element, "stateTransitionDurationInMs", play.stateTransitionDurationInMs);
				play.toggle = bool(element, "toggle", play.toggle);
				action = play;
			}
			else if (name.equals("setProperty"))
			{
				final SetPropertyOverlayAction setProperty = new SetPropertyOverlayAction();
				setProperty.propertyName = required(element, "name");
				setProperty.propertyValue = element.attr("value");
				action = setProperty;
			}
			else if (name.equals("sleep"))
			{
				final SleepOverlayAction sleep = new SleepOverlayAction();
				// A sleep without timeInMs sleeps 0 ms.
				sleep.timeInMs = integer(element, "timeInMs", 0);
				action = sleep;
			}
			else
			{
				// Fails the whole parse instead of dropping the binding.
				throw new IllegalArgumentException("Unknown overlay action " + name);
			}

			// Only actions that are OverlayAction take a target attribute. The rest ignore it.
			if (action instanceof OverlayAction)
			{
				((OverlayAction) action).target = element.attr("target");
			}
			// Every action, groups included, reads loopCount, keeping its own default when the
			// attribute is absent.
			action.loopCount = integer(element, "loopCount", action.loopCount);
			return action;
		}

		// ------------------------------------------------------------ containers

		/**
		 * A container with states is a multi-state overlay; one without is a scrollable frame.
		 */
		private Overlay container(final Element element, final String id, final Rect bounds)
		{
			// Collects the container's settings into an intermediate object. The returned overlay
			// is built from it once states and events are known.
			final ContainerOverlay container = new ContainerOverlay(id);
			container.bounds = bounds;
			container.defaultState = element.attr("defaultState");
			container.hiddenUntilTriggered = bool(element, "hiddenUntilTriggered", container.hiddenUntilTriggered);
			container.circularViewEnabled = bool(element, "circularViewEnabled", container.circularViewEnabled);
			container.stateTransitionDuration = integer(element, "stateTransitionDuration", container.stateTransitionDuration);
			container.showScrollIndicators = bool(element, "showScrollIndicators", container.showScrollIndicators);
			// Children are built through build, so nested containers and slideshows work. A nested
			// slideshow adds its buttons to this container's children too.
			for (Element child : element.children("overlay"))
			{
				container.children.addAll(build(child));
			}
			for (Element state : element.children("state"))
			{
				final String overlays = state.attr("overlays");
				// The state's overlays attribute is a whitespace-separated list of child ids. For
				// example " a  b " becomes {a, b}, and the trim keeps a leading space from
				// producing an empty id. A repeated state id replaces the earlier entry.
				container.overlayStates.put(required(state, "id"), overlays == null ? Collections.<String>emptySet()
						: new HashSet<String>(Arrays.asList(overlays.trim().split("\\s+"))));
			}
			for (Element eventElement : element.children("event"))
			{
				final OverlayEvent event = new OverlayEvent();
				// Type and handler must both be known values, or fromString throws.
				event.type = OverlayEvent.Type.fromString(eventElement.attr("type"));
				event.handler = OverlayEvent.Handler.fromString(eventElement.attr("handler"));
				event.reverseDirection = bool(eventElement, "reverseDirection", false);
				container.overlayEvents.add(event);
			}
			bindings(element, container);

			// Any state element at all selects the multi-state form, even one listing no overlays.
			return container.overlayStates.isEmpty() ? scrollableFrame(container) : multiState(container);
		}

		private static MultiStateOverlay multiState(final ContainerOverlay container)
		{
			final MultiStateOverlay overlay = new MultiStateOverlay(container.id);
			overlay.bounds = container.bounds;
			overlay.bindings.addAll(container.bindings);
			overlay.hiddenUntilTriggered = container.hiddenUntilTriggered;
			overlay.circularViewEnabled = container.circularViewEnabled;
			overlay.stateTransitionDuration = container.stateTransitionDuration;

			for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet())
			{
				// One model state per container state, in the iteration order of the container's
				// state map.
				final MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), overlay);
				for (Overlay child : container.children)
				{
					// A child joins every state whose list names its id, so several states share
					// the same object. A child named by no state appears in none.
					if (entry.getValue().contains(child.id))
					{
						state.children.add(child);
					}
				}
				overlay.states.put(state.id, state);
			}
			overlay.defaultState = overlay.states.get(container.defaultState);
			// When the defaultState lookup finds no state, the first state in the map's iteration
			// order is used.
			if (overlay.defaultState == null)
			{
				// Never fails: this method is reached only when the container has at least one
				// state, and each state was put into the map above.
				overlay.defaultState = overlay.states.values().iterator().next();
			}

			// Only change-state events shape swiping. Any type other than horizontal swipe counts
			// as vertical, and when several events match, the last one wins.
			for (OverlayEvent event : container.overlayEvents)
			{
				if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
				{
					if (event.type == OverlayEvent.Type.HORIZONTAL_SWIPE)
					{
						overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
								: MultiStateOverlay.SwipeBehavior.HORIZONTAL;
					}
					else
					{
						overlay.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE
								: MultiStateOverlay.SwipeBehavior.VERTICAL;
					}
				}
			}
			return overlay;
		}

		/**
		 * Scrolls along the axes that have a scroll event; along each, the scrollable area spans
		 * the frame and every child. The children are sorted into a grid of frame-sized chunks.
		 */
		private static ScrollableFrameOverlay scrollableFrame(final ContainerOverlay container)
		{
			final ScrollableFrameOverlay overlay = new ScrollableFrameOverlay(container.id);
			overlay.bounds = container.bounds;
			overlay.bindings.addAll(container.bindings);
			overlay.showScrollIndicators = container.showScrollIndicators;
			overlay.children.addAll(container.children);
			// Only scroll events enable an axis. As with states, any type other than horizontal
			// swipe enables vertical scrolling.
			for (OverlayEvent event : container.overlayEvents)
			{
				if (event.handler == OverlayEvent.Handler.SCROLL)
				{
					if (event.type == OverlayEvent.Type.HORIZONTAL_SWIPE)
					{
						overlay.allowHorizontalScroll = true;
					}
					else
					{
						overlay.allowVerticalScroll = true;
					}
				}
			}

			// The clamp to at least 1 keeps the chunk divisions below from dividing by zero for a
			// frame with zero width or height.
			final int frameWidth = Math.max(1, overlay.bounds.width());
			final int frameHeight = Math.max(1, overlay.bounds.height());
			// Starts as the frame itself in the frame's own coordinates, the same coordinates as
			// the children's bounds.
			final Rect scrollable = new Rect(0, 0, frameWidth, frameHeight);
			for (Overlay child : overlay.children)
			{
				if (overlay.allowHorizontalScroll)
				{
					// Grows only along scrollable axes. For example, a 100 by 50 frame with
					// horizontal scroll and children from left -20 to right 250 gets a scrollable
					// area from -20 to 250.
					scrollable.left = Math.min(scrollable.left, child.bounds.left);
					scrollable.right = Math.max(scrollable.right, child.bounds.right);
				}
				if (overlay.allowVerticalScroll)
				{
					scrollable.top = Math.min(scrollable.top, child.bounds.top);
					scrollable.bottom = Math.max(scrollable.bottom, child.bounds.bottom);
				}
			}
			overlay.scrollableBounds = scrollable;

			// Continuing that example, a width of 270 over a 100-wide frame gives ceil(2.7) = 3
			// columns, and a height of 50 gives 1 row.
			final int columns = (int) Math.ceil((float) scrollable.width() / frameWidth);
			final int rows = (int) Math.ceil((float) scrollable.height() / frameHeight);
			// The grid is indexed [column][row], one array of overlays per chunk.
			overlay.overlayChunkGrid = new Overlay[columns][rows][];
			for (int column = 0; column < columns; column++)
			{
				for (int row = 0; row < rows; row++)
				{
					final Rect chunk = new Rect(0, 0, frameWidth, frameHeight);
					// Chunks tile from the scrollable area's top-left corner. In the example,
					// column 0 covers x from -20 to 80 and column 1 covers 80 to 180.
					chunk.offset(scrollable.left + column * frameWidth, scrollable.top + row * frameHeight);
					final List<Overlay> inChunk = new ArrayList<Overlay>();
					for (Overlay child : overlay.children)
					{
						// A child that spans several chunks is listed in each of them.
						// Rect.intersects ignores children that only touch a chunk's edge.
						if (Rect.intersects(chunk, child.bounds))
						{
							inChunk.add(child);
						}
					}
					overlay.overlayChunkGrid[column][row] = inChunk.toArray(new Overlay[inChunk.size()]);
				}
			}
			return overlay;
		}

		// ------------------------------------------------------------ slideshows

		private List<Overlay> slideshow(final Element element, final String id, final Rect bounds)
		{
			final SlideshowOverlay slideshow = new SlideshowOverlay(id);
			slideshow.bounds = bounds;
			slideshow.crossFadeImages = bool(element, "crossFadeImages", slideshow.crossFadeImages);
			// The slideshow's delays and durations are in seconds. slideshowOverlays converts them
			// to milliseconds.
			slideshow.crossFadeImageDelay = decimal(element, "crossFadeImageDelay", slideshow.crossFadeImageDelay);
			slideshow.autoStart = bool(element, "autoStart", slideshow.autoStart);
			slideshow.autoStartDelay = decimal(element, "autoStartDelay", slideshow.autoStartDelay);
			slideshow.loopCount = integer(element, "loopCount", slideshow.loopCount);
			slideshow.reverseImageOrder = bool(element, "reverseImageOrder", slideshow.reverseImageOrder);
			slideshow.tapEnabled = bool(element, "tapEnabled", slideshow.tapEnabled);
			slideshow.swipeEnabled = bool(element, "swipeEnabled", slideshow.swipeEnabled);
			slideshow.autoTransitionDuration = decimal(element, "autoTransitionDuration", slideshow.autoTransitionDuration);
			slideshow.autoPlayStopAtLast = bool(element, "autoPlayStopAtLast", slideshow.autoPlayStopAtLast);

			slideshow.layout = new SlideshowOverlay.Layout();
			final Element display = element.child("displayBounds");
			// Display bounds are relative to the slideshow. Without a displayBounds element they
			// cover the whole slideshow from its top-left corner.
			slideshow.layout.displayBounds = display != null ? BaseHandler.parseRectangleAttributes(display.attributes)
					: new Rect(0, 0, bounds.width(), bounds.height());
			slideshow.layout.buttons = new ArrayList<SlideshowOverlay.Button>();
			for (Element buttonElement : element.children("button"))
			{
				final SlideshowOverlay.Button button = new SlideshowOverlay.Button();
				// Button bounds are also relative to the slideshow and get offset later.
				button.bounds = BaseHandler.parseRectangleAttributes(buttonElement.attributes);
				button.defaultId = buttonElement.attr("defaultId");
				button.selectedId = buttonElement.attr("selectedId");
				// targetId, the slide the button shows, is required. The image ids may be absent.
				button.targetId = required(buttonElement, "targetId");
				button.stopEnabled = bool(buttonElement, "stopEnabled", false);
				slideshow.layout.buttons.add(button);
			}

			final Rect displayBounds = slideshow.layout.displayBounds;
			// Insertion-ordered, so slides keep document order. Each key is the asset's id, or its
			// href without an id. A repeated key replaces the asset but keeps its first position.
			slideshow.assets = new LinkedHashMap<String, Asset>();
			for (OverlayAsset overlayAsset : assets(element))
			{
				// Slide assets without a size take the display area's size, not the slideshow's.
				slideshow.assets.put(overlayAsset.id != null ? overlayAsset.id : overlayAsset.source, asset(overlayAsset, displayBounds));
			}
			return slideshowOverlays(slideshow);
		}

		/**
		 * A slideshow is a multi-state overlay over its display bounds with one image per state,
		 * followed by its buttons, placed beside it in its parent's coordinates. Assets shown on a
		 * button are not slides.
		 */
		private static List<Overlay> slideshowOverlays(final SlideshowOverlay slideshow)
		{
			final Rect display = slideshow.layout.displayBounds;
			final MultiStateOverlay overlay = new MultiStateOverlay(slideshow.id);
			// The display bounds moved into the parent's coordinates. For example, display (10,
			// 20, 310, 220) on a slideshow at (100, 50) gives (110, 70, 410, 270).
			overlay.bounds = new Rect(display);
			overlay.bounds.offset(slideshow.bounds.left, slideshow.bounds.top);
			// Seconds to milliseconds. A 0.5 s cross-fade gives 500 ms, and no cross-fade gives an
			// instant transition.
			overlay.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
			// Wraps around from last to first unless playback is set to stop at the last slide.
			overlay.circularViewEnabled = !slideshow.autoPlayStopAtLast;
			overlay.swipeBehavior = slideshow.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL : MultiStateOverlay.SwipeBehavior.NONE;

			// Assets named as a button's default or selected image are button art and are excluded
			// from the slides.
			final Set<String> buttonImages = new HashSet<String>();
			for (SlideshowOverlay.Button button : slideshow.layout.buttons)
			{
				buttonImages.add(button.defaultId);
				buttonImages.add(button.selectedId);
			}
			final List<String> slides = new ArrayList<String>();
			for (String assetId : slideshow.assets.keySet())
			{
				if (!buttonImages.contains(assetId))
				{
					slides.add(assetId);
				}
			}
			if (slides.isEmpty())
			{
				// A slideshow whose assets are all button images fails the whole parse.
				throw new IllegalArgumentException("Slideshow " + slideshow.id + " has no slides");
			}
			if (slideshow.reverseImageOrder)
			{
				Collections.reverse(slides);
			}
			for (String slide : slides)
			{
				final MultiStateOverlay.State state = new MultiStateOverlay.State(slide, overlay);
				// Each slide's image id is the slideshow id, "/" and the asset key, for example
				// "show1/a.jpg".
				final ImageOverlay image = new ImageOverlay(slideshow.id + "/" + slide);
				// Each image fills its state, positioned from the multi-state overlay's own
				// origin.
				image.bounds = new Rect(0, 0, display.width(), display.height());
				image.asset = slideshow.assets.get(slide);
				image.scalingBehavior = ScalingBehavior.ISOMORPHIC;
				state.children.add(image);
				overlay.states.put(slide, state);
			}
			// The default state is the first slide after any reversal.
			overlay.defaultState = overlay.states.get(slides.get(0));

			// A tap advances one slide, stopping at the end only when playback stops at the last
			// slide.
			if (slideshow.tapEnabled)
			{
				final NextStateOverlayAction next = new NextStateOverlayAction(true);
				next.target = overlay.id;
				next.stopAtEnd = slideshow.autoPlayStopAtLast;
				final OnEventOverlayBinding onTap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
				onTap.action = next;
				overlay.bindings.add(onTap);
			}
			if (slideshow.autoStart)
			{
				final PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
				play.target = overlay.id;
				// For example, an autoTransitionDuration of 2.5 s gives 2500 ms between slides.
				play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
				play.stopAtEnd = slideshow.autoPlayStopAtLast;
				play.stateTransitionDurationInMs = overlay.stateTransitionDuration;
				// A negative loop count means unset, which plays on until stopped.
				play.loopCount = Math.max(0, slideshow.loopCount);
				final OnEventOverlayBinding onEnter = new OnEventOverlayBinding(OnEventOverlayBinding.Type.ENTERVIEW);
				// A start delay runs as a sleep followed by the play, in sequence. For example,
				// 1.5 s becomes a 1500 ms sleep.
				if (slideshow.autoStartDelay > 0)
				{
					final SleepOverlayAction sleep = new SleepOverlayAction();
					sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);
					final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
					group.actions = new ArrayList<BaseOverlayAction>(Arrays.<BaseOverlayAction>asList(sleep, play));
					onEnter.action = group;
				}
				else
				{
					onEnter.action = play;
				}
				overlay.bindings.add(onEnter);
			}

			// The multi-state overlay must come first, since build gives its label and any missing
			// bounds to the first overlay only.
			final List<Overlay> overlays = new ArrayList<Overlay>();
			overlays.add(overlay);
			for (int i = 0; i < slideshow.layout.buttons.size(); i++)
			{
				overlays.add(slideshowButton(slideshow, overlay.id, i));
			}
			return overlays;
		}

		/**
		 * A tap shows the button's target slide (stopping the play first when stopEnabled); the
		 * button looks selected while its slide shows.
		 */
		private static ButtonOverlay slideshowButton(final SlideshowOverlay slideshow, final String targetId, final int index)
		{
			final SlideshowOverlay.Button button = slideshow.layout.buttons.get(index);
			// Button ids are the slideshow id, "/button" and the button's index, for example
			// "show1/button0".
			final ButtonOverlay overlay = new ButtonOverlay(slideshow.id + "/button" + index);
			overlay.bounds = new Rect(button.bounds);
			// Moved from slideshow coordinates into the parent's, the same way as the display
			// bounds.
			overlay.bounds.offset(slideshow.bounds.left, slideshow.bounds.top);
			// A missing or unknown image id leaves that state without an asset.
			overlay.normalAsset = slideshow.assets.get(button.defaultId);
			overlay.selectedAsset = slideshow.assets.get(button.selectedId);

			final ChangeStateOverlayAction show = new ChangeStateOverlayAction();
			show.target = targetId;
			show.state = button.targetId;
			final OnEventOverlayBinding onTap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
			// With stopEnabled, the tap first stops the slideshow's play and then changes state,
			// in sequence.
			if (button.stopEnabled)
			{
				final StopOverlayAction stop = new StopOverlayAction();
				stop.target = targetId;
				final OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
				group.actions = new ArrayList<BaseOverlayAction>(Arrays.<BaseOverlayAction>asList(stop, show));
				onTap.action = group;
			}
			else
			{
				onTap.action = show;
			}
			overlay.bindings.add(onTap);

			// Sets the button's selected property to "true" while the slideshow's state equals
			// this button's target slide, and to "false" otherwise.
			final MatchOverlayBinding selected = new MatchOverlayBinding();
			selected.target = targetId;
			selected.attributeToMatch = "state";
			selected.valueToMatch = button.targetId;
			selected.attributeToSet = "selected";
			selected.valueToSetIfMatch = "true";
			selected.valueToSetIfNoMatch = "false";
			overlay.bindings.add(selected);
			return overlay;
		}
	}
}
