/*
 * Rewrites file URIs that point into an article's symbolic-link source directories so they point
 * to the matching target directories, and looks up MIME types from a URL's file extension.
 */
package com.cytaza.android2.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.ArticleSharedResource;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedResourceUtils {
    /**
     * default constructor.
     */
    @Inject
    public SharedResourceUtils() {
        // no-op
        // this exists only for dependency injection
    }

    /**
     * Returns the URI unchanged unless it is a file URI and one of the article's shared resources
     * has a link source that prefixes it; the first such resource in list order wins.
     */
    public Uri convertArticleSharedResourceUri(final Article article, final Uri uri) {
        Uri res = uri;

        if (UriUtils.isFileUri(uri)) {
            final List<ArticleSharedResource> articleSharedResources =
                    article.getArticleSharedResources();

            if (articleSharedResources != null && !articleSharedResources.isEmpty()) {
                String strUri = uri.toString();

                for (final ArticleSharedResource articleSharedResource : articleSharedResources) {
                    final Uri symbolicLinkFrom = Uri.fromFile(articleSharedResource.getSymbolicLinkFrom());
                    final Uri symbolicLinkTo = Uri.fromFile(articleSharedResource.getSymbolicLinkTo());

                    // If our URI starts with the same file system path as the symbolicLinkFrom
                    // then perform the conversion.
                    if (strUri.startsWith(symbolicLinkFrom.toString())) {
                        res = Uri.parse(strUri.replace(symbolicLinkFrom.toString(), symbolicLinkTo.toString()));
                        break;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Returns null when no extension is found or the platform knows no type for it; "doc/a.pdf"
     * gives "application/pdf".
     */
    public String getMimeType(final String url) {
        String type = null;
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
