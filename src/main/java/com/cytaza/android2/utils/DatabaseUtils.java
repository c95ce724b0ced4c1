/*
 * Runs the app's database queries and batch writes over articles, collections, banners, shared
 * resources and their join rows. Each query in this class runs while holding the static
 * DATABASE_LOCK of the model it reads, and an SQLException is logged rather than thrown, so
 * callers see null, or an empty list where results are gathered into a new list. The
 * filtered-collection lists first query FilteredCollectionData rows, then resolve each row's
 * collection id through getFilteredCollection after that lock is released. Batch writes persist
 * every element inside one callBatchTasks call.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.FilteredCollectionData;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DatabaseUtils {

    @Inject
    public DatabaseUtils() {
    }

    public Article getLatestArticleByName(String articleName) {
        List<Article> articles = null;

        try {
            synchronized(Article.DATABASE_LOCK) {
                // Newest published first
                articles = Article.getDao().queryBuilder().orderBy("published", false).where().eq("name", articleName).query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get articles");
        }

        // Only the first row of the descending order is kept; no match and a failed query both
        // give null.
        return articles != null && !articles.isEmpty() ? articles.get(0) : null;
    }

    public Collection getLatestCollectionByName(String collectionName) {
        List<Collection> collections = null;

        try {
            synchronized(Collection.DATABASE_LOCK) {
                // Newest published first
                collections = Collection.getDao().queryBuilder().orderBy("published", false).where().eq("name", collectionName).query();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get collections");
        }

        // Same rule as for articles: the first row, or null.
        return collections != null && !collections.isEmpty() ? collections.get(0) : null;
    }

    /**
     * collectionId must not be null, since startsWith runs on it before any lookup; an unknown id
     * or a failed query returns null.
     */
    public Collection getCollection(String collectionId) {
        Collection collection = null;

        try {
            // Ids with this prefix are resolved through their base collection instead of being
            // looked up directly as a primary key.
            if (collectionId.startsWith("FilteredCollection")) {
                collection = getFilteredCollection(collectionId);
            } else {
                synchronized(Collection.DATABASE_LOCK) {
                    // Primary-key lookup; no row with this id yields null.
                    collection = Collection.getDao().queryForId(collectionId);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get Collection");
        }

        return collection;
    }

    /**
     * Looks up the base collection whose id is derived from collectionId, then asks it for the
     * matching filtered collection; returns null when the base is missing or the lookup fails.
     */
    public FilteredCollection getFilteredCollection(String collectionId) {
        FilteredCollection filteredCollection = null;

        try {
            Collection baseCollection;

            synchronized(Collection.DATABASE_LOCK) {
                baseCollection = Collection.getDao().queryForId(FilteredCollection.getCollectionIdFromFilteredCollectionId(collectionId));
            }

            if (baseCollection != null) {
                // Called after the Collection lock is released, so only the primary-key lookup
                // runs under it.
                filteredCollection = baseCollection.getOrCreateFilteredCollection(collectionId);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get FilteredCollection");
        }

        return filteredCollection;
    }

    /**
     * Returns references whose currentVersion starts with FilteredCollection:::: and does not end
     * with ::::NO_HASH, or null if the query fails.
     */
    public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
        List<UnversionedReference> referenceList = null;

        synchronized(UnversionedReference.DATABASE_LOCK) {
            try {
                // In LIKE, % matches any run of characters, so FilteredCollection::::x::::NO_HASH
                // is excluded while FilteredCollection::::x::::ab12 is kept.
                referenceList = UnversionedReference.getDao()
                        .queryBuilder()
                        .where()
                        .like("currentVersion", "FilteredCollection::::%")
                        .and()
                        .not()
                        .like("currentVersion", "%::::NO_HASH")
                        .query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get UnversionedReference");
            }
        }

        return referenceList;
    }

    /**
     * Returns filtered collections whose stored pinState differs from state.mask, ordered by the
     * fieldOrder column; the list is empty, never null, when the query fails or nothing matches.
     */
    public List<FilteredCollection> getCollectionsWithoutPinState(FilteredCollection.PinState state, String fieldOrder, boolean ascending) {
        List<FilteredCollection> collections = new ArrayList<FilteredCollection>();
        List<FilteredCollectionData> filteredCollectionDataList = null;

        synchronized(FilteredCollectionData.DATABASE_LOCK) {
            try {
                // ne compares the whole stored value with the mask, not single bits, so a row
                // holding this mask plus other bits is still returned.
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().ne("pinState", state.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getCollectionsWithoutPinState failed");
            }
        }

        // Each id is resolved after the FilteredCollectionData lock is released, so
        // getFilteredCollection takes the Collection lock without this method holding both at
        // once.
        if (filteredCollectionDataList != null) {
            for (FilteredCollectionData data : filteredCollectionDataList) {
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());

                // A row whose collection cannot be resolved is logged and skipped, so the result
                // can be shorter than the query result.
                if (filteredCollection != null) {
                    collections.add(filteredCollection);
                } else {
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }

        return collections;
    }

    /**
     * Returns filtered collections whose downloadFlags is anything other than the NOTHING mask,
     * resolved and skipped the same way as in getCollectionsWithoutPinState; empty on failure.
     */
    public List<FilteredCollection> getPurgeableCollections(String fieldOrder, boolean ascending) {
        List<FilteredCollection> collections = new ArrayList<FilteredCollection>();
        List<FilteredCollectionData> filteredCollectionDataList = null;

        synchronized(FilteredCollectionData.DATABASE_LOCK) {
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder().orderBy(fieldOrder, ascending).where()
                        .ne("downloadFlags", FilteredCollection.DownloadPart.NOTHING.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableCollections failed");
            }
        }

        if (filteredCollectionDataList != null) {
            for (FilteredCollectionData data : filteredCollectionDataList) {
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());

                if (filteredCollection != null) {
                    collections.add(filteredCollection);
                } else {
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }

        return collections;
    }

    /**
     * Articles with any downloadFlags value other than NOTHING, in fieldOrder order; unlike the
     * collection variant, a failed query returns null rather than an empty list.
     */
    public List<Article> getPurgeableArticles(String fieldOrder, boolean ascending) {
        List<Article> articles = null;

        synchronized(Article.DATABASE_LOCK) {
            try {
                articles = Article.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().ne("downloadFlags", Article.DownloadPart.NOTHING.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableArticles failed");
            }
        }

        return articles;
    }

    /**
     * Same query as for articles, over shared resources; null on failure.
     */
    public List<SharedResource> getPurgeableSharedResources(String fieldOrder, boolean ascending) {
        List<SharedResource> sharedResources = null;

        synchronized(SharedResource.DATABASE_LOCK) {
            try {
                sharedResources = SharedResource.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().ne("downloadFlags", SharedResource.DownloadPart.NOTHING.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeableSharedResources failed");
            }
        }

        return sharedResources;
    }

    /**
     * Matches only rows whose downloadFlags equals the PURGE_IN_PROGRESS mask exactly; a row with
     * that mask combined with other bits is not returned. Resolution and skipping work as in
     * getCollectionsWithoutPinState.
     */
    public List<FilteredCollection> getPurgeInProgressCollections(String fieldOrder, boolean ascending) {
        List<FilteredCollection> collections = new ArrayList<FilteredCollection>();
        List<FilteredCollectionData> filteredCollectionDataList = null;

        synchronized(FilteredCollectionData.DATABASE_LOCK) {
            try {
                filteredCollectionDataList = FilteredCollectionData.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().eq("downloadFlags", FilteredCollection.DownloadPart.PURGE_IN_PROGRESS.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressCollections failed");
            }
        }

        if (filteredCollectionDataList != null) {
            for (FilteredCollectionData data : filteredCollectionDataList) {
                FilteredCollection filteredCollection = getFilteredCollection(data.getCollectionId());

                if (filteredCollection != null) {
                    collections.add(filteredCollection);
                } else {
                    DpsLog.w(DpsLogCategory.PINNING, "Failed to query FilteredCollection even when FilteredCollectionData %s exists", data.getCollectionId());
                }
            }
        }

        return collections;
    }

    /**
     * Exact match on the PURGE_IN_PROGRESS mask as for collections, but returns null, not an empty
     * list, when the query fails.
     */
    public List<Article> getPurgeInProgressArticles(String fieldOrder, boolean ascending) {
        List<Article> articles = null;

        synchronized(Article.DATABASE_LOCK) {
            try {
                articles = Article.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().eq("downloadFlags", Article.DownloadPart.PURGE_IN_PROGRESS.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressArticles failed");
            }
        }

        return articles;
    }

    /**
     * Shared-resource form of the same exact-mask query; null on failure.
     */
    public List<SharedResource> getPurgeInProgressSharedResources(String fieldOrder, boolean ascending) {
        List<SharedResource> sharedResources = null;

        synchronized(SharedResource.DATABASE_LOCK) {
            try {
                sharedResources = SharedResource.getDao().queryBuilder().orderBy(fieldOrder, ascending).where().eq("downloadFlags", SharedResource.DownloadPart.PURGE_IN_PROGRESS.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getPurgeInProgressSharedResources failed");
            }
        }

        return sharedResources;
    }

    /**
     * Returns join rows whose contentElementId equals the element's key, or null if the query
     * fails.
     */
    public List<CollectionElement> getCollectionElementsWithContentElement(ContentElement contentElement) {
        List<CollectionElement> collectionElements = null;

        synchronized(CollectionElement.DATABASE_LOCK) {
            try {
                String queryString;

                // Collections are referenced by entity id, other elements by id
                if (contentElement instanceof Collection) {
                    queryString = contentElement.getEntityId();
                } else {
                    queryString = contentElement.getId();
                }

                collectionElements = CollectionElement.getDao().queryBuilder().where().eq("contentElementId", queryString).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get collection elements");
            }
        }

        return collectionElements;
    }

    /**
     * Returns other downloaded versions of an entity: same entityId, a different id, and
     * downloadFlags other than NOTHING. Example: with ids a1, a2 and a3 sharing one entity and a1
     * excluded, a2 and a3 are returned if their flags are not NOTHING. Null on failure.
     */
    public List<Article> getOtherVersionArticles(String entityId, String articleIdExcluded) {
        List<Article> articles = null;

        synchronized(Article.DATABASE_LOCK) {
            try {
                articles = Article.getDao().queryBuilder().where().eq("entityId", entityId).and().ne("id", articleIdExcluded).and().ne("downloadFlags", Article.DownloadPart.NOTHING.mask).query();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "getOtherVersionArticles failed");
            }
        }

        return articles;
    }

    /**
     * Writes every element in one batch call under the CollectionElement lock; a null or empty
     * list returns at once without taking the lock, and any exception from the batch is logged,
     * not thrown.
     */
    public void persistCollectionElementsInBatch(final LinkedList<CollectionElement> list) {
        if (list != null && !list.isEmpty()) {
            synchronized(CollectionElement.DATABASE_LOCK) {
                try {
                    CollectionElement.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            // descendingIterator walks from the tail, so the element added last is
                            // persisted first.
                            for (Iterator<CollectionElement> iterator = list.descendingIterator(); iterator.hasNext();) {
                                CollectionElement e = iterator.next();
                                e.persist();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionElementsInBatch failed");
                }
            }
        }
    }

    /**
     * Unpersists every element in one batch call; null or empty lists are ignored, and failures
     * are logged.
     */
    public void unPersistCollectionElementsInBatch(final List<CollectionElement> list) {
        if (list != null && !list.isEmpty()) {
            synchronized(CollectionElement.DATABASE_LOCK) {
                try {
                    CollectionElement.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            // Unlike the persist batches, this walks the list from head to tail.
                            for (CollectionElement e : list) {
                                e.unpersist();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionElementsInBatch failed");
                }
            }
        }
    }

    /**
     * Articles are persisted last to first in one batch, and failures are only logged. Like the
     * collections' batch, it takes the lock of the tiles it persists before it holds the connection.
     */
    public void persistArticlesInBatch(final LinkedList<Article> list) {
        if (list != null && !list.isEmpty()) {
            // Both locks are held in this order, Article then Tile, for the whole batch.
            synchronized(Article.DATABASE_LOCK) { synchronized(Tile.DATABASE_LOCK) {
                try {
                    Article.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            // Tail first, as in the other persist batches.
                            for (Iterator<Article> iterator = list.descendingIterator(); iterator.hasNext();) {
                                Article e = iterator.next();
                                e.persist();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistArticlesInBatch failed");
                }
            } }
        }
    }

    /**
     * Collections are persisted last to first in one batch, and failures are only logged. The
     * batch holds the database connection and persists filtered collections too, so it takes their
     * lock first: a thread holding that lock would otherwise wait for the connection forever.
     */
    public void persistCollectionsInBatch(final LinkedList<Collection> list) {
        if (list != null && !list.isEmpty()) {
            // Locks are nested Collection then FilteredCollectionData; the queries in this class
            // hold FilteredCollectionData's lock only around their own query, never while taking
            // Collection's.
            synchronized(Collection.DATABASE_LOCK) { synchronized(FilteredCollectionData.DATABASE_LOCK) {
                try {
                    Collection.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            for (Iterator<Collection> iterator = list.descendingIterator(); iterator.hasNext();) {
                                Collection e = iterator.next();
                                e.persist();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistCollectionsInBatch failed");
                }
            } }
        }
    }

    /**
     * Banners are written last to first in one batch under the Banner lock; null or empty lists
     * are ignored, and failures are logged.
     */
    public void persistBannersInBatch(final LinkedList<Banner> list) {
        if (list != null && !list.isEmpty()) {
            synchronized(Banner.DATABASE_LOCK) {
                try {
                    Banner.getDao().callBatchTasks(new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            for (Iterator<Banner> iterator = list.descendingIterator(); iterator.hasNext();) {
                                Banner e = iterator.next();
                                e.persist();
                            }

                            return null;
                        }
                    });
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "persistBannersInBatch failed");
                }
            }
        }
    }

    /**
     * Splits mixed elements by type and persists articles, then collections, then banners, each as
     * its own batch under its own locks, so a failure in one batch is logged and the others still
     * run.
     */
    public void persistContentElementsInBatch(List<ContentElement> list) {
        if (list != null && !list.isEmpty()) {
            final LinkedList<Article> articleList = new LinkedList<Article>();
            final LinkedList<Collection> collectionList = new LinkedList<Collection>();
            final LinkedList<Banner> bannerList = new LinkedList<Banner>();

            // Within each type, input order is kept here, and each batch then persists it back to
            // front.
            for (ContentElement element : list) {
                if (element instanceof Article) {
                    articleList.add((Article) element);
                } else if (element instanceof Collection) {
                    collectionList.add((Collection) element);
                } else if (element instanceof Banner) {
                    bannerList.add((Banner) element);
                } else {
                    // Elements of any other type are logged and dropped, not persisted.
                    DpsLog.w(DpsLogCategory.DATABASE, "persistContentElementsInBatch unrecognized ContentElement type");
                }
            }

            // An empty sublist makes its batch method return at once, so no lock is taken for a
            // type that is absent.
            persistArticlesInBatch(articleList);
            persistCollectionsInBatch(collectionList);
            persistBannersInBatch(bannerList);
        }
    }
}
