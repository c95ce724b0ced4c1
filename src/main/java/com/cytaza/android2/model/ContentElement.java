package com.cytaza.android2.model;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.Entitlement;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.vo.ContentDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.PurchaseOperation;
import com.cytaza.android2.operation.RefreshEntitlementsOperation;
import com.cytaza.android2.operation.RefreshOffersOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A representation of a type of data that can appear repeatedly throughout the application.
 * <p/>
 * There may be multiple individual instances of a content type.  For example, there are many
 * {@link Article}s, all of which are content type "Article".
 */
public class ContentElement<T extends ContentElement> extends Entity<T> {

    /**
     * Looks up a content element by id and type name, checking the model cache before the
     * database. Recognized types are "Banner", "Article", "Collection" and "FilteredCollection".
     * Any other type, or an id found in neither place, returns null.
     */
    public static ContentElement<?> queryById(final String entityId, final String type) throws SQLException {

        // A cache hit returns that instance without touching the database. A miss falls through to
        // the database queries below.
        final ContentElement<?> cacheElement = queryByIdFromCache(entityId, type);
        if (cacheElement != null) {
            // only use the cache if we actually found an entity.
            return cacheElement;
        }

        ContentElement<?> element = null;

        // A null type throws NullPointerException here, as with any switch on a String.
        switch (type) {
            case "Banner":
                // Each query holds the lock of the concrete class whose DAO it uses, so it cannot
                // interleave with other database work guarded by that same lock.
                synchronized (Banner.DATABASE_LOCK) {
                    element = Banner.getDao().queryForId(entityId);
                }
                break;
            case "Article":
                synchronized (Article.DATABASE_LOCK) {
                    element = Article.getDao().queryForId(entityId);
                }
                break;
            case "Collection":
                synchronized (Collection.DATABASE_LOCK) {
                    element = Collection.getDao().queryForId(entityId);
                }
                break;
            case "FilteredCollection":
                // A FilteredCollection is not loaded from its own table. It is resolved through
                // its parent Collection, whose id is derived from the filtered id, and if the
                // parent is not found the result stays null.
                final Entity collection = Entity.queryForId(Collection.getCollectionIdFromFilteredCollectionId(entityId),"Collection");
                if (collection != null) {
                    element = ((Collection)collection).getOrCreateFilteredCollection(entityId);
                }
                break;
        }
        return element;
    }

    //=========================================================
    // Static class members
    //=========================================================

    @Inject
    static ModelObjectCache _modelObjectCache;

    //=========================================================
    // Private instance variables
    //=========================================================

    /** The Entitlement Service, accessible in all ContentElements. */
    @Inject EntitlementService _entitlementService;

    /** The title of the content. */
    @DatabaseField(columnName = "title")
    private String _title = null;

    /** The short title of the content. */
    @DatabaseField(columnName = "shortTitle")
    private String _shortTitle = null;

    /** The summary of the content, intended for reading in the app. */
    @DatabaseField(columnName = "abstract", dataType = DataType.LONG_STRING)
    private String _abstract = null;

    /** A shortened version of the summary for the content. */
    @DatabaseField(columnName = "shortAbstract")
    private String _shortAbstract = null;

    /** The category that the content belongs to. */
    @DatabaseField(columnName = "category")
    private String _category = null;

    /** The name of the author of the content. */
    @DatabaseField(columnName = "author")
    private String _author = null;

    /** The name of the advertiser of the content. */
    @DatabaseField(columnName = "advertiser")
    private String _advertiser = null;

    /** Flag indicating whether or not the content is an advertisement. */
    @DatabaseField(columnName = "isAd")
    private boolean _isAd = false;

    /** The URL of the content's thumbnail image that may be dynamically sized. */
    @DatabaseField(columnName = "thumbnailHref", dataType = DataType.SERIALIZABLE)
    private DynamicSizedImageHref _thumbnailHref = null;

    /** The URL to share the content with friends and associates. */
    @DatabaseField(columnName = "socialSharingUrl")
    private String _socialSharingUrl = null;

    /** The set of IDs that define the product.  This set is comma separated. */
    @DatabaseField(columnName = "productIds")
    private String _productIds = null;

    /** If an upgrade is needed, this tells us if one is pending. */
    @DatabaseField(columnName = "isUpgradePending")
    private boolean _isUpgradePending = false;

    /** The content's importance. */
    @DatabaseField(columnName = "importance")
    private String _importance = null;

    // --- Temporary Fields ---

    /**
     * The locks. These are to enforce one active transaction per functional task on the
     * given ContentElement, for example in refreshing entitlements.
     */
    private final Object _refreshEntitlementsLock = new Object();
    /**
     * Each operation type has its own lock, so a purchase and a refresh can be requested at the
     * same time. A lock only keeps two calls of the same method from both creating an operation.
     */
    private final Object _refreshOffersLock = new Object();
    private final Object _purchaseLock = new Object();

    /** The department of this content element*/
    @DatabaseField(columnName = "department")
    private String _department;

    /** The URL for information on the persons who authored the content. */
    @DatabaseField(columnName = "authorUrl")
    private String _authorUrl;

    //=========================================================
    // Constructor(s)
    //=========================================================

    /**
     * Used by ORM Lite and by injection.
     *
     */
    ContentElement() {
        // Fields stay at their defaults here; ORMLite fills the annotated columns and the inject
        // adapter sets _entitlementService after construction.
        super();
    }

    /**
     * Instantiates a new ContentElement from a content descriptor.
     *
     * @param descriptor The ContentDescriptor object containing the fields to set within the ContentElement.
     */
    protected ContentElement(final ContentDescriptor descriptor) {
        super(descriptor);

        // Descriptor values are copied as given, so a null in the descriptor leaves the field
        // null.
        _title = descriptor.title;
        _shortTitle = descriptor.shortTitle;
        _abstract = descriptor.longAbstract;
        _shortAbstract = descriptor.shortAbstract;
        _category = descriptor.category;
        _department = descriptor.department;
        _author = descriptor.author;
        _authorUrl = descriptor.authorUrl;
        // descriptor.isAd is a boxed Boolean (updateWith null-checks it), while the field is a
        // primitive boolean.
        _isAd = PrimitiveUtils.safeAssign(descriptor.isAd);
        // Product ids are kept as one comma-joined column, e.g. ["p1","p2"] is stored as "p1,p2".
        // getProductIds splits that string back on every comma, so an id must not itself contain a
        // comma.
        _productIds = descriptor.productIds != null ? Joiner.on(',').join(descriptor.productIds) : null;
        _importance = descriptor.importance;
        _advertiser = descriptor.advertiser;

        // Only the "thumbnail" and "socialShare" links are read. Other links are ignored, and a
        // missing one leaves its field null.
        if (descriptor.links != null) {
            final Map<String, LinkDescriptor> links = descriptor.links;

            if (links.containsKey("thumbnail")) {
                _thumbnailHref = new DynamicSizedImageHref(links.get("thumbnail"));
            }

            if (links.containsKey("socialShare")) {
                _socialSharingUrl = links.get("socialShare").href;
            }
        }
    }

    //=========================================================
    // Public instance methods
    //=========================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PropertyChange<T>> updateWith(final ModificationKey callbackKey, final Object sender, final EntityDescriptor descriptor, final boolean suppressSignal) {

        // Callers must pass a ContentDescriptor; any other descriptor type, including null, is
        // rejected before the lock is taken.
        if (!(descriptor instanceof ContentDescriptor)) {
            throw new IllegalArgumentException("You must provide a ContentDescriptor to update a ContentElement");
        }

        final ContentDescriptor contentDescriptor = (ContentDescriptor) descriptor;
        // The write lock is taken before the base update, so the Entity fields and the fields
        // below change together while it is held.
        _writeLock.lock();

        // The super call's change signal is suppressed; the combined changes are dispatched below.
        final List<PropertyChange<T>> changes = super.updateWith(callbackKey, sender, descriptor, true);

        try {

            // Every field below follows the same rule: a null descriptor value means "leave
            // unchanged", so an update never clears a field. Only a differing value records a
            // PropertyChange, with the old value read before assignment.
            if (contentDescriptor.title != null && !contentDescriptor.title.equals(_title)) {
                changes.add(new PropertyChange(this, "title", _title, contentDescriptor.title, null));
                _title = contentDescriptor.title;
            }

            if (contentDescriptor.shortTitle != null && !contentDescriptor.shortTitle.equals(_shortTitle)) {
                changes.add(new PropertyChange(this, "shortTitle", _shortTitle, contentDescriptor.shortTitle, null));
                _shortTitle = contentDescriptor.shortTitle;
            }

            if (contentDescriptor.longAbstract != null && !contentDescriptor.longAbstract.equals(_abstract)) {
                changes.add(new PropertyChange(this, "abstract", _abstract, contentDescriptor.longAbstract, null));
                _abstract = contentDescriptor.longAbstract;
            }

            if (contentDescriptor.shortAbstract != null && !contentDescriptor.shortAbstract.equals(_shortAbstract)) {
                changes.add(new PropertyChange(this, "shortAbstract", _shortAbstract, contentDescriptor.shortAbstract, null));
                _shortAbstract = contentDescriptor.shortAbstract;
            }

            if (contentDescriptor.category != null && !contentDescriptor.category.equals(_category)) {
                changes.add(new PropertyChange(this, "category", _category, contentDescriptor.category, null));
                _category = contentDescriptor.category;
            }

            if (contentDescriptor.department != null && !contentDescriptor.department.equals(_department)) {
                changes.add(new PropertyChange(this, "department", _department, contentDescriptor.department, null));
                _department = contentDescriptor.department;
            }

            if (contentDescriptor.author != null && !contentDescriptor.author.equals(_author)) {
                changes.add(new PropertyChange(this, "author", _author, contentDescriptor.author, null));
                _author = contentDescriptor.author;
            }

            if (contentDescriptor.authorUrl != null && !contentDescriptor.authorUrl.equals(_authorUrl)) {
                changes.add(new PropertyChange(this, "authorUrl", _authorUrl, contentDescriptor.authorUrl, null));
                _authorUrl = contentDescriptor.authorUrl;
            }

            if (contentDescriptor.advertiser != null && !contentDescriptor.advertiser.equals(_advertiser)) {
                changes.add(new PropertyChange(this, "advertiser", _advertiser, contentDescriptor.advertiser, null));
                _advertiser = contentDescriptor.advertiser;
            }

            // Compares the primitive field with the unboxed descriptor value; the null check keeps
            // unboxing from failing.
            if (contentDescriptor.isAd != null && _isAd != contentDescriptor.isAd) {
                changes.add(new PropertyChange(this, "isAd", _isAd, contentDescriptor.isAd, null));
                _isAd = contentDescriptor.isAd;
            }

            if (contentDescriptor.productIds != null) {
                // Lists are compared in joined form, so order matters: ["a","b"] arriving when
                // "b,a" is stored counts as a change.
                final String joinedProducts = Joiner.on(',').join(contentDescriptor.productIds);

                if (!joinedProducts.equals(_productIds)) {
                    // The old value is reported as a List from getProductIds, matching the List
                    // given as the new value, rather than the stored joined string.
                    changes.add(new PropertyChange(this, "productIds", getProductIds(), contentDescriptor.productIds, null));
                    _productIds = joinedProducts;
                }
            }

            if (contentDescriptor.importance != null && !contentDescriptor.importance.equals(_importance)) {
                changes.add(new PropertyChange(this, "importance", _importance, contentDescriptor.importance, null));
                _importance = contentDescriptor.importance;
            }

            if (contentDescriptor.links != null) {
                final Map<String, LinkDescriptor> links = contentDescriptor.links;

                if (links.containsKey("thumbnail")) {
                    final DynamicSizedImageHref newThumbnailHref = new DynamicSizedImageHref(links.get("thumbnail"));
                    // Whether a thumbnail counts as changed depends on
                    // DynamicSizedImageHref.equals.
                    if (!newThumbnailHref.equals(_thumbnailHref)) {
                        changes.add(new PropertyChange(this, "thumbnailHref", _thumbnailHref, newThumbnailHref, null));
                        _thumbnailHref = newThumbnailHref;
                    }
                }

                if (links.containsKey("socialShare")) {
                    final String newSocialSharingUrl = links.get("socialShare").href;
                    if (!newSocialSharingUrl.equals(_socialSharingUrl)) {
                        changes.add(new PropertyChange(this, "socialSharingUrl", _socialSharingUrl, newSocialSharingUrl, null));
                        _socialSharingUrl = newSocialSharingUrl;
                    }
                }
            }

            // The persisted flag is cleared only when something changed, so an update with
            // identical values leaves it as it was.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }

        } finally {
            // The lock is released before dispatching, so listeners run without the write lock
            // held.
            _writeLock.unlock();

            if (!changes.isEmpty()) {
                // With suppressSignal set, the changes are only returned and dispatch is left to
                // the caller, as this method does with the base class.
                if (!suppressSignal) {
                    _changedSignal.dispatch(changes);
                }
            }
        }

        return changes;
    }

    /**
     * @return The title of the content.
     */
    public String getTitle() {
        _readLock.lock();
        try {
            return _title;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The short title of the content.
     */
    public String getShortTitle() {
        _readLock.lock();
        try {
            return _shortTitle;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The summary of the content, intended for reading in the app.
     */
    public String getAbstract() {
        _readLock.lock();
        try {
            return _abstract;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return A shortened version of the summary for the content.
     */
    public String getShortAbstract() {
        _readLock.lock();
        try {
            return _shortAbstract;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The category that the content belongs to.
     */
    public String getCategory() {
        _readLock.lock();
        try {
            return _category;
        } finally {
            _readLock.unlock();
        }
    }

    public String getDepartment() {
        _readLock.lock();
        try {
            return _department;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The name of the author of the content.
     */
    public String getAuthor() {
        _readLock.lock();
        try {
            return _author;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The name of the advertiser of the content.
     */
    public String getAdvertiser() { _readLock.lock(); try { return _advertiser; } finally { _readLock.unlock(); } }

    /**
     * @return true if the content is an advertisement, false otherwise.
     */
    public boolean isAd() {
        _readLock.lock();
        try {
            return _isAd;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The URL of the content's thumbnail image which may be dynamically sized.
     */
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        _readLock.lock();
        try {
            return _thumbnailHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return true if an upgrade is pending on this ContentElement, false otherwise.
     */
    public boolean isUpgradePending() {
        _readLock.lock();
        try {
            return _isUpgradePending;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The list of products associated with this element.
     */
    public List<String> getProductIds() {

        // Each call builds a new list, so callers may modify it without affecting this element. A
        // null column gives an empty list.
        _readLock.lock();
        try {

            if (_productIds != null) {
                return Lists.newArrayList(Splitter.on(',').split(_productIds));
            }

            return new ArrayList<>();
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The importance string for this ContentElement.
     */
    public String getImportance() {
        _readLock.lock();
        try {
            return _importance;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Determines whether this ContentElement's product is owned by the user.
     *
     * @return true if the product is owned by the user, false otherwise
     */
    public boolean isEntitled() {
        // Entitled only if an entitlement exists for these product ids and reports itself as an
        // entitlement. An existing entitlement that does not still makes hasEntitlement true.
        final Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds());
        return entitlement != null && entitlement.isEntitlement();
    }

    /**
     * Determines whether this ContentElement's product has an entitlement object.
     *
     * @return true if the entitlement exists.  False otherwise.
     */
    public boolean hasEntitlement() {
        final Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds());
        return entitlement != null;
    }

    /**
     * Requests a refresh of the current entitlement.  Returns a
     * {@link RefreshEntitlementsOperation} through which the status of the refresh
     * is reported.  If called more than once while a refresh is running,
     * the second and subsequent calls to this will return the same object until
     * the operation is complete.
     *
     * @return An instance of a RefreshEntitlementsOperation
     */
    public RefreshEntitlementsOperation refreshEntitlements() {
        synchronized(_refreshEntitlementsLock) {
            // Only a RefreshEntitlementsOperation already in the state-changing slot is reused. If
            // another kind of operation occupies it, a new refresh is still created and started.
            final Operation op = getCurrentStateChangingOperation();

            if (op instanceof RefreshEntitlementsOperation) {
                return ((RefreshEntitlementsOperation) op);
            }

            final Operation refreshEntitlements = _operationFactory.createRefreshEntitlementsOperation(this);

            try {
                // A DoubleStartException is only logged; the operation is returned either way.
                refreshEntitlements.start(_executor);

            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return ((RefreshEntitlementsOperation) refreshEntitlements);
        }
    }


    /**
     * Requests a refresh of all Offers for this ContentElement.  Returns a
     * {@link RefreshOffersOperation} through which the status of the refresh
     * is reported.  If called more than once, the second and subsequent calls
     * to this will return the same object until the operation is complete.
     *
     * @return An instance of a RefreshOffersOperation
     */
    public RefreshOffersOperation refreshOffers() {
        synchronized (_refreshOffersLock) {
            // Unlike refreshEntitlements, this searches all current operations, not only the
            // state-changing one, and reuses the first RefreshOffersOperation found.
            final Map<String, Operation<?>> operationMap = getCurrentOperations();
            for (final Operation<?> operation : operationMap.values()) {
                if (operation instanceof RefreshOffersOperation) {
                    return (RefreshOffersOperation) operation;
                }
            }

            final RefreshOffersOperation operation = _operationFactory.createRefreshOffersOperation(this);

            try {
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return operation;
        }
    }

    /**
     * Purchases the specified productId.  A {@link PurchaseOperation} is
     * returned and tasks can be chained to the result of this operation to
     * perform further work.
     *
     * @param productId   The identifier of the product to purchase
     * @param activity    The activity used to interact with the Purchase service
     * @return An instance of a PurchaseOperation
     */
    public PurchaseOperation purchase(final String productId, final DpsActivity activity) {

        synchronized(_purchaseLock) {
            // An ongoing purchase is returned as is, even when it was started for a different
            // productId or activity.
            final Operation op = getCurrentStateChangingOperation();

            if (op instanceof PurchaseOperation) {
                return ((PurchaseOperation)op);
            }

            final Operation purchaseOperation = _operationFactory.createPurchaseOperation(this, productId, activity);

            try {
                purchaseOperation.start(_executor);

            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return ((PurchaseOperation) purchaseOperation);
        }
    }

    //=========================================================
    // Protected instance methods
    //=========================================================

    // --- Entity Overrides ---

    /**
     * Provides the default implementation for jsonToDescriptor to fulfill
     * the contract for Entity.
     *
     * @param json      The JSON to extract an EntityDescriptor from.
     * @return          null
     * @throws EntityDeliveryServiceParserException
     */
    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException {
        // Always returns null; subclasses that parse JSON must override this.
        return null;
    }

    /**
     * Overrides Entity.getInternalDao to fulfill the contract.
     *
     * This is not implemented for ContentElement as it does not need a
     * Dao of its own.
     */
    @Override
    protected Dao<T, String> getInternalDao() throws SQLException {
        // Always null; database access goes through the concrete subclasses' DAOs, as in
        // queryById.
        return null;
    }

    @Override
    protected Object getDatabaseLock() {
        // Reaching this logs an error, and synchronizing on the returned null would throw
        // NullPointerException.
        DpsLog.e(DpsLogCategory.DATABASE, "Attempting to get a database lock from an Abstract class: ContentElement");

        return null;
    }

    //=========================================================
    // Private static methods
    //=========================================================

    private static ContentElement<?> queryByIdFromCache(final String entityId, final String type) throws SQLException {
        // Cache-only counterpart of queryById with the same type names; it never queries the
        // database. It returns null for unknown types or misses, and requires the static
        // _modelObjectCache to have been injected.
        ContentElement<?> element = null;

        switch (type) {
            case "Banner":
                element = _modelObjectCache.get(Banner.class, entityId);
                break;
            case "Article":
                element = _modelObjectCache.get(Article.class, entityId);
                break;
            case "Collection":
                element = _modelObjectCache.get(Collection.class, entityId);
                break;
            case "FilteredCollection":
                // A FilteredCollection is obtained from its cached parent Collection. If the
                // parent is not cached, null is returned and queryById falls back to the database.
                final Collection collection = _modelObjectCache.get(Collection.class, Collection.getCollectionIdFromFilteredCollectionId(entityId));
                if (collection != null) {
                    element = collection.getOrCreateFilteredCollection(entityId);
                }
                break;
        }
        return element;
    }
}
