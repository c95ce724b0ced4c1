/*
 * Models a publication as an ORMLite-persisted Entity whose title, sharing flag, entity href, logo
 * href and top-level content element are kept in the Publication table. The descriptor-based
 * constructor copies fields and picks the top-level content descriptor. postConstruct then uses
 * the injected EntityFactory to turn that descriptor into a filtered Collection plus a
 * CollectionElement, and persists both. updateWith merges a later descriptor under the write lock
 * and returns one PropertyChange per changed field, while the getters read under the read lock.
 * The static PersistenceManager and DeviceUtils fields must be injected before getDao or
 * getTopLevelContentDescriptor run.
 */
package com.cytaza.android2.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ContentDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.model.vo.PublicationDescriptor;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This Entity represents a Newsstand Publication.
 *
 */
@DatabaseTable
public class Publication extends Entity<Publication> {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and reused by all instances afterwards.
     */
    static Dao<Publication, String> _dao = null;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    @Inject
    static DeviceUtils _deviceUtils;

    @DatabaseField(columnName = "title")
    private String _title;
    /**
     * Taken from the "getEntity" link; stays null when the descriptor has no such link.
     */
    @DatabaseField(columnName = "getEntityHref")
    private String _getEntityHref = null;

    @DatabaseField(columnName = "isSocialSharingEnabled")
    private boolean _isSocialSharingEnabled;

    @DatabaseField(columnName = "topLevelContent", foreign = true)
    private CollectionElement _topLevelContent;

    /**
     * Not a database field, so instances rebuilt by ORMLite start with false and
     * getTopLevelContent reloads the foreign row on first use; descriptor-built instances set it
     * to true.
     */
    private AtomicBoolean _hasLoadedTopLevelContent = new AtomicBoolean(false);

    @DatabaseField(columnName = "logo")
    private String _logoHref;

    /**
     * Only set by the descriptor constructor; instances loaded from the database keep null here,
     * which isSimilar then compares as a null self href.
     */
    private ContentDescriptor _topLevelContentDescriptor = null;

    /**
     * Returned by getDatabaseLock, so every Publication shares one monitor object.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Internal method for getting the Dao class for this Entity class.
     *
     * @return The Dao class for this Entity class.
     * @throws java.sql.SQLException
     *             Thrown if just about anything goes wrong.
     */
    public static Dao<Publication, String> getDao() throws SQLException {
        if (_dao == null) {
            // Uses the table name "Publication" and requires the static _persistenceManager to
            // have been injected.
            _dao = _persistenceManager.createDao(Publication.class, "Publication");
        }
        return _dao;
    }

    /** Declare default constructor as package-protected so that ORMLite can use it when reinstantiating DB objects. */
    Publication() {

    }

    public Publication(PublicationDescriptor desc) {
        super(desc);

        _title = desc.title;
        // safeAssign turns the nullable Boolean from the descriptor into a primitive.
        _isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);

        // A descriptor-built instance gets its top-level content from the descriptor in
        // postConstruct, so no database reload should happen later.
        _hasLoadedTopLevelContent.set(true);

        // Links are optional; a missing map or key leaves the matching href null.
        if (desc.links != null) {
            Map<String, LinkDescriptor> links = desc.links;
            if (links.containsKey("getEntity")) {
                _getEntityHref = links.get("getEntity").href;
            }
        }

        if (desc.links != null && desc.links.containsKey("logo")) {
            _logoHref = desc.links.get("logo").href;
        }

        // When nothing matches, only non-shell descriptors log an error.
        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        if (_topLevelContentDescriptor == null) {
            if (!desc.isShell) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
        } else {
            // Tags the chosen descriptor with this publication's id before postConstruct builds
            // the collection from it.
            _topLevelContentDescriptor.publicationId = getId();
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Registers this instance in the DAO's object cache under its id; a failure is logged and
        // construction carries on.
        try {
            ((ModelObjectCache)getDao().getObjectCache()).silentPut(Publication.class, getId(), this);
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Publication to the ModelObjectCache");
        }

        // Only descriptor-built instances reach this block, because the descriptor field stays
        // null otherwise.
        if (_topLevelContentDescriptor != null) {
            Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
            _topLevelContent = _entityFactory.createCollectionElement(null, collection, -1, 0, null, null);
            try {
                // The collection is persisted before the element that refers to it; a failure is
                // logged and leaves _topLevelContent set in memory.
                collection.persist();
                _topLevelContent.persist();
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
            }
        }
    }

    @Override
    public String getType() {
        return "Publication";
    }

    @Override
    public List<PropertyChange<Publication>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc,
            boolean suppressChangeSignal) {
        // Any other descriptor type is rejected before the lock is taken, so no unlock is needed.
        if (!(desc instanceof PublicationDescriptor)) {
            throw new IllegalArgumentException("You must provide an PublicationDescriptor to update a Publication");
        }
        PublicationDescriptor publicationDescriptor = (PublicationDescriptor) desc;
        _writeLock.lock();

        // update the metadata. if we're about to blow it away with stuff that's newer, don't call any of the listeners
        List<PropertyChange<Publication>> changes = null;

        try {
            // The superclass merge always runs with signals suppressed and returns the list that
            // the checks below append to.
            changes = super.updateWith(key, caller, desc, true);
            // A null field in the descriptor means "unchanged", never "clear". For example, _title
            // "Spring" and a descriptor title "Summer" add one change ("title", "Spring",
            // "Summer") and store "Summer"; a null title adds nothing.
            if (publicationDescriptor.title != null && !publicationDescriptor.title.equals(_title)) {
                changes.add(new PropertyChange<Publication>(this, "title", _title, publicationDescriptor.title, caller));
                _title = publicationDescriptor.title;
            }

            // The Boolean from the descriptor is compared with the boxed primitive, so null skips
            // the update and only a different value records a change.
            if (publicationDescriptor.socialSharingEnabled != null
                    && !publicationDescriptor.socialSharingEnabled.equals(_isSocialSharingEnabled)) {
                changes.add(new PropertyChange<Publication>(this, "isSocialSharingEnabled", _isSocialSharingEnabled,
                        publicationDescriptor.socialSharingEnabled, caller));
                _isSocialSharingEnabled = publicationDescriptor.socialSharingEnabled;
            }

            if (publicationDescriptor.links != null) {
                Map<String, LinkDescriptor> links = publicationDescriptor.links;

                if (links.containsKey("getEntity")) {
                    // Only the "getEntity" link is merged here; a descriptor without it keeps the
                    // stored href.
                    String host = publicationDescriptor.links.get("getEntity").href;

                    if (!host.equals(_getEntityHref)) {
                        changes.add(new PropertyChange<Publication>(this, "getEntityHref", _getEntityHref, host, caller));
                        _getEntityHref = host;
                    }
                }
            }

            // Unlike the constructor, this logs even for shell descriptors.
            ContentDescriptor cd = getTopLevelContentDescriptor(publicationDescriptor);
            if (cd == null) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
    
            // The content is replaced only when no element exists yet or the descriptor names a
            // different entity id than the current element's content; an equal id keeps the
            // existing element and records no change.
            if (cd != null && (getTopLevelContent() == null || !cd.entityId.equals(this.getTopLevelContent().getContentElement().getEntityId()))) {
                CollectionElement oldTopLevel = getTopLevelContent();
    
                Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) cd);
    
                _topLevelContent = _entityFactory.createCollectionElement(null, collection, 0, 0, null, null);
                try {
                    collection.persist();
                    _topLevelContent.persist();
                }
                catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
                }
    
                // The old element is reported as the previous value and may be null.
                changes.add(new PropertyChange<Publication>(this, "topLevelContent", oldTopLevel, _topLevelContent, caller));
            }
    
            // A descriptor without a logo link yields null, which leaves _logoHref untouched.
            String newLogoHref = getLogoHrefFromDesc((PublicationDescriptor) desc);
            if (newLogoHref != null && !newLogoHref.equals(_logoHref)) {
                changes.add(new PropertyChange<Publication>(this, "logo", _logoHref, newLogoHref, caller));
                _logoHref = newLogoHref;
            }

            // if anything changed then force a write to the DB
            if (!changes.isEmpty()) {
                // Clearing the persisted flag makes the next persist write the changed row; an
                // empty change list leaves the flag as it was.
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parsePublication(json);
    }

    public String getTitle() {
        _readLock.lock();
        try {
            return _title;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Retrieves an URI that can be used to re-request this content item from the server.
     */
    public String getGetEntityHref() {
        _readLock.lock();
        try {
            return _getEntityHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Retrieves the entry point to this publication's top-level content.
     */
    public CollectionElement getTopLevelContent() {
        // The flag is checked again under the write lock, so the database reload runs at most once
        // per instance and concurrent callers wait for it. Until then the foreign field holds only
        // the id, and the query replaces it with the full row.
        if (_hasLoadedTopLevelContent.get()) {
            // do nothing - we have already checked the database for ready objects
        } else {
            _writeLock.lock();
            try {
                if (!_hasLoadedTopLevelContent.get() && _topLevelContent != null) {
                    try {
                        _topLevelContent = CollectionElement.getDao().queryForId(_topLevelContent.getId());
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
                    }
                }
                // The flag is set even when the element is null or the query failed, so the reload
                // is tried only once per instance.
                _hasLoadedTopLevelContent.set(true);
            } finally {
                _writeLock.unlock();
            }
        }
        _readLock.lock();
        try {
            return _topLevelContent;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLogoHref() {
        _readLock.lock();
        try {
            return _logoHref;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected com.j256.ormlite.dao.Dao<Publication, String> getInternalDao() throws SQLException {
        // Routes the superclass's database operations to the shared cached DAO.
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // A match from the superclass check is enough. Otherwise the descriptor is cast to
        // PublicationDescriptor and compared on logo href and top-level self href.
        if (super.isSimilar(descriptor)) return true;
        PublicationDescriptor that = (PublicationDescriptor) descriptor;
        CollectionDescriptor thatTopLevel = getTopLevelContentDescriptor(that);
        // Objects.equal treats two nulls as equal, so a missing logo on both sides counts as
        // similar.
        return Objects.equal(getLogoHref(), getLogoHrefFromDesc(that))
                && Objects.equal(
                        (_topLevelContentDescriptor == null) ? null : _topLevelContentDescriptor.selfHref,
                        (thatTopLevel == null) ? null : thatTopLevel.selfHref);
    }

    /**
     * Determines which top-level URL to use for fetching content.
     */
    public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor desc) {
        // Preference order is the generic browse-page link, the tablet link on tablets, the phone
        // link, then the same three choices in the embedded topLevelContent map; the first present
        // key wins. For example, on a phone whose descriptor has only
        // "topLevelTabletContentBrowsePage" and "topLevelPhoneContent", the tablet link is skipped
        // because isTablet is false, no phone link exists, and the embedded "topLevelPhoneContent"
        // descriptor is returned. Phone entries also serve tablets when no tablet entry exists.
        return desc.links.containsKey("topLevelContentBrowsePage")
            ? linkToCollectionDesc(desc.links.get("topLevelContentBrowsePage"))
            : _deviceUtils.isTablet() && desc.links.containsKey("topLevelTabletContentBrowsePage")
            ? linkToCollectionDesc(desc.links.get("topLevelTabletContentBrowsePage"))
            : desc.links.containsKey("topLevelPhoneContentBrowsePage")
            ? linkToCollectionDesc(desc.links.get("topLevelPhoneContentBrowsePage"))
            : desc.topLevelContent.containsKey("topLevelContent")
            ? desc.topLevelContent.get("topLevelContent")
            : _deviceUtils.isTablet() && desc.topLevelContent.containsKey("topLevelTabletContent")
            ? desc.topLevelContent.get("topLevelTabletContent")
            : desc.topLevelContent.containsKey("topLevelPhoneContent")
            ? desc.topLevelContent.get("topLevelPhoneContent")
            : null;
    }

    private static CollectionDescriptor linkToCollectionDesc(LinkDescriptor tlcLink) {
        CollectionDescriptor cDesc = new CollectionDescriptor();
        cDesc.selfHref = tlcLink.href;
        // The entity id and name come from the link's extra data and are cast to String.
        cDesc.entityId = (String) tlcLink.otherData.get("entityId");
        cDesc.name = (String) tlcLink.otherData.get("entityName");
        Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        LinkDescriptor linkDesc = new LinkDescriptor();
        linkDesc.name = "self";
        linkDesc.href = tlcLink.href;
        // One LinkDescriptor object is stored under both "self" and "latestVersion", and both
        // point at the link's href.
        links.put("self", linkDesc);
        links.put("latestVersion", linkDesc);
        cDesc.links = links;
        // Marked as a shell, since it is built only from the link data.
        cDesc.isShell = true;
        return cDesc;
    }

    private String getLogoHrefFromDesc(PublicationDescriptor desc) {
        // Stays null when the descriptor has no links or no "logo" entry; callers treat null as
        // "keep the current logo".
        String href = null;
        if (desc.links != null && desc.links.containsKey("logo")) {
            LinkDescriptor logoLink = desc.links.get("logo");
            href = logoLink.href;
        }
        return href;
    }
}
