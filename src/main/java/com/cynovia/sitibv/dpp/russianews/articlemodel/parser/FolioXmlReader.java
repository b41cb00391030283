package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml of a legacy article: one file holding what an index XML holds, with the
 * article's overlays element inside its root.
 */
@Singleton
public class FolioXmlReader
{
	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * The stream is closed before the call returns.
	 *
	 * @param root the article's folder, against which the file's references resolve
	 * @param isTrustedContent whether the article's web view overlays are trusted
	 * @return the same descriptor that ArticleXmlReader gives for an index and overlays XML
	 */
	public ArticleDescriptor readArticleFolioXml(final InputStream inFolioXml, final File root, final boolean isTrustedContent) throws ArticleReaderException
	{
		// The file is read twice, once for the pages and once for the overlays.
		final byte[] folioXml = readAll(inFolioXml);
		final Uri rootUri = Uri.fromFile(root);

		final ArticleDescriptor descriptor = ArticleXmlSaxParser.parseArticleXmlToInternalModel(new ByteArrayInputStream(folioXml), rootUri, null);
		final List<Overlay> overlays = OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(new ByteArrayInputStream(folioXml), rootUri, isTrustedContent);
		ArticleXmlReader.buildTiles(descriptor, overlays);
		return descriptor;
	}

	private static byte[] readAll(final InputStream in) throws ArticleReaderException
	{
		try
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new ArticleReaderException(e);
		}
		finally
		{
			AbstractXmlSaxParser.close(in);
		}
	}
}
