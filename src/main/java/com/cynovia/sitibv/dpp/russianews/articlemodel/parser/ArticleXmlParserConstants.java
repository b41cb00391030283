/*
 * Holds Version(20, 0), the target viewer version used when a manifest has no targetViewer
 * attribute.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.utils.Version;

final class ArticleXmlParserConstants
{
	static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
