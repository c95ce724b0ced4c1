/*
 * Wraps an unfiltered Collection together with a FilteredCollectionData record, so one collection
 * can be shown through its own visibility filter and keep its own storage, pin and download state.
 * Nearly all content, entitlement, purchase and loading calls pass straight to the wrapped
 * collection. The id, type, chunk list, pin state, download flags, storage roots and last-access
 * time belong to this object. These own fields are copied from the data record at construction and
 * copied back just before that record is persisted, and each setter marks the object unpersisted
 * when a value changes. Reads take the inherited read lock, writes take the write lock, and the
 * getOrCreate operation methods serialise on a separate monitor.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.PurchaseOperation;
import com.cytaza.android2.operation.RefreshEntitlementsOperation;
import com.cytaza.android2.operation.RefreshOffersOperation;
import com.cytaza.android2.operation.collection.CollectionLoadElementsOperation;
import com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation;
import com.cytaza.android2.operation.pinning.ClearPinFlagsOperation;
import com.cytaza.android2.operation.pinning.PinCollectionPagedChunksOperation;
import com.cytaza.android2.operation.pinning.SetPinInProgressOperation;
import com.cytaza.android2.operation.pinning.SetPinnedOperation;
import com.cytaza.android2.operation.pinning.SetPinnedWithErrorOperation;
import com.cytaza.android2.operation.pinning.UnpinCollectionOperation;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class FilteredCollection extends Collection implements Purgeable {
    /**
     * Serialises only the check-then-create step of the getOrCreate operation methods and is
     * independent of the read/write locks that guard the fields.
     */
    private final Object _operationLock = new Object();
    /**
     * Filled by the inject adapter after construction, so it is null inside the constructor.
     */
    @Inject
    DatabaseUtils _databaseUtils;
    /*
     * Unfiltered collection. All queries made on FilteredCollection are actually made on this.
     */
    private Collection _unfilteredCollection = null;
    // Class for non filtered fields persistence
    private final FilteredCollectionData _filteredCollectionData;
    /**
     * Filtered view over the wrapped collection's chunks, using the visibility map. getChunks
     * builds it lazily and setSideloadedCollectionElements replaces it.
     */
    private FilteredCollectionChunks _filteredChunks;
    //Persisted fields
    protected String _localStorageId;
    protected long _lastAccessedTime;
    /**
     * Holds the mask of a single PinState: setPinState stores one mask and isPinStateSet compares
     * for equality.
     */
    protected int _pinState;
    protected File _root;
    protected File _tempRoot;
    /**
     * Holds one DownloadPart mask at a time, because setDownloaded assigns each part's mask rather
     * than OR-ing it in.
     */
    protected int _downloadFlags;
    /**
     * Builds the same id format that isSame rebuilds, for example selfHref "/c/1" with no
     * visibility response gives "FilteredCollection::::/c/1::::NO_HASH". The hash is part of the
     * id, so a different visibility hash yields a different id for the same collection.
     */
    public static String generateId(CollectionDescriptor cd){
        String hash = "NO_HASH";
        if(cd.contentVisibilityResponse != null){
            hash = cd.contentVisibilityResponse.hash;
        }
        return "FilteredCollection::::"+cd.selfHref+"::::"+hash;

    }
    /**
     * Takes all its own state from the data record, including _id, so the record must already
     * carry the collection id. The injected fields and the change signal are not ready until
     * injection and postConstruct have run.
     */
    public FilteredCollection(final Collection collection, final FilteredCollectionData filteredCollectionData){
        _unfilteredCollection = collection;
        _filteredCollectionData = filteredCollectionData;
        loadDataFromPersistedFields();

    }
    public Collection getEdsCollection(){
        return _unfilteredCollection;
    }
    public FilteredCollectionData getFilteredCollectionData(){
        return _filteredCollectionData;
    }
    /**
     * Looks the collection up by the wrapped collection's entity id. A null map or a missing entry
     * counts as visible, so only an explicit false hides it.
     */
    public boolean isVisible(){
        HashMap<String, Boolean> visibilityMap = _filteredCollectionData.getVisibilityMap();
        return visibilityMap == null ? true : visibilityMap.containsKey(getEntityId()) ? visibilityMap.get(getEntityId()) : true;
    }
    //region: Local storage life cycle
    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try{
            return _localStorageId;
        }
        finally {
            _readLock.unlock();
        }
    }
    public File getTempRoot(){
        _readLock.lock();
        try{
            return _tempRoot;
        }finally {
            _readLock.unlock();
        }
    }

    public File getRoot(){
        _readLock.lock();
        try{
            return _root;
        }finally {
            _readLock.unlock();
        }
    }
    /**
     * The key is checked before the lock is taken. Only a changed value clears _persisted, so
     * setting the same time again does not cause another write.
     */
    @Override
    public void setLastAccessedTime(final ModificationKey modificationKey, final long lastAccessedTime) {
        if(!validateKey(modificationKey)){
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try{
            if(_lastAccessedTime != lastAccessedTime){
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        }
        finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try{
            return _lastAccessedTime;
        }
        finally {
            _readLock.unlock();
        }
    }
    /**
     * Returns true only if every given part matches the current download flags.
     */
    public boolean isDownloaded(DownloadPart...downloadParts) {
        // Throws on an empty argument list. Each listed part must pass, so the result is the AND
        // of all checks, and the lock is released by finally even when it throws.
        _readLock.lock();
        try {
            if (downloadParts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }
            for (DownloadPart part : downloadParts) {
                switch (part) {
                    case NOTHING:
                        // NOTHING demands that no bit is set. For example, flags 0x02 fail here
                        // but pass for BROWSE_PAGE.
                        if (_downloadFlags != DownloadPart.NOTHING.mask) return false;
                        break;
                    case BROWSE_PAGE:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        // Other parts test their own bit. With flags 0x02, BROWSE_PAGE passes and
                        // DOWNLOAD_INITIATED (0x01) fails.
                        if ((_downloadFlags & part.mask) == 0) return false;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
        } finally {
            _readLock.unlock();
        }
        return true;
    }
    /**
     * Each listed part overwrites the flags, so the last one wins. For example, (BROWSE_PAGE,
     * DOWNLOAD_INITIATED) leaves 0x01, and an empty list leaves the flags and the persisted state
     * unchanged.
     */
    public void setDownloaded(final ModificationKey modificationKey,final DownloadPart ...downloadParts) {
        if(!validateKey(modificationKey)){
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for (DownloadPart part : downloadParts) {
                switch (part) {
                    case NOTHING:
                    case BROWSE_PAGE:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            // Compares against the value before the loop, so passing the current state again does
            // not force a persist.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        }finally {
            _writeLock.unlock();
        }

    }
    //endregion
    public enum DownloadPart {
        /**
         * Masks are distinct bits (0, 1, 2, 4), and NOTHING's zero is what isDownloaded tests with
         * equality.
         */
        NOTHING (0x00),
        DOWNLOAD_INITIATED(0x01),
        BROWSE_PAGE (0x02),
        PURGE_IN_PROGRESS(0x04);

        public final int mask;
        DownloadPart(int mask) {
            this.mask = mask;
        }

    }
    /**
     * Masks are stored and compared whole, so exactly one state is active at a time.
     */
    public enum PinState {
        NONE (0x00),
        PIN_IN_PROGRESS (0x01),
        PINNED (0x02),
        PINNED_WITH_ERROR (0x04);

        public final int mask;
        PinState(int mask) {
            this.mask = mask;
        }
    }
    /**
     * Exact match, not a bit test. With PINNED stored, asking for PIN_IN_PROGRESS returns false.
     */
    public boolean isPinStateSet(PinState pinState){
        _readLock.lock();
        try {
            return _pinState == pinState.mask;
        }finally{
            _readLock.unlock();
        }
    }
    /**
     * Records a PropertyChange with the old and new masks and the caller only when the mask
     * actually changes, and also marks the object unpersisted in that case.
     */
    public void setPinState( final ModificationKey modificationKey, final Object caller, final PinState pinState) {
        if(!validateKey(modificationKey)){
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<Collection>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            int oldState = _pinState;
            _pinState = pinState.mask;
            if (oldState != _pinState) {
                changes.add(new PropertyChange<>(this, "pinState", oldState, _pinState, caller));
                _persisted.set(false);
            }
        }finally {
            _writeLock.unlock();
        }
        // Dispatch happens after the write lock is released, so listeners do not run while this
        // object is locked. Nothing is sent if the state was unchanged.
        if (!changes.isEmpty()){
            _changedSignal.dispatch(changes);
        }
    }
    //region: Operations
    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation() {
        // Returns the first current operation of this type if one exists, and otherwise asks the
        // factory for a new one. The monitor keeps concurrent callers from interleaving the lookup
        // and the creation.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinInProgressOperation) {
                    return (SetPinInProgressOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinInProgressOperation(this);
        }
    }

    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        // Same lookup-then-create pattern as the pin-in-progress variant, for the pinned
        // operation.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinnedOperation) {
                    return (SetPinnedOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        // Same lookup-then-create pattern, for the pinned-with-error operation.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinnedWithErrorOperation) {
                    return (SetPinnedWithErrorOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        // Same lookup-then-create pattern, for clearing the pin flags.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof ClearPinFlagsOperation) {
                    return (ClearPinFlagsOperation) operation;
                }
            }
            return _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        // Same lookup-then-create pattern, for pinning the paged chunks.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }
            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        // Same lookup-then-create pattern, for unpinning.
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof UnpinCollectionOperation) {
                    return (UnpinCollectionOperation) operation;
                }
            }
            return _operationFactory.createUnpinCollectionOperation(this);
        }
    }
    //endregion
    //region: EntityBase
    @Override
    public String getId() {
        // Own id taken from the data record, not the wrapped collection's, so several filtered
        // views of one collection have distinct ids.
        return _id;
    }
    /**
     * This type string is also the prefix that isSame rebuilds, matching generateId.
     */
    @Override
    public String getType(){return "FilteredCollection"; }
    @Override
    public String getSelfHref() {
        // Identity, href and publication fields come from the wrapped collection, so they change
        // whenever it is updated.
        return _unfilteredCollection.getSelfHref();
    }
    @Override
    public String getEntityId() {
        return _unfilteredCollection.getEntityId();
    }

    @Override
    public String getLatestVersionHref() {
        return _unfilteredCollection.getLatestVersionHref();
    }

    @Override
    public String getName() {return _unfilteredCollection.getName();}

    @Override
    public Date getPublished() {
        return _unfilteredCollection.getPublished();
    }

    @Override
    public Boolean isShell() {
        return _unfilteredCollection.isShell();
    }

    @Override
    public void revertToShell() {
        // Reverts the wrapped collection; this object's own pin, download and chunk state is left
        // as it is.
        _unfilteredCollection.revertToShell();
    }

    @Override
    public boolean isSideloaded() {
        return _unfilteredCollection.isSideloaded();
    }

    @Override
    public UnversionedReference<Publication> getPublication() {
        return _unfilteredCollection.getPublication();
    }

    @Override
    public void persist() throws SQLException {
        // The wrapped collection is persisted first on every call, even when this object's own
        // fields are already saved.
        _unfilteredCollection.persist();
        // compareAndSet lets only one caller save a given change. A setter that runs during the
        // save sets the flag to false again, and the next persist writes it.
        if(_persisted.compareAndSet(false,true)){
            boolean saved = false;
            try {
                saveDataToPersistedFields();
                _filteredCollectionData.persist();
                saved = true;
            } finally {
                // If copying or persisting the record throws, the flag goes back to false so a
                // later persist retries. The exception still propagates.
                if (!saved) {
                    _persisted.set(false);
                }
            }
        }
    }

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // No looser match exists for filtered collections: similar means the same id.
        return isSame(descriptor);
    }

    @Override
    public boolean isSame(EntityDescriptor descriptor) {
        // The descriptor must be a CollectionDescriptor, or the cast throws ClassCastException.
        CollectionDescriptor cd = (CollectionDescriptor) descriptor;
        // Rebuilds generateId's format. For selfHref "/c/1" with filterable hash "h1", the id must
        // equal "FilteredCollection::::/c/1::::h1".
        return getId().equals(getType() + "::::" + cd.selfHref+"::::"+(cd.isFilterable() ? cd.contentVisibilityResponse.hash : "NO_HASH"));
    }

    //endregion

    //region: Delegate Collection
    @Override
    public String getTitle() {
        return _unfilteredCollection.getTitle();
    }

    @Override
    public String getShortTitle() {
        return _unfilteredCollection.getShortTitle();
    }

    @Override
    public String getAbstract() {
        return _unfilteredCollection.getAbstract();
    }

    @Override
    public String getShortAbstract() {
        return _unfilteredCollection.getShortAbstract();
    }

    @Override
    public String getCategory() {
        return _unfilteredCollection.getCategory();
    }

    @Override
    public String getDepartment() {
        return _unfilteredCollection.getDepartment();
    }

    @Override
    public String getAuthor() {
        return _unfilteredCollection.getAuthor();
    }

    @Override
    public boolean isAd() {
        return _unfilteredCollection.isAd();
    }

    @Override
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _unfilteredCollection.getDynamicThumbnailHref();
    }

    @Override
    public List<String> getProductIds() {
        return _unfilteredCollection.getProductIds();
    }

    @Override
    public boolean isEntitled() {
        return _unfilteredCollection.isEntitled();
    }

    @Override
    public boolean hasEntitlement() {
        return _unfilteredCollection.hasEntitlement();
    }

    @Override
    public RefreshEntitlementsOperation refreshEntitlements() {
        return _unfilteredCollection.refreshEntitlements();
    }

    @Override
    public RefreshOffersOperation refreshOffers() {
        return _unfilteredCollection.refreshOffers();
    }

    @Override
    public PurchaseOperation purchase(String productIdentifier, DpsActivity activity) {
        return _unfilteredCollection.purchase(productIdentifier,activity);
    }

    @Override
    public EntityRefreshOperation refresh() {
        return _unfilteredCollection.refresh();
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey modificationKey, Object caller, EntityDescriptor entityDescriptor, boolean suppressChangeSignal) {
        // Updates the wrapped collection with the signal choice passed through. If there are
        // changes and the signal is not suppressed, they are sent on this object's signal too, so
        // listeners on the filtered view also hear about them.
        List<PropertyChange<Collection>> changes = _unfilteredCollection.updateWith(modificationKey,caller,entityDescriptor,suppressChangeSignal);
        if(!changes.isEmpty() && !suppressChangeSignal){
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream jsonInputStream) throws EntityDeliveryServiceParserException {
        return _unfilteredCollection.jsonToDescriptor(jsonInputStream);
    }

    @Override
    public void postConstruct() {
        // Gives this object its own signal instead of sharing the wrapped one. The matrix is only
        // initialised when the wrapped collection is not a shell.
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
        if(!isShell()){
            initializeMatrix();
        }
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk pagedChunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        return _unfilteredCollection.loadMoreElements(pagedChunk,loadMoreOption);
    }

    @Override
    public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget loadAtTarget) {
        return _unfilteredCollection.loadAtAsync(collection,loadAtTarget);
    }

    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> collectionElements) {
        _unfilteredCollection.setSideloadedCollectionElements(collectionElements);
        // Sideloading replaces the wrapped collection's elements, so the filtered chunks are
        // rebuilt over its new chunk list. This relies on the wrapped getChunks returning a
        // CollectionChunks.
        _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(),_filteredCollectionData.getVisibilityMap(),_signalFactory);

    }

    @Override
    public IChunkList getChunks() {
        // Takes the write lock rather than the read lock because the first call creates and stores
        // _filteredChunks. Concurrent first calls therefore build it only once.
        _writeLock.lock();
        try {
            if(_filteredChunks == null){
                // The filtered view wraps whatever chunk list the wrapped collection holds now and
                // uses the visibility map at the time it is created.
                _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(), _filteredCollectionData.getVisibilityMap(),_signalFactory);
            }
            return _filteredChunks;
        }finally {
            _writeLock.unlock();
        }
    }

    @Override
    public Collection.OpenTo getOpenTo() {
        return _unfilteredCollection.getOpenTo();
    }

    @Override
    public boolean getAllowDownload() {
        return _unfilteredCollection.getAllowDownload();
    }

    @Override
    public boolean isHorizontalNavigationEnabled() {
        return _unfilteredCollection.isHorizontalNavigationEnabled();
    }

    @Override
    public Collection.ReadingPosition getReadingPosition() {
        return _unfilteredCollection.getReadingPosition();
    }

    @Override
    public String getFindElementHref() {
        return _unfilteredCollection.getFindElementHref();
    }

    @Override
    public DynamicSizedImageHref getDynamicBackgroundHref() {
        return _unfilteredCollection.getDynamicBackgroundHref();
    }

    @Override
    public String getBackgroundHref() {
        return _unfilteredCollection.getBackgroundHref();
    }

    @Override
    public Layout getLayout() {
        return _unfilteredCollection.getLayout();
    }

    @Override
    public boolean isDistilled() {
        return _unfilteredCollection.isDistilled();
    }

    @Override
    public HashMap<String, String> getRestrictedContentMetadataMap() {
        return _unfilteredCollection.getRestrictedContentMetadataMap();
    }

    @Override
    public int incrementViewCount() {
        // The count is kept on the wrapped collection, so views through any filter add to one
        // shared count.
        return _unfilteredCollection.incrementViewCount();
    }

    @Override
    public boolean hasFilteredCollection(String id) {
        // Answered by the wrapped collection, which is where filtered collections are created.
        return _unfilteredCollection.hasFilteredCollection(id);
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(String id) {
        // Nesting is refused: each overload logs an error and returns null, so callers must handle
        // a null result.
        DpsLog.e(DpsLogCategory.MODEL,"Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        DpsLog.e(DpsLogCategory.MODEL,"Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data) {
        DpsLog.e(DpsLogCategory.MODEL,"Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }
    //endregion
    private void saveDataToPersistedFields(){
        // Mirror of loadDataFromPersistedFields. It copies every own field into the record so that
        // the record's persist stores the current values.
        _filteredCollectionData.setLocalStorageId(_localStorageId);
        _filteredCollectionData.setLastAccessedTime(_lastAccessedTime);
        _filteredCollectionData.setPinState(_pinState);
        _filteredCollectionData.setRoot(_root);
        _filteredCollectionData.setTempRoot(_tempRoot);
        _filteredCollectionData.setDownloadFlags(_downloadFlags);
    }
    private void loadDataFromPersistedFields(){
        // Field-for-field inverse of saveDataToPersistedFields, plus _id, which is read but never
        // written back.
        _id = _filteredCollectionData.getCollectionId();
        _localStorageId = _filteredCollectionData.getLocalStorageId();
        _lastAccessedTime = _filteredCollectionData.getLastAccessedTime();
        _pinState = _filteredCollectionData.getPinState();
        _root = _filteredCollectionData.getRoot();
        _tempRoot = _filteredCollectionData.getTempRoot();
        _downloadFlags = _filteredCollectionData.getDownloadFlags();
    }
}
