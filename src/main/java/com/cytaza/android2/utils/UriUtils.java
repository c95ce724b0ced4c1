/*
 * Static helpers for Android Uri values: resolving a relative link against a base, turning file
 * URIs into File objects, testing scheme and reachability, joining path strings, and routing a
 * link to the in-app browser or to an external handler. The two static fields are filled by static
 * injection and must be set before handleUri takes its external branch.
 */
package com.cytaza.android2.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cytaza.android2.InAppBrowserActivity;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;

public final class UriUtils {
	@Inject
	static ExternalIntentHandler _externalIntentHandler;
	@Inject
	static SharedResourceUtils _sharedResourceUtils;

	@Inject
	public UriUtils() {
	}

	public static Uri stringToAndroidUri(String uri) {
		return Uri.parse(uri);
	}

	public static Uri resolveUri(Uri baseUri, String kidUriString) {
		Uri kidUri = stringToAndroidUri(kidUriString);
		if (!kidUri.isAbsolute()) {
			Uri.Builder builder = baseUri.buildUpon();
			builder.appendEncodedPath(kidUri.getEncodedPath());
			String fragment = kidUri.getEncodedFragment();
			// The pattern picks relative strings ending in pdf, a hash and digits, such as
			// doc.pdf#3. Under a file base only those take the builder path, so the page number
			// survives as a fragment.
			if (baseUri.getScheme().equalsIgnoreCase("file") && (fragment == null || !kidUriString.matches("^.*.[pP][dD][fF]#[0-9]+$"))) {
				// File URIs, except links to a pdf page, get the whole relative string appended.
				kidUri = Uri.withAppendedPath(baseUri, kidUriString);
			} else {
				// Keep the encoded fragment and query of the relative URI.
				if (fragment != null) {
					builder.encodedFragment(fragment);
				}
				String query = kidUri.getEncodedQuery();
				if (query != null) {
					builder.encodedQuery(query);
				}
				kidUri = builder.build();
			}
		}
		return kidUri;
	}

	public static File fileFromUri(Uri uri) {
		if (uri == null) {
			throw new NullPointerException("URI must not be null.");
		}

		if (uri.isRelative() || !isFileUri(uri)) {
			throw new IllegalArgumentException("The URI must be an absolute file URI.");
		}

		return new File(uri.getPath());
	}

	public static boolean isFileUri(Uri uri) {
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isHttpUri(Uri uri) {
		return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * Determines if the given URI resource is resolvable. A file URI is resolvable if the file exists, an HTTP(S) URI
	 * if the device is online, and any other URI always.
	 * 
	 * @param uri The URI to resolve.
	 * @param networkUtils Used to check whether the device is online.
	 * @return true if the URI is resolvable, false otherwise.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
		// A file scheme implies an absolute URI, so fileFromUri cannot throw here; relative URIs
		// have no scheme and count as resolvable.
		return (isFileUri(uri) && fileFromUri(uri).exists()) || (!isFileUri(uri) && (!isHttpUri(uri) || networkUtils.isOnline()));
	}

	public static String combinePathParts(String leftPart, String rightPart) {
		String ret;
		// Leaves exactly one slash at the seam: "a/" + "b" and "a" + "/b" join as they are, "a/" +
		// "/b" drops one slash, and "a" + "b" gets one inserted, each giving "a/b".
		if (leftPart.endsWith("/") && !rightPart.startsWith("/") || !leftPart.endsWith("/") && rightPart.startsWith("/")) {
			ret = leftPart + rightPart;
		} else if (leftPart.endsWith("/") && rightPart.startsWith("/")) {
			ret = leftPart + rightPart.substring(1);
		} else {
			ret = leftPart + "/" + rightPart;
		}
		return ret;
	}

	/**
	 * Returns null when no MIME type is known for the URL's extension.
	 */
	public static String getMimeType(Uri uri) {
		String mimeType = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

	public static void handleUri(ContentElement element, Uri uri, boolean useInAppBrowser) {
		String mimeType = getMimeType(uri);
		boolean isHtml = mimeType == null || mimeType.toLowerCase(Locale.ENGLISH).contains("html");
		if (useInAppBrowser && isHtml) {
			Activity currentActivity = MainApplication.getCurrentActivity();
			if (currentActivity != null) {
				Intent intent = new Intent(currentActivity, InAppBrowserActivity.class);
				intent.putExtra("url", uri.toString());
				if (element != null && element instanceof Article) {
					intent.putExtra("articleId", element.getId());
				}
				// Brings an already running in-app browser to the front instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				currentActivity.startActivity(intent);
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
			}
		} else {
			if (element != null && element instanceof Article) {
				Article article = (Article) element;
				// Article links pass through the shared-resource conversion first; other elements
				// keep the URI as given.
				uri = _sharedResourceUtils.convertArticleSharedResourceUri(article, uri);
			}
			_externalIntentHandler.handleUri(uri);
		}
	}
}
