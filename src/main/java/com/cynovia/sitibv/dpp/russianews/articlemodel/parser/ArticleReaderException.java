/*
 * Checked failure for reading articles and manifests. Both constructors log the message or cause
 * as an error when the exception is built, so every instance is logged even if it is never thrown.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class ArticleReaderException extends Exception
{
	private static final long serialVersionUID = -857706129862830410L;

	public ArticleReaderException( final String message )
	{
		super(message);
		DpsLog.e( DpsLogCategory.ARTICLE_PROCESSING, message );
	}

	public ArticleReaderException( final Throwable cause )
	{
		super(cause);
		DpsLog.e( DpsLogCategory.ARTICLE_PROCESSING, cause );
	}
}
