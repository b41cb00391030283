package com.cynovia.sitibv.dpp.russianews.utils;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton utility wrapper for HTTP. Encapsulates
 * some Http services to abstract the OkHttp api. Provides the shared
 * {@code OkHttpClient} and a {@code Builder} for the {@code Request}
 * that contains the DPS specific HTTP request headers.
 * 
 */
@Singleton
public class HttpUtils
{
	/**
	 * The non-greedy group makes "{a}/{b}" yield keys a and b, not one key "a}/{b". Empty braces
	 * do not match.
	 */
	private static final Pattern _templatePattern = Pattern.compile("\\{(.+?)\\}");

    @Inject
    OkHttpClient _httpClient;
	private String _sessionId = null;
	private Boolean _isPreview = null;

    @Inject
	public HttpUtils()
	{
        // Injecting here sets _httpClient before the timeout calls below, which would otherwise
        // hit a null field. The adapter assigns the field once more after construction.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // These timeouts change the shared client, so they apply to every user of it.
        _httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        _httpClient.setReadTimeout(10, TimeUnit.SECONDS);
        _httpClient.setWriteTimeout(10, TimeUnit.SECONDS);
	}

	/**
	 * Creates a {@code Request.Builder} including the DPS HTTP Headers
	 * 
	 * @return Request.Builder
	 */
	public Request.Builder createRequestBuilder()
	{
		return new Request.Builder().headers(getDpsHeaders());
	}

	/**
	 * Returns the shared {@code OkHttpClient}.
	 * 
	 * @return instance of OkHttpClient
	 */
	public OkHttpClient getHttpClient()
	{
        return _httpClient;
	}

	/**
	 * Create the HTTP headers for a request.
	 * 
	 * @return Headers object
	 */
	public Headers getDpsHeaders()
	{
		// The session id is made once per instance, while a new request id is made on every call.
		if (_sessionId == null)
		{
			_sessionId = UUID.randomUUID().toString();
		}

		final String requestId = UUID.randomUUID().toString();

		final Headers.Builder hb = new Headers.Builder()
				.add("x-dps-client-id", "viewer_android_google")
				.add("x-dps-client-version", "2016.8.0")
				.add("x-dps-client-session-id", _sessionId)
				.add("x-dps-client-request-id", requestId);
		// The header is sent only after setIsPreview(true). An unset flag counts as false.
		if (getIsPreview())
		{
			hb.add("x-dps-preview", "true");
		}

		return hb.build();
	}

	/**
	 * For POST http requests it encodes the parameters passed
	 * 
	 * @param params
	 *            the parameter list to be encoded
	 * @return the NameValuePairs converted to string
	 */
	public String encodeUrlParameters(final List<NameValuePair> params)
	{
		// Form encoding: [("q","a b"), ("n", null)] gives "q=a+b&n=". An empty list gives "".
		final StringBuilder result = new StringBuilder();
		try
		{
			for (final NameValuePair param : params)
			{
				final String encodedName = URLEncoder.encode(param.name, "UTF-8");
				final String encodedValue = param.value != null ? URLEncoder.encode(param.value, "UTF-8")
						: "";

				if (result.length() > 0)
				{
					result.append("&");
				}

				result.append(encodedName);
				result.append("=");
				result.append(encodedValue);
			}
		}
		catch (final UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8. If encoding still fails, the whole result is ""
			// rather than a partial string.
			DpsLog.wtf(DpsLogCategory.UTILS, e);
			return "";
		}
		return result.toString();
	}

	public static boolean isHttpSuccessful(final int mStatusCode)
	{
		// Only 2xx codes count. Redirects (3xx) are not successful.
		return mStatusCode >= 200 && mStatusCode < 300;
	}

	/**
	 * Set the preview flag. Subsequent Requests will include an
	 * x-dps-preview=true header. The setting will be applied if the request is
	 * created via getDpsHeaders or createRequestBuilder.
	 * 
	 * @param value
	 */
	public void setIsPreview(final boolean value)
	{
		_isPreview = value;
	}

	/**
	 * Adds the HTTP Header to the request
	 *
	 * @param request
	 * @param mimeType
	 *
	 * @return request: Updated request
	 */
	public Request addMimeType(final Request request, final String mimeType)
	{
		Request result = request;

		// Request is immutable, so a new one is built. A null mimeType returns the input
		// unchanged. addHeader appends, leaving any existing Accept header in place.
		if (mimeType != null)
		{
			final Request.Builder builder = result.newBuilder();
			builder.addHeader("Accept", mimeType);

			result = builder.build();
		}

		return result;
	}
	
	/**
	 * Retrieves the Content-Type from the response header and compares it with the given mime type
	 * 
	 * @param response
	 * @param expectedType
	 * @return true if valid; otherwise false.
	 */
	public boolean isContentTypeValid(final Response response, final String expectedType)
	{
		boolean isValid = true;
		final String receivedType = response.header("Content-Type");
		// This is a whole-string match ignoring case, so "application/json; charset=utf-8" does
		// not match "application/json".
		if (expectedType == null || receivedType == null || !receivedType.equalsIgnoreCase(expectedType))
		{
			DpsLog.e(DpsLogCategory.NETWORK, "HttpUtils.validateFromResponseHeader failed, expected=%s, actual=%s", expectedType,
					receivedType == null ? "" : receivedType);
			
			isValid = false;
		}
		
		return isValid;
	}

	/**
	 * Finds substrings enclosed by curly braces ({}) in the input and replaces them by the contents of a key- and value map with the same
	 * content as the substring.
	 * 
	 * @param input a string containing substrings that should be replaced
	 * @param keyValueMap a map of key-value pairs used for replacements
	 * @return the input with the template areas substituted
	 */
	public String expandTemplates(final String input, final Map<String, String> keyValueMap)
	{
		final Matcher allExpressions = _templatePattern.matcher(input);
		final StringBuffer result = new StringBuffer();
		while (allExpressions.find())
		{
			final String key = allExpressions.group(1);
			final String value = keyValueMap.get(key);

			try
			{
				// Missing or empty values become "". Encoded values contain no '$' or '\', which
				// appendReplacement would otherwise read as group references or escapes. Example:
				// "{entityType}/{entityName}" with "view" and "a b" gives "view/a+b".
				allExpressions.appendReplacement(result, Strings.isNullOrEmpty(value) ? "" : URLEncoder.encode(value, "UTF-8"));
			}
			catch (final UnsupportedEncodingException e)
			{
				DpsLog.wtf(DpsLogCategory.UTILS, e);
				// An encoding failure returns "" rather than a partly expanded string.
				return "";
			}
		}
		allExpressions.appendTail(result);

		return result.toString();
	}

	/**
	 * Retrieves the getaddress from the current publication corresponding to the given entity type and name, and
	 * applies get entity URL template expansion. Adds embed=*all* for views and not for articles.<br>
	 * 
	 * @param entityType The type of entity (article, view, media)
	 * @param entityName The name of the entity to get (e.g. the article name like "articleA"
	 * @param deviceSemgent optional: specific devicesegment for given entity. If not specified the default device segment will be used.
	 * @return The URL that can be used to retrieve the entity specified
	 */
	public String createGetEntityHref(final EntityType entityType, final String entityName, final String deviceSemgent)
	{
		String getEntityHref = null;
		if (entityType != null && entityName != null)
		{
			final Map<String, String> templateValues = new HashMap<String, String>();
			templateValues.put("entityType", entityType.toEdsIdString().toLowerCase());
			templateValues.put("entityName", entityName);
			if (deviceSemgent != null)
			{
				templateValues.put("deviceSegment", deviceSemgent);
			}
		    // The template comes from the current publication, which is cast to Publication.
		    // Without a deviceSegment, "{deviceSegment}" expands to "".
		    getEntityHref = expandTemplates(MainApplication.getPublication().getCurrent().getGetEntityHref(), templateValues);
			// Only views get the embed parameter.
			if(entityType == EntityType.VIEW)
			{
				getEntityHref = includeEmbedAllParam(getEntityHref); // add embed=*all* parameter to get all complex elements if not already
			}
			
		}
		return getEntityHref;
	}

	/**
	 * Adds embed=*all* as query parameter so that the call will get all complex elements referenced.
	 * 
	 * @param originalHref The original Href String
	 * @return The Href with the query parameter embed=all
	 */
	public String includeEmbedAllParam(String originalHref)
	{
		String returnString;
		// String.replace changes every "?" in the string. "x?a=1" gives "x?embed=all&a=1", and "x"
		// gives "x?embed=all".
		if (originalHref.contains("?"))
		{
			if (!originalHref.contains("embed=all"))
			{
				returnString = originalHref.replace("?", ("?embed=all&"));
			}
			else
			{
				returnString = originalHref;
			}
		}
		else
		{
			returnString = originalHref + "?embed=all";
		}
		return returnString;
	}	

	/**
	 * Returns the current state of the IsPreview Value
	 * 
	 * @return true: If DPS is in preview mode otherwise false
	 */
	private boolean getIsPreview()
	{
		return _isPreview == null ? false : _isPreview;
	}
}
