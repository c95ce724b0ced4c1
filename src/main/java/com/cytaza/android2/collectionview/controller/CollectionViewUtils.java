/*
 * Turns a LoadAt request into the model objects a collection view opens with. getLoadAtFromIntent
 * builds the LoadAt from intent extras. getCollectionElementFromLoadAt, getPublicationFromLoadAt
 * and getTopLevelCollectionElementFromLoadAt then resolve it, either by querying the database
 * under an entity's DATABASE_LOCK or, for sideloading, by scanning directories and building
 * collection, article and publication entities through the injected EntityFactory. Dagger sets the
 * instance fields through the inject adapter after construction and the static ArticleViewUtils
 * through static injection, so these methods need injection to have run first or they hit null
 * fields.
 */
package com.cytaza.android2.collectionview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.model.vo.PublicationDescriptor;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionViewUtils {
    @Inject
    EntityFactory _entityFactory;

    @Inject
    SettingsService _settingsService;

    /**
     * Static, so every instance shares it; static injection fills it rather than injectMembers.
     * getSideloadedArticlesFromFile reads it to classify directories.
     */
    @Inject
    static ArticleViewUtils _articleViewUtils;

    @Inject public CollectionViewUtils() {}

    /**
     * Chooses the load mode in priority order: a 'sideload_dir' extra wins over a serialized
     * 'load_at' extra, and with neither, or with no extras at all, it falls back to top-level
     * content. It never returns null, because a 'load_at' key holding null also ends in the
     * fallback.
     */
    public LoadAt getLoadAtFromIntent(final Intent intent) {
        LoadAt loadAt = null;

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Check for the 'sideload_dir' extra. If it exists then we want to
            // sideload the article specified in that extra.
            final Object sideloadDirObject = extras.get("sideload_dir");
            if (sideloadDirObject != null) {

                final ArrayList<String> sideloadDirs = new ArrayList<String>();
                // The extra is cast to String, so any other value type throws ClassCastException
                // here. The single path is wrapped in a list because LoadAt carries sideload
                // directories as a list.
                sideloadDirs.add((String) sideloadDirObject);

                // Create a new LoadAt object that indicates that the collection
                // object will be built from the intent extras.
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, sideloadDirs);
            }
            else if (extras.containsKey("load_at")) {
                loadAt = (LoadAt)extras.getSerializable("load_at");
            }
        }

        if (loadAt == null) {
            // -1 is the 'no element id' value that getCollectionElementFromLoadAt checks before
            // querying the database.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
        }

        return loadAt;
    }

    /**
     * Resolves the element to open by load type. Element-id and find-element types query by id,
     * get-entity and local-cache types wrap a new empty sideloaded collection, sideloading builds
     * a collection of articles found on disk, and top-level content uses the stored id or the
     * current publication's top-level content. Failures are logged rather than thrown, and the
     * method then returns null.
     */
    public CollectionElement getCollectionElementFromLoadAt(final LoadAt loadAt) {
        CollectionElement collectionElement = null;

        final LoadAt.Type loadType = loadAt.getType();

        if (loadType != LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            // For element-id and find-element types, an id of -1 skips the query and drops through
            // to the final 'invalid LoadAt parameters' branch, returning null.
            final int collectionElementId = loadAt.getCollectionElementId();
            final ArrayList<String> sideloadDirs = loadAt.getSideloadDirs();

            // Check for a valid ElementId. If we have one then load that specific element.
            if ((loadType == LoadAt.Type.LOAD_VIA_ELEMENT_ID || loadType == LoadAt.Type.LOAD_VIA_FIND_ELEMENT) && collectionElementId != -1) {

                try {
                    // The DAO query runs under CollectionElement.DATABASE_LOCK, the same lock the
                    // other collection-element reads in this class take.
                    synchronized (CollectionElement.DATABASE_LOCK) {
                        collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
                    }
                    // A null result for the id is logged separately from an SQLException; both
                    // leave the method returning null.
                    if (collectionElement == null) {
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get collectionElement %d", collectionElementId);
                    }
                }
                catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Invalid CollectionElementId requested: %s", collectionElementId);
                }
            }
            else if (loadType == LoadAt.Type.LOAD_VIA_GET_ENTITY ||
                    loadType == LoadAt.Type.LOAD_VIA_LOCAL_CACHE) {

                // Builds a collection descriptor keyed by a random UUID, so each call asks the
                // factory for a collection under a new id. The same UUID also serves as its href
                // and name.
                final CollectionDescriptor collectionDescriptor = new CollectionDescriptor();

                collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                collectionDescriptor.entityId = UUID.randomUUID().toString();
                collectionDescriptor.selfHref = collectionDescriptor.entityId;
                collectionDescriptor.name = collectionDescriptor.entityId;
                collectionDescriptor.isSideloaded = true;
                final Collection collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
                final List<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();
                // An empty sideloaded element list is set before wrapping, so this collection
                // starts with no articles.
                collection.setSideloadedCollectionElements(sideloadedCollectionElements);

                // Create a new top level collection element around the empty collection
                collectionElement = _entityFactory.createCollectionElementForSideloading(
                        null, collection, 0, 0);

            }
            //If LoadAt type indicates sideloading use it
            else if (loadType == LoadAt.Type.LOAD_VIA_SIDELOADING &&
                    sideloadDirs != null) {
                // Reads the same list as sideloadDirs and passes it as an Object, so the helper
                // takes its ArrayList branch and scans each directory.
                final ArrayList<String> sideloadDirObject = loadAt.getSideloadDirs();
                final List<SideloadedArticle> articles = getSideloadingArticlesFromExtras(sideloadDirObject);
                // Entities are built only from a non-empty scan. If no directory held a recognized
                // article, nothing is created and null is returned after the log.
                if (articles != null && !articles.isEmpty()) {
                    final CollectionDescriptor collectionDescriptor = new CollectionDescriptor();

                    collectionDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                    collectionDescriptor.entityId = UUID.randomUUID().toString();
                    collectionDescriptor.selfHref = collectionDescriptor.entityId;
                    collectionDescriptor.name = collectionDescriptor.entityId;
                    collectionDescriptor.isSideloaded = true;

                    // Builds a publication whose self and latestVersion links both point at the
                    // configured publication href, whose name, publication id and entity id come
                    // from the project id, and whose only top-level content is the collection
                    // descriptor above.
                    final PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();

                    shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
                    final LinkDescriptor selfLinkDescriptor = new LinkDescriptor();
                    selfLinkDescriptor.name = "self";
                    selfLinkDescriptor.href = _settingsService.getPublicationHref();

                    final LinkDescriptor latestVersionLinkDescriptor = new LinkDescriptor();
                    latestVersionLinkDescriptor.name = "latestVersion";
                    latestVersionLinkDescriptor.href = _settingsService.getPublicationHref();

                    shellPublicationDescriptor.links.put(selfLinkDescriptor.name, selfLinkDescriptor);
                    shellPublicationDescriptor.links.put(latestVersionLinkDescriptor.name, latestVersionLinkDescriptor);
                    shellPublicationDescriptor.isShell = false;
                    shellPublicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
                    shellPublicationDescriptor.topLevelContent.put("topLevelContent", collectionDescriptor);
                    shellPublicationDescriptor.name = _settingsService.getProjectId();
                    shellPublicationDescriptor.publicationId = _settingsService.getProjectId();
                    // For example, a project id of abc gives the entity id urn:abc, which is also
                    // the key of the unversioned reference created below.
                    shellPublicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
                    shellPublicationDescriptor.selfHref = _settingsService.getPublicationHref();

                    final Publication publication = _entityFactory.getOrCreatePublication(shellPublicationDescriptor);
                    UnversionedReference<Publication> publicationRef = _entityFactory.getOrCreateUnversionedReference(
                            shellPublicationDescriptor.entityId, publication);
                    // Replaces the application-wide publication, so later reads of
                    // MainApplication.getPublication() see this sideloaded publication.
                    MainApplication.setPublication(publicationRef);

                    final Collection collection = _entityFactory.getOrCreateFilteredCollection(collectionDescriptor);
                    final List<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();

                    // Get the collection element for the main articles to go inside
                    for (int index = 0; index < articles.size(); ++index) {
                        // Each article gets a fresh UUID entity id and its own directory as root.
                        // Its index follows the URI order produced by the sort in
                        // getSideloadingArticlesFromExtras.
                        final SideloadedArticle article = articles.get(index);
                        final ArticleDescriptor articleDescriptor = new ArticleDescriptor();
                        // article.uri came from Uri.fromFile, so getPath() gives back the
                        // directory path on disk.
                        articleDescriptor.root = new File(article.uri.getPath());
                        articleDescriptor.entityId = UUID.randomUUID().toString();
                        articleDescriptor.selfHref = articleDescriptor.entityId;
                        articleDescriptor.isLegacyFolioFormat = article.isLegacyFolioFormat;
                        articleDescriptor.isSideloaded = true;
                        articleDescriptor.links = new HashMap<String, LinkDescriptor>();

                        final LinkDescriptor folioDescriptor = new LinkDescriptor();
                        // Link hrefs are file names relative to the article root: manifest.xml for
                        // the articleFolio link and Article.xml for contentUrl.
                        folioDescriptor.href = "manifest.xml";
                        articleDescriptor.links.put("articleFolio", folioDescriptor);

                        final LinkDescriptor contentUrlDescriptor = new LinkDescriptor();
                        contentUrlDescriptor.href = "Article.xml";
                        articleDescriptor.links.put("contentUrl", contentUrlDescriptor);

                        final Article articleObject = _entityFactory.getOrCreateArticle(articleDescriptor);

                        // Each element joins the collection to one article, passing 0 and the loop
                        // index. Three articles therefore yield indexes 0, 1 and 2 in sorted URI
                        // order.
                        sideloadedCollectionElements.add(_entityFactory.createCollectionElementForSideloading(
                                collection, articleObject, 0, index));
                    }
                    // The list is attached only after the loop, once every element exists.
                    collection.setSideloadedCollectionElements(sideloadedCollectionElements);

                    // The returned element wraps the whole collection with null as its first
                    // argument, where the per-article elements pass the collection.
                    collectionElement = _entityFactory.createCollectionElementForSideloading(
                            null, collection, 0, 0);
                }
                else {
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get article list from the activity extras or from the model.");
                }
            }
            else {
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "CollectionFragment.getCollectionElementIntent: invalid LoadAt parameters");
            }
        }
        else {
            // Top-level content first tries a previously stored element id before falling back.
            if (loadAt.getCollectionElementId() != -1) {
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        collectionElement = CollectionElement.getDao().queryForId(loadAt.getCollectionElementId());
                        DpsLog.d(DpsLogCategory.DATABASE, "topLevelContent loatAt.getElementId() == (%s) id(%s) ",
                                loadAt.getCollectionElementId(), collectionElement != null ? collectionElement.getId() : null);
                    }
                    catch (final SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Invalid CollectionElementId requested: %s", loadAt.getCollectionElementId());
                    }
                }
            }
            // When no id was stored or the lookup found nothing, the current publication's
            // top-level content is used and its id is written back into loadAt. A later call with
            // the same LoadAt then takes the database path directly.
            if (collectionElement == null) {
                collectionElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
                if (collectionElement != null) {
                    loadAt.setCollectionElementId(collectionElement.getId());
                }
            }
        }
        return collectionElement;
    }

    /**
     * Looks up the publication by the LoadAt's publication id and wraps it in an unversioned
     * reference keyed by its entity id. It returns null when the id is null, when no row matches,
     * or when the query throws an SQLException, which is swallowed without logging.
     */
    public UnversionedReference<Publication> getPublicationFromLoadAt(final LoadAt loadAt) {
        UnversionedReference<Publication> publication = null;

        final String publicationId = loadAt.getPublicationId();
        if (publicationId != null) {
            Publication dbPublication = null;
            synchronized (Publication.DATABASE_LOCK) {
                try {
                    dbPublication = Publication.getDao().queryForId(publicationId);
                }
                catch (SQLException e) {
                    dbPublication = null;
                }
            }
            if (dbPublication != null) {
                publication = _entityFactory.getOrCreateUnversionedReference(dbPublication.getEntityId(), dbPublication);
            }
        }

        return publication;
    }

    /**
     * Returns the element stored under the LoadAt's top-level id. It returns null when that id is
     * null, when no row matches, or when the query throws.
     */
    public CollectionElement getTopLevelCollectionElementFromLoadAt(final LoadAt loadAt) {
        CollectionElement topLevelCollectionElement = null;
        //Try and use topLevelCollectionElementId if it exists.
        final Integer topLevelCollectionElementId = loadAt.getTopLevelCollectionElementId();
        if (topLevelCollectionElementId != null) {
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    topLevelCollectionElement = CollectionElement.getDao().queryForId(topLevelCollectionElementId);

                } catch (SQLException e) {
                    topLevelCollectionElement = null;
                }
            }
        }
        return topLevelCollectionElement;
    }


    /**
     * Accepts either an ArrayList of path-like objects or a single object, turns each into a File
     * via toString(), and collects the articles found there. It returns null only for a null
     * argument; otherwise it returns a list, possibly empty, sorted by Uri.compareTo, so /x/a
     * comes before /x/b whatever order the directory listing gave.
     */
    private List<SideloadedArticle> getSideloadingArticlesFromExtras(final Object dirObject) {
        List<SideloadedArticle> articles = null;
        if (dirObject == null) {
            DpsLog.e(DpsLogCategory.ARTICLE_CONTROLLER, "Sideload directory was null");
        }
        else {
            articles = new ArrayList<SideloadedArticle>();
            if (dirObject instanceof ArrayList) {
                for (final Object obj : (ArrayList<?>) dirObject) {
                    final File path = new File(obj.toString());
                    articles.addAll(getSideloadedArticlesFromFile(path));
                }
            }
            else {
                final File path = new File(dirObject.toString());
                articles.addAll(getSideloadedArticlesFromFile(path));
            }
            Collections.sort(articles);
        }

        return articles;
    }

    private List<SideloadedArticle> getSideloadedArticlesFromFile(final File path) {
        final List<SideloadedArticle> directories = new ArrayList<CollectionViewUtils.SideloadedArticle>();
        // The classification decides the result. A single folio or Jupiter article directory
        // yields one entry, an article collection yields one entry per recognized child, and any
        // other type yields an empty list.
        final ArticleViewUtils.DirectoryType type = _articleViewUtils.getSideloadedDirectoryType(path);
        switch (type) {
            // If the directory is not for a collection of jupiter
            // articles then just add the single directory to the list
            case FOLIO_ARTICLE:
            case JUPITER_ARTICLE:
                final Uri folioUri = Uri.fromFile(path);
                // The boolean marks the legacy folio format and is true only for FOLIO_ARTICLE.
                directories.add(new SideloadedArticle(folioUri, type == ArticleViewUtils.DirectoryType.FOLIO_ARTICLE));
                break;

            case ARTICLE_COLLECTION:
                // For article collections add each article directory
                // to the list
                final File[] articleDirs = path.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read, which
                // leaves the list empty.
                if (articleDirs != null) {
                    for (final File dir : articleDirs) {
                        // Only direct children are classified. A nested collection or an
                        // unrecognized child is skipped rather than descended into.
                        switch (_articleViewUtils.getSideloadedDirectoryType(dir)) {
                            case FOLIO_ARTICLE:
                                directories.add(new SideloadedArticle(Uri.fromFile(dir), true));
                                break;
                            case JUPITER_ARTICLE:
                                directories.add(new SideloadedArticle(Uri.fromFile(dir), false));
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return directories;
    }

    /**
     * Holds one found article directory and its format. compareTo orders by URI so
     * Collections.sort can order the scan results.
     */
    private final class SideloadedArticle implements Comparable<SideloadedArticle> {
        public final Uri uri;
        public final boolean isLegacyFolioFormat;

        public SideloadedArticle(final Uri uri, final boolean isLegacyFolioFormat) {
            this.uri = uri;
            this.isLegacyFolioFormat = isLegacyFolioFormat;
        }

        @Override
        public int compareTo(SideloadedArticle another) {
            return this.uri.compareTo(another.uri);
        }
    }

}
