package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleManifestXmlReader
{
	@Inject
	public ArticleManifestXmlReader()
	{
	}

	/**
	 * Parse article manifest.xml file
	 * @param inManifestXml InputStream containing article manifest xml that will be used for parsing.
	 *            The stream is closed before the call returns.
	 * @return ArticleManifestDescriptor that contains the information parsed from the article manifest.xml
	 */
	public ArticleManifestDescriptor readArticleManifestXml( final InputStream inManifestXml ) throws ArticleReaderException
	{
		ArticleManifestDescriptor articleManifest = null;

		// The stream is closed on every path, including failure. ArticleReaderException is
		// rethrown as is; any other exception is wrapped in one.
		try
		{
			articleManifest = ArticleManifestXmlSaxParser.parseArticleManifestToInternalModel(inManifestXml);
		}
		catch ( ArticleReaderException e )
		{
			DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, e, "Failed to read article manifest!");
			throw e;
		}
		catch ( Exception e )
		{
			DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, e, "Failed to read article manifest");
			// The ArticleReaderException constructor also logs the cause, so this failure is
			// logged twice.
			throw new ArticleReaderException( e);
		}
		finally
		{
			if ( inManifestXml != null )
			{
				try
				{
					inManifestXml.close();
				}
				catch ( Exception ignore )
				{
				}
			}
		}

		return articleManifest;
	}
}
