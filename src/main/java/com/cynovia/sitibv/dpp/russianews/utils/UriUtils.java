package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cynovia.sitibv.dpp.russianews.InAppBrowserActivity;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Utility class for making various Uri conversion operations.
 */
public final class UriUtils {

    /**
     * Only UriUtils$$StaticInjection.inject() assigns these static fields. handleUri reads both,
     * so it must not run before that injection.
     */
    @SuppressWarnings({"CanBeFinal", "UnusedDeclaration"})
    @Inject
    static ExternalIntentHandler _externalIntentHandler;
    @SuppressWarnings({"CanBeFinal", "UnusedDeclaration"})
    @Inject
    static SharedResourceUtils _sharedResourceUtils;

    @Inject
    public UriUtils() {
        // Empty Constructor
    }
	
    /**
     * Converts a string Uri to a platform-specific Uri.
     * @param uri Uri to convert. Must not be null.
     * @return Platform specific (Android) Uri instance based on the input uri. Guaranteed to not be null.
     */
    public static Uri stringToAndroidUri(String uri)
    {
        return Uri.parse(uri);
    }

	/**
	 * <p>
	 *     In some cases, {@link Uri}s are defined relatively to the location of the application that references
     *     them. This method will take a given Uri and resolve it against the given root Uri, allowing relatively-
     *     defined Uris to resolve properly.
	 * </p>
	 * @param rootUri The root Uri to resolve this Uri against. Examples of this are Article Root or Format Root.
	 * @param kidUri The resource to resolve.
	 * @return If kidUri is an absolute URI, kidUri is returned verbatim. If kidUri is a relative URI, the
	 * resultant URI is returned.
	 */
	public static Uri resolveUri(Uri rootUri, String kidUri)
	{
		Uri result = stringToAndroidUri(kidUri);
		if (!result.isAbsolute())
		{
            // The builder starts from the root, so the root's scheme, authority and path come
            // first. The root's query and fragment stay unless the kid supplies its own.
            Uri.Builder builder = rootUri.buildUpon();
            String fragment;
            builder.appendEncodedPath(result.getEncodedPath());
            if ((fragment = result.getEncodedFragment()) != null) {
                builder.encodedFragment(fragment);
            }
            String query;
            if ((query = result.getEncodedQuery()) != null) {
                builder.encodedQuery(query);
            }
           
            // rootUri must carry a scheme, because the check below calls getScheme() on it.
            Uri newUri = builder.build();

			// For file roots the raw kid string is appended as-is, unless it is a PDF page
			// reference (e.g. "doc.pdf#3"), which needs its fragment kept separately.
            if (rootUri.getScheme().equalsIgnoreCase("file")
                    && (fragment == null || !kidUri.matches("^.*.[pP][dD][fF]#[0-9]+$"))) {
				// The whole kid string, including any '?' or '#' text, is appended to the root as
				// encoded path.
				result = Uri.withAppendedPath(rootUri, kidUri);
			} else {
                result = newUri;
            }
		}
		return result;
	}

    /**
     * Converts a uri to a {@link File} instance. Given uri must be absolute and reference the filesystem.
     * @param uri {@link Uri} to convert to a file instance.
     * @return {@link File} instance that corresponds to the given URI.
     */
    public static File fileFromUri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("URI must not be null.");
        }
        // A relative path like "/sdcard/a.pdf" and a non-file scheme like "content:" are both
        // rejected.
        if (uri.isRelative() || !isFileUri(uri)) {
            throw new IllegalArgumentException("The URI must be an absolute file URI.");
        }
        return new File(uri.getPath());
    }

    /**
     * Returns true if the given URI is a file reference, false otherwise.
     */
    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Returns true if the given URI uses the HTTP protocol, false otherwise.
     */
    public static boolean isHttpUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Returns a combined path for two strings. The strings can be any combination of path, file, and URL parts, and
     * will be merged correctly.
     */
    public static String combinePathParts(String part1, String part2) {
        String combined;
        // Exactly one slash ends up between the parts. "a/"+"b", "a"+"/b" and "a/"+"/b" all give
        // "a/b". "a"+"b" gives "a/b". Null parts throw NullPointerException.
        if ((part1.endsWith("/") && !part2.startsWith("/")) || (!part1.endsWith("/") && part2.startsWith("/"))) {
            combined = part1 + part2;
        } else if (part1.endsWith("/") && part2.startsWith("/")) {
            combined = part1 + part2.substring(1);
        } else {
            combined = part1 + "/" + part2;
        }
        return combined;
    }

    /**
     * Returns the mime type that corresponds to the given {@link Uri}.
     */
    public static String getMimeType(Uri uri) {
        // The type comes from the extension of the whole URI string. An unknown or absent
        // extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * When inAppBrowser is set, HTML and unknown-type URIs open in InAppBrowserActivity and all
     * other URIs go to the external handler. For an Article, the browser receives its id, and an
     * external URI is first converted by SharedResourceUtils.
     */
    public static void handleUri(ContentElement contentElement, Uri uri, boolean inAppBrowser) {
        final String mimeType = UriUtils.getMimeType(uri);
        if (inAppBrowser && (mimeType == null || mimeType.toLowerCase(Locale.ENGLISH).contains("html"))) {
            Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null) {
                Intent inAppBrowserIntent = new Intent(currentActivity, InAppBrowserActivity.class);
                inAppBrowserIntent.putExtra("url", uri.toString());
                if (contentElement != null && contentElement instanceof Article) {
                    inAppBrowserIntent.putExtra("articleId", contentElement.getId());
                }
                // REORDER_TO_FRONT brings an existing InAppBrowserActivity forward instead of
                // stacking a second one.
                inAppBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                currentActivity.startActivity(inAppBrowserIntent);
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
            }
        } else {
            Uri finalUri = uri;
            if (contentElement != null && contentElement instanceof Article) {
                finalUri = _sharedResourceUtils.convertArticleSharedResourceUri((Article)contentElement, uri);
            }
            _externalIntentHandler.handleUri(finalUri);
        }
    }

    /**
     * Returns true if the given uri is able to be resolved.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils _networkUtils) {
        // A file URI needs an existing file, and http(s) needs the network. Any other scheme, or
        // none, counts as resolvable.
        return (isFileUri(uri) && fileFromUri(uri).exists()) || (!isFileUri(uri) && (!isHttpUri(uri) || _networkUtils.isOnline()));
    }
}
