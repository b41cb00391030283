/*
 * Helpers for an article's shared resources. One rewrites a file URI that lies under a resource's
 * link-from path so it points under that resource's link-to path. The other guesses a MIME type
 * from a URL's file extension.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedResourceUtils
{
	@Inject
	public SharedResourceUtils()
	{
	}
	
	public Uri convertArticleSharedResourceUri(Article article, Uri uri)
	{
		if (!UriUtils.isFileUri(uri))
		{
			return uri;
		}
		
		List<ArticleSharedResource> articleSharedResources = article.getArticleSharedResources();
		if (articleSharedResources == null || articleSharedResources.isEmpty())
		{
			return uri;
		}
		
		String strUri = uri.toString();
		for (ArticleSharedResource articleSharedResource : articleSharedResources)
		{
			if (articleSharedResource.getSymbolicLinkFrom() == null)
			{
				continue;
			}
			Uri symbolicLinkFrom = Uri.fromFile(articleSharedResource.getSymbolicLinkFrom());
			Uri symbolicLinkTo = Uri.fromFile(articleSharedResource.getSymbolicLinkTo());
			
			if (strUri.startsWith(symbolicLinkFrom.toString()))
			{
				return Uri.parse(strUri.replace(symbolicLinkFrom.toString(), symbolicLinkTo.toString()));
			}
		}
		
		return uri;
	}
	
	public String getMimeType(String urlParam)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(urlParam);
		return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
	}
}
