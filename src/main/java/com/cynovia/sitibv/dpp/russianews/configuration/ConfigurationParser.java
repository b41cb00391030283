/*
 * Parses the viewer-roles XML returned by the configuration service into a flat map from endpoint
 * id to its text. parseViewerRoles expects a root result element, skips apis and any other unknown
 * child (logging the unknown ones), and hands each endpoints element to parseEndpoints, which maps
 * every child tag name to its text using the inherited readXmlTextNoFail. An
 * XmlPullParserException is rewrapped as an IOException, so callers handle one failure type.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser {
	
	@Inject
	public ConfigurationParser() {
	}
	
	public Map<String, String> parseViewerRoles(InputStream in) throws IOException {
		Map<String, String> endpoints = new HashMap<String, String>();
		
		try {
			XmlPullParser parser = this.createParser(in);
			
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");
			
			// Nested elements are consumed by skipTag or parseEndpoints, so the END_TAG that ends
			// this loop is the one that closes result.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String tagName = parser.getName();
				
				if (tagName.equals("apis")) {
					skipTag(parser);
				} else if (tagName.equals("endpoints")) {
					// Several endpoints elements merge into one map, and a later id overwrites an
					// earlier one with the same name.
					endpoints.putAll(parseEndpoints(parser));
				} else {
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
					skipTag(parser);
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
		
		return endpoints;
	}
	
	private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String, String> endpoints = new HashMap<String, String>();
		
		parser.require(XmlPullParser.START_TAG, null, "endpoints");
		
		// The loop relies on readXmlTextNoFail leaving the parser on each child's END_TAG;
		// otherwise that END_TAG would end the loop early and cut off the remaining endpoints.
		while (parser.next() != XmlPullParser.END_TAG) {
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String id = parser.getName();
				// The tag name itself is the key, so <foo>x</foo> yields foo=x, and a repeated tag
				// keeps only its last value.
				endpoints.put(id, readXmlTextNoFail(parser));
			}
		}
		
		return endpoints;
	}
}
