package com.cytaza.android2.collectionview.controller;

import android.net.Uri;

import com.cytaza.android2.articlemodel.HtmlAsset;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to avoid duplicating logic for determining when to refresh and whether to do it synchronously
 * or async between Article, CollectionView, and Tile Views.
 */
@Singleton
public class ArticleViewUtils {

	/**
	 * Result of getSideloadedDirectoryType; NONE when no recognised manifest is found at the root
	 * or one level below.
	 */
	public static enum DirectoryType {
		ARTICLE_COLLECTION,
		FOLIO_ARTICLE,
		JUPITER_ARTICLE,
		NONE
	}

	@Inject
	BackgroundExecutor _executor;

	@Inject
	public ArticleViewUtils() {}

	/**
	 * Given an Article or Collection, determines if it is an html article
	 * of either kind.
	 * @param contentElement the article
	 * @return true if it is an html article
	 */
	public boolean isHtmlArticle(ContentElement<?> contentElement) {
		// Both checks need an Article instance, so a Collection always yields false.
		return isJupiterHtmlArticle(contentElement) || isLegacyHtmlArticle(contentElement);
	}

	/**
	 * Given an Article or Collection, determines if it is a jupiter html article
	 * @param contentElement the article
	 * @return true if it is a jupiter html article
	 */
	public boolean isJupiterHtmlArticle(ContentElement<?> contentElement) {
		boolean isArticle = false;
		if (contentElement instanceof Article) {
			Article article = (Article)contentElement;
			ArticleManifestDescriptor manifest = article.getManifest();
			// A missing manifest means "not a jupiter article" rather than an error.
			isArticle = (manifest != null && manifest.isHtmlIndexType());
		}
		return isArticle;
	}

	/**
	 * Given an Article or Collection, determines if it is a legacy html article
	 * @param contentElement the article
	 * @return true if it is a legacy html article
	 */
	public boolean isLegacyHtmlArticle(ContentElement<?> contentElement) {
		boolean isArticle = false;
		if (contentElement instanceof Article) {
			Article article = (Article)contentElement;
			List<Tile> tiles = article.getTiles();
			// Exactly one tile whose content is an HtmlAsset; zero tiles or several tiles give
			// false.
			isArticle = tiles.size() == 1 && tiles.get(0).getTileData().content instanceof HtmlAsset;
		}
		return isArticle;
	}

	/**
	 * Uri of the local file that a web view loads for a jupiter or legacy html article.
	 *
	 * @param article the html article
	 * @return the uri to use as the source for the web view, or null if it is not an html article
	 */
	public Uri getHtmlArticleUri(Article article) {
		File file;
		Uri uri;
		ArticleManifestDescriptor manifest = article.getManifest();
		// The jupiter form is tested first, so a manifest with an html index wins over the tile
		// test. The path is the manifest's index href under the article root.
		if (manifest != null && "text/html".equals(manifest.indexType)) {
			// jupiter html article
			file = new File(article.getRoot(), manifest.indexHRef);
			uri = Uri.fromFile(file);
		} else {
			List<Tile> tiles = article.getTiles();
			// Legacy form: the single HtmlAsset's source is resolved relative to the article root.
			if (tiles.size() == 1 && tiles.get(0).getTileData().content instanceof HtmlAsset) {
				// legacy html article
				file = new File(article.getRoot(), tiles.get(0).getTileData().content.source);
				uri = Uri.fromFile(file);
			} else {
				uri = null;
			}
		}
		return uri;
	}

	/**
	 * Get the directory type of the sideload. Used in
	 * cases where we are uncertain of its content.
	 * @param dir directory to look through
	 * @return the directory type
	 */
	public DirectoryType getSideloadedDirectoryType(File dir) {
		// Root flags track manifests directly in dir; sub flags track manifests in any immediate
		// subdirectory. Only one level is searched.
		boolean foundFolioManifest = false, foundRootArticleManifest = false;
		boolean foundSubFolioManifest = false, foundSubArticleManifest = false;

		// listFiles returns null when dir is not a readable directory; all flags then stay false
		// and the result is NONE.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null) {
					// Names are matched ignoring case, so "ARTICLE.XML" also counts.
					if ("Article.xml".compareToIgnoreCase(file.getName()) == 0) {
						foundRootArticleManifest = true;
					} else if ("Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
						foundFolioManifest = true;
					} else if (file.isDirectory()) {
						File[] subdirfiles = file.listFiles();
						if (subdirfiles != null) {
							for (File subdirfile : subdirfiles) {
								if (subdirfile != null) {
									if (!foundSubFolioManifest && "Folio.xml".compareToIgnoreCase(subdirfile.getName()) == 0) {
										foundSubFolioManifest = true;
									} else if (!foundSubArticleManifest && "Article.xml".compareToIgnoreCase(subdirfile.getName()) == 0) {
										foundSubArticleManifest = true;
									}
								}
                            }
                        }
                    }
                }
            }
        }

        // Precedence: a root Article.xml always wins. A root Folio.xml with no Folio.xml in any
        // subfolder is a single folio article. A sub Article.xml, or Folio.xml both at the root
        // and in a subfolder, makes a collection. Example: root Folio.xml plus sub/Folio.xml gives
        // ARTICLE_COLLECTION.
        return (foundRootArticleManifest) ?
				DirectoryType.JUPITER_ARTICLE :
				(foundFolioManifest && !foundSubFolioManifest) ?
						DirectoryType.FOLIO_ARTICLE :
						(foundSubArticleManifest || (foundFolioManifest && foundSubFolioManifest)) ?
								DirectoryType.ARTICLE_COLLECTION :
								DirectoryType.NONE;
	}

	/**
	 * whether the article needs an update operation: either an asynchronous refresh of a shell
	 * or a synchronous entitlement refresh.
	 */
	public boolean needsUpdateOperation(Article article, Collection parentCollection) {
		// need to do either an asyncUpdate for articles or collections
		// or a synchronous refresh for articles
		return needsRefresh(article)
				|| (needsSynchronousEntitlementRefresh(parentCollection, article)
					&& needsEntitlementRefresh(article));
	}

	/**
	 * if the content element is a shell and not sideloaded, then it needs an async refresh
	 */
	public boolean needsRefresh(ContentElement contentElement) {
		// Sideloaded shells never get an async refresh.
		return contentElement.isShell() && !contentElement.isSideloaded();
	}

	/**
	 * whether we want to refresh the entitlement. true for collections without an entitlement and
	 * for non-sideloaded, non-FREE articles without an entitlement.
	 */
	public boolean needsEntitlementRefresh(ContentElement contentElement) {
		boolean needsEntitlementRefresh = false;
		if (contentElement instanceof Collection) {
			needsEntitlementRefresh = !contentElement.hasEntitlement();
		} else if (contentElement instanceof Article) {
			// Sideloaded, FREE or already entitled articles never need one.
			needsEntitlementRefresh = (contentElement.isSideloaded()
					|| ((Article)contentElement).getAccessState() == AccessState.FREE
					|| contentElement.hasEntitlement()) ? false : true;
		} else {
			// Only Collection and Article are handled; any other ContentElement type throws.
			throw new IllegalArgumentException("Unexpected ContentElement "+contentElement);
		}
		return needsEntitlementRefresh;
	}

	/**
	 * whether we need to update the collection entitlement synchronously. For free articles
	 * the collection entitlements are refreshed in the background instead.
	 */
	public boolean needsSynchronousEntitlementRefresh(final Collection collection,
	                                                   final Article article) {
		boolean needsSynchronousEntitlementRefresh = false;
		// Side effect: for a FREE article this schedules refreshEntitlements on the executor and
		// returns false, so the caller does not block on it.
		if (needsEntitlementRefresh(collection)) {
			if (article.getAccessState() == AccessState.FREE) {
				DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s", collection.getId());
				// Uses the injected executor, so injection must have happened before this is
				// called.
				_executor.execute(new Runnable() {
					@Override
					public void run() {
						collection.refreshEntitlements();
					}
				});
			} else {
				needsSynchronousEntitlementRefresh = true;
			}
		}
		return needsSynchronousEntitlementRefresh;
	}
}
