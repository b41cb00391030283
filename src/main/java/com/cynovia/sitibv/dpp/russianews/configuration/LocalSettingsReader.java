/*
 * Reads the bundled application_settings raw resource and flattens its Android section into a map.
 * getSettings opens the resource and passes an empty map to AppSettingsXmlParser, which fills it.
 * If reading or parsing fails, the failure is logged and getSettings returns whatever was stored
 * before the failure. Inside Android, a tag with non-empty text is stored under its slash-joined
 * path, so Backdoor containing Foo with text x gives "Backdoor/Foo"="x". Rendition and
 * PublicationIdChoice attributes are collected into lists, and a GooglePlay, Amazon or Samsung tag
 * under Marketplace sets "Marketplace" to that tag name.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Responsible for reading properties from the local <tt>application-settings.xml</tt> file.
 */
@Singleton
class LocalSettingsReader {
	private Context _context;
	
	@Inject
	public LocalSettingsReader(Context context) {
		_context = context;
	}
	
	/**
	 * Reads settings from the local <tt>application-settings.xml</tt> file.
	 * 
	 * @return a map of read settings where the key is the property fully-qualified name as defined in the
	 *         <tt>application-settings.xml</tt> file
	 *         
	 * @see Resources#openRawResource(int)
	 */
	public Map<String, Object> getSettings() {
		Map<String, Object> settings = new HashMap<String, Object>();
		
		try {
			// openRawResource throws Resources.NotFoundException when the resource is absent; the
			// parser closes the stream it receives.
			AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), settings);
		} catch (Resources.NotFoundException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		} catch (XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		
		// The map can be empty or partly filled after a logged failure, so callers must handle
		// missing keys.
		return settings;
	}
	
	private static class AppSettingsXmlParser extends BaseXmlParser {
		
		public static void parseAppSettingsXml(InputStream inputStream, Map<String, Object> settings) throws XmlPullParserException, IOException {
			XmlPullParser parser = createParser(inputStream);
			// Moves to the root start tag, so the loop's first event is that root.
			parser.nextTag();
			
			try {
				// A truncated file ends the loop at its end, keeping what was read.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String tagName = parser.getName();
						
						// continue runs parser.next(), so the loop descends into Settings'
						// children instead of skipping them.
						if ("Settings".equals(tagName)) {
							continue;
						} else if ("Android".equals(tagName)) {
							// processAndroidTag returns on an END_TAG, and continue then steps
							// past it.
							processAndroidTag(parser, settings);
							continue;
						}
						
						// Any other top-level tag, including its whole subtree, is ignored.
						skipTag(parser);
					}
				}
			} finally {
				if (inputStream != null) {
					try { inputStream.close(); } catch(Exception e) {}
				}
			}
		}
		
		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings) throws XmlPullParserException, IOException {
			// Steps past Android's own START_TAG; without this step processSubTag would treat
			// Android as a child and prefix every key with "Android/".
			parser.next();
			processSubTag(parser, settings, "");
		}
		
		/**
		 * Recursively stores leaf tag values under their slash-separated path relative to the Android tag.
		 */
		private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String path) throws XmlPullParserException, IOException {
			// Returns at the END_TAG that closes the current element, or at the end of a truncated
			// file.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					
					// Attributes are recorded first, and the tag still falls through to the text
					// handling below, so a text-less Rendition is also descended into.
					if (path.startsWith("SupportedRenditions") && tagName.equals("Rendition")) {
						processRenditionTag(parser, settings);
					} else if (path.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice")) {
						processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
					}
					
					String tagValue = readXmlTextNoFail(parser).trim();
					// For example, a Marketplace element containing Amazon sets
					// "Marketplace"="Amazon"; a later matching tag overwrites that value.
					if (path.startsWith("Marketplace") && (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung"))) {
						settings.put("Marketplace", tagName);
					}
					
					if (!Strings.isNullOrEmpty(tagValue)) {
						// The key is the path plus the tag name: with path "Backdoor/" and tag
						// Foo, the key is "Backdoor/Foo".
						settings.put(path.concat(tagName), tagValue);
					} else {
						// A tag whose text reads as empty is treated as a container, and its name
						// plus "/" extends the path for its children.
						processSubTag(parser, settings, path.concat(tagName + "/"));
					}
				}
			}
		}
		
		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings) {
			// Both attributes must be present and parse as integers; otherwise the rendition is
			// dropped without logging.
			String shortEdgeStr = parser.getAttributeValue(null, "ShortEdge");
			String longEdgeStr = parser.getAttributeValue(null, "LongEdge");
			
			if (shortEdgeStr == null || longEdgeStr == null) {
				return;
			}
			
			Integer shortEdge = Ints.tryParse(shortEdgeStr);
			Integer longEdge = Ints.tryParse(longEdgeStr);
			if (shortEdge == null || longEdge == null) {
				return;
			}
			
			@SuppressWarnings("unchecked")
			Collection<Dimension> renditions = (Collection<Dimension>) settings.get("SupportedRenditions");
			if (renditions == null) {
				renditions = new ArrayList<Dimension>();
				settings.put("SupportedRenditions", renditions);
			}
			try {
				// The long edge is passed first: ShortEdge="768" with LongEdge="1024" gives
				// Dimension(1024, 768), and any IllegalArgumentException from it is logged and the
				// rendition skipped.
				renditions.add(new Dimension(longEdge, shortEdge));
			} catch (IllegalArgumentException ex) {
				DpsLog.e(DpsLogCategory.SETTINGS, ex);
			}
		}
		
		private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> settings, String startTag) {
			String nameStr = parser.getAttributeValue(null, "Name");
			String valueStr = parser.getAttributeValue(null, "Value");
			
			// A choice that lacks either attribute is dropped without logging.
			if (nameStr == null || valueStr == null) {
				return;
			}
			
			@SuppressWarnings("unchecked")
			Collection<Pair<String, String>> pairChoices = (Collection<Pair<String, String>>) settings.get(startTag);
			if (pairChoices == null) {
				pairChoices = new ArrayList<Pair<String, String>>();
				settings.put(startTag, pairChoices);
			}
			try {
				pairChoices.add(new Pair<String, String>(nameStr, valueStr));
			} catch (IllegalArgumentException ex) {
				DpsLog.e(DpsLogCategory.SETTINGS, ex);
			}
		}
	}
}
