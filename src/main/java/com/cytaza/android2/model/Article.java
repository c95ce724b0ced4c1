package com.cytaza.android2.model;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LinkDescriptor;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.article.RefreshProductIdsOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.ChangeSignalMessage;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.PrimitiveUtils;
import com.cytaza.android2.utils.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Persisted Article entity. Download progress lives in _downloadFlags as a bit-mask of
 * DownloadPart values. Most getters hold the read lock and mutators the write lock from
 * ContentElement. A change that must reach the database clears _persisted. Tiles, shared
 * resources, root and tempRoot are each resolved on first use and guarded by their own
 * AtomicBoolean.
 */
@DatabaseTable
public class Article extends ContentElement<Article> implements Purgeable
{
    /** Enumeration describing the level at which an Article may be downloaded */
    public static enum DownloadPart
    {
        /** The default state, representing an empty bit-mask */
        NOTHING(0x00),

        /** Set while a download of the Article has been initiated */
        DOWNLOAD_INITIATED(0x01),

        /** Set once the manifest.xml has been handled */
        MANIFEST_XML(0x02),

        /** Set once the article and overlay XML has been handled */
        ARTICLE_AND_OVERLAYS_XML(0x04),

        /** Set when the pre-download assets are available */
        PRE_DOWNLOADED_ASSETS(0x08),
        
        /** Set while a purge is in progress */
        PURGE_IN_PROGRESS(0x10),

        /** Set once the shared resource objects have been attached to this {@link Article} */
        SHARED_RESOURCE_OBJECTS(0x20);

        /**
         * The bit-mask which should be used when comparing this enumerated value against
         * an integer value representing an Article download
         */
        public final int mask;

        /**
         * A private constructor used to initialize enumerated values
         *
         * @param mask The bit-mask to be used when looking up this enumerated
         *            value
         */
        private DownloadPart(int mask)
        {
            // Each value is a distinct single bit, so parts combine with | and are tested with &.
            // NOTHING is 0 and can only be tested by equality. All six bits together give 0x3F.
            this.mask = mask;
        }
    }

    /** The DAO for this class */
    static Dao<Article, String> _dao = null;

    /** Internal lock for synchronizing Database access relating to this class */
    public final static java.lang.Object DATABASE_LOCK = new java.lang.Object();

    /** A cached reference to the PersistenceManager concrete implementation */
    @Inject
    static PersistenceManager _persistenceManager;

    /** A cached reference to the EntityFactory concrete implementation */
    @Inject
    static EntityFactory _entityFactory;

    /** A cached reference to the {@link EntityDeliveryServiceParser} dependency */
    @Inject
    EntityDeliveryServiceParser _entityParser;

    /** A cached reference to the {@link FileUtils} dependency */
    @Inject
    FileUtils _fileUtils;

    /** A cached reference to the {@link SignalFactory} dependency */
    @SuppressWarnings("CanBeFinal")
    @Inject
    SignalFactory _signalFactory;

    /** The download size of this Article */
    @DatabaseField(columnName="downloadSize")
    protected long _downloadSize = -1;

    /**
     * Starts at zero and is changed only through setLastAccessedTime, which marks the row dirty
     * when the value differs.
     */
    @DatabaseField(columnName="lastAccessedTime")
    protected long _lastAccessedTime;

    /**
     * Set to true if this Article should be excluded from browse pages
     */
    @DatabaseField(columnName="hideFromBrowsePage")
    private boolean _hideFromBrowsePage = false;

    /** The number of pages for this Article */
    @DatabaseField(columnName="pages")
    private int _pages = -1;

    /** True if this Article uses smooth scrolling */
    @DatabaseField(columnName="smoothScrolling")
    private boolean _isSmoothscrolling = false;

    /** The dimensions of this Article */
    @DatabaseField(columnName="dimensions", dataType = DataType.SERIALIZABLE)
    private Dimension _dimensions = null;

    /** Article format version */
    @DatabaseField(columnName="formatVersion", dataType = DataType.SERIALIZABLE)
    private Version _formatVersion = null;

    /** The temporary (cache) root for the files of this Article */
    @DatabaseField(columnName="tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;

    /** The root where the underlying file for this Article is stored */
    @DatabaseField(columnName="localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;

    /**
     * A serialized collection 'blob' holding the pages that have been viewed
     * in this Article
     */
    @SuppressWarnings("CanBeFinal")
    @DatabaseField(columnName="collectionData", dataType = DataType.LONG_STRING)
    private String _collectionData = "";

    /**
     * A collection of the pages viewed. This object is assigned in
     * postConstruct, upon deserialization of the collection data
     */
    private BitSet _pagesViewed;

    /** The href of our contents */
    @SuppressWarnings("CanBeFinal")
    @DatabaseField(columnName="contentHref")
    protected String _contentHref = null;

    /** The href of our manifest */
    @SuppressWarnings("CanBeFinal")
    @DatabaseField(columnName="manifestHref")
    protected String _manifestHref = null;

    /** The href of our product IDs */
    @DatabaseField(columnName="productIdsHref")
    protected String _productIdsHref = null;


    /** Lock used to prevent multiple calls to {@link #refreshProductIds()} concurrently */
    private final Object _refreshProductIdsLock = new Object();

    /** Holds bit-flags denoting how much of this Article has been downloaded */
    @DatabaseField(columnName="downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;

    /** True if this article uses the legacy folio format */
    protected boolean _isLegacyFolioFormat = false;

    /** The locally generated UUID used to identify this Article on-disk */
    @DatabaseField(columnName="localStorageId")
    protected String _localStorageId;

    /** The Tiles belonging to this Article */
    private final List<Tile> _tiles = new ArrayList<>();

    /**
     * A cache used to hold the previously resolved objects for this Article's
     * {@link ArticleSharedResource}(s)
     */
    private final List<ArticleSharedResource> _sharedResources = new ArrayList<>();

    /** True if the ArticleDescriptor has been parsed */
    private boolean _isParsed = false;

    /** Transient temporary storage of the manifest descriptor */
    private ArticleManifestDescriptor _manifest = null;

    /** Transient temporary storage of the manifest JSON descriptor */
    private ManifestJsonDescriptor _manifestJson = null;

    /** This will contain the prescribed layout */
    private LayoutType _layoutPolicy = null;

    /** True if the Article has been migrated */
    @DatabaseField(columnName="migrated")
    protected boolean _isMigrated;

    /** The access state of this Article */
    @DatabaseField(columnName="accessState")
    protected AccessState _accessState;

    /** The named anchor to navigate to */
    private final AtomicReference<String> _namedAnchor = new AtomicReference<>(null);

    /** The signal dispatched when the named anchor changes */
    private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;

    /** True if this Article's tiles have been loaded */
    private final AtomicBoolean _haveLoadedTiles = new AtomicBoolean(false);

    /** True if this Article's root has been loaded */
    private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false);

    /** True if this Article's tempRoot has been loaded */
    private final AtomicBoolean _haveLoadedTempRoot = new AtomicBoolean(false);

    /** True if we've attempted to load this Article's shared resources */
    private final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);

    /**
     * Default, no-argument, package-private constructor used by ORMLite
     * persistence.
     */
    /*package*/Article()
    {
    }

    /**
     * Creates a new Article instance from the provided {@link ArticleDescriptor}
     *
     * @param articleDescriptor The descriptor whose values will be used to
     *            initialize this Article
     */
    public Article(ArticleDescriptor articleDescriptor)
    {
        // The shared ContentElement state is initialized from the descriptor before any
        // Article-specific field below.
        super(articleDescriptor);

        // Every constructed Article gets a new random UUID, which names its folders in getRoot()
        // and getTempRoot(). The value is persisted, so an Article reloaded through the no-arg
        // constructor resolves the same folders.
        _localStorageId = UUID.randomUUID().toString();

        _pages = PrimitiveUtils.safeAssign(articleDescriptor.pages);

        if (isSideloaded())
        {
            // Sideloaded content counts as fully present. Every mask is ORed in, giving 0x3F,
            // including DOWNLOAD_INITIATED and PURGE_IN_PROGRESS. With PURGE_IN_PROGRESS set, the
            // next setDownloaded of a content part resets the mask first.
            for (Article.DownloadPart part : Article.DownloadPart.values())
            {
                _downloadFlags |= part.mask;
            }

            // Sideloaded articles are free
            _accessState = AccessState.FREE;
        }

        // Get or create Tile instances via the EntityFactory
        if (articleDescriptor.tileDatas != null)
        {
            for (TileData tileData : articleDescriptor.tileDatas)
            {
                // Tiles are appended in descriptor order. updateWith later pairs tiles with
                // tileDatas by this same index.
                _tiles.add(_entityFactory.getOrCreateTile(tileData, this));
            }
        }

        // Short-circuit loading since we know there are no persisted values...
        _haveLoadedTiles.set(true);

        // Assign the Layout, if passed
        _layoutPolicy = articleDescriptor.layoutPolicy;
        _isSmoothscrolling = PrimitiveUtils.safeAssign(articleDescriptor.isSmoothscrolling);
        _hideFromBrowsePage = PrimitiveUtils.safeAssign(articleDescriptor.hideFromBrowsePage);
        _dimensions = articleDescriptor.dimensions;
        _formatVersion = articleDescriptor.formatVersion;
        _isLegacyFolioFormat = PrimitiveUtils.safeAssign(articleDescriptor.isLegacyFolioFormat);

        // Take the root from the descriptor
        _root = articleDescriptor.root;

        _accessState = AccessState.parse(articleDescriptor.accessState);
        _isMigrated = PrimitiveUtils.safeAssign(articleDescriptor.isMigrated);

        // Copy the links, too
        if (articleDescriptor.links != null)
        {
            Map<String, LinkDescriptor> links = articleDescriptor.links;
            // Link keys are "contentUrl", "articleFolio" and "productIds". A key absent from the
            // map leaves the matching href null.
            if (links.containsKey("contentUrl"))
            {
                _contentHref = links.get("contentUrl").href;
            }

            if (links.containsKey("articleFolio"))
            {
                _manifestHref = links.get("articleFolio").href;
            }

            if (links.containsKey("productIds"))
            {
                _productIdsHref = links.get("productIds").href;
            }
        }
    }

    /**
     * This method is called following injection and will handle absorbing the
     * collectionData into the appropriate collections.
     */
    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // This is created here and not in the constructor because _signalFactory is an injected
        // field, set only after member injection. Until postConstruct runs, the named-anchor
        // signal is null.
        _namedAnchorChangedSignal = _signalFactory.createSignal();

        // Ensure we're cached in the persistence manager
        try
        {
            // Registers this instance in the DAO's object cache under its id, so later ORMLite
            // lookups by that id yield this same object. A failure is only logged, and the Article
            // stays usable but uncached.
            ModelObjectCache cache = (ModelObjectCache)getInternalDao().getObjectCache();
            cache.silentPut(Article.class, getId(), this);
        }
        catch(SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Article to the ModelObjectCache");
        }

        // _collectionData holds the Base64 text of a Java-serialized BitSet written by persist().
        // It is the empty string for an Article that was never persisted.
        if (_collectionData.length() > 0)
        {
            // Unpack
            ObjectInputStream ois = null;
            try
            {
                byte[] serializedData = Base64.decode(_collectionData, Base64.DEFAULT);
                ois = new ObjectInputStream(new ByteArrayInputStream(serializedData));

                try
                {
                    // Any failure reading the object, such as an unexpected class, falls back to
                    // an empty BitSet. Viewed-page history is dropped instead of failing
                    // construction.
                    _pagesViewed = (BitSet)ois.readObject();
                }
                catch(Exception e)
                {
                    _pagesViewed = new BitSet();
                }
            }
            catch (StreamCorruptedException e)
            {
                DpsLog.w(DpsLogCategory.DATABASE, e, "Article's collectionData field seem to be getting corrupted");
            }
            catch (IOException e)
            {
                DpsLog.wtf(DpsLogCategory.DATABASE, e, "Article's collectionData field could not be read");
            }
            finally
            {
                // Close the ObjectInputStream
                if (ois != null)
                {
                    try
                    {
                        ois.close();
                    }
                    catch (IOException e)
                    {
                        DpsLog.wtf(DpsLogCategory.DATABASE, e, "Article's collectionData ObjectInputStream could not be closed");
                    }
                }
            }
        }
        else
        {
            // If there's no pagesViewed; spawn a new BitSet
            _pagesViewed = new BitSet();
        }
    }

    /**
     * Returns the type name of this entity.
     */
    @Override
    public String getType()
    {
        return "Article";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream jsonStream) throws EntityDeliveryServiceParserException
    {
        return _entityParser.parseArticle(jsonStream);
    }

    /**
     * Returns true if the supplied parts of an Article are available; this
     * can be used for either per-part checking <b>or</b> to see if multiple
     * parts are complete by supplying a series of parts.
     * <br /><br />
     * <i>NB:</i> Passing {@link com.cytaza.android2.model.Article.DownloadPart#NOTHING}
     * returns true immediately when no flags are set.
     *
     * @param parts The list of parts to check
     * @return True if the passed parts are downloaded
     */
    public boolean isDownloaded(Article.DownloadPart... parts)
    {
        _readLock.lock();
        try
        {
            // An empty argument list is rejected instead of being treated as vacuously downloaded.
            if (parts.length == 0)
            {
                throw new IllegalArgumentException("Must specify at least one part");
            }

            // Requested parts are ANDed, and the first missing bit returns false. With flags 0x0B
            // (INITIATED, MANIFEST, PRE_DOWNLOADED), asking for MANIFEST_XML and
            // PRE_DOWNLOADED_ASSETS gives true. Adding ARTICLE_AND_OVERLAYS_XML (0x04) gives
            // false.
            for (Article.DownloadPart part : parts)
            {
                switch(part)
                {
                    case NOTHING:
                        if (_downloadFlags == Article.DownloadPart.NOTHING.mask)
                        {
                            return true;
                        }
                        break;

                    case DOWNLOAD_INITIATED:
                    case MANIFEST_XML:
                    case SHARED_RESOURCE_OBJECTS:
                    case ARTICLE_AND_OVERLAYS_XML:
                    case PRE_DOWNLOADED_ASSETS:
                    case PURGE_IN_PROGRESS:
                        if ((_downloadFlags & part.mask) == 0)
                        {
                            return false;
                        }
                        break;

                    // A DownloadPart added later must get a case here and in setDownloaded, or
                    // these calls throw.
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }

            return true;
        }
        finally
        {
            _readLock.unlock();
        }
    }

     /**
     * Sets the Article's <i>downloaded</i> flags based on the provided parts.
     *
     * @param modificationKey The key used to protect download state
     * @param caller The calling component that required changes to this object (for propagation to change listeners)
     * @param parts The download parts to update
     */
    public void setDownloaded(ModificationKey modificationKey, Object caller, DownloadPart... parts)
    {
        // Only the holder of the owner's ModificationKey may change download state. An invalid key
        // throws before any lock is taken.
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try
        {
            // This snapshot ensures _persisted is cleared only when the mask actually changed
            // value.
            int preUpdate = _downloadFlags;
            for (Article.DownloadPart part : parts)
            {
                switch(part)
                {
                    // These three parts replace the whole mask instead of adding a bit. NOTHING
                    // clears it, DOWNLOAD_INITIATED restarts at 0x01, and PURGE_IN_PROGRESS leaves
                    // only 0x10. Order within parts matters: passing MANIFEST_XML then
                    // DOWNLOAD_INITIATED ends at 0x01.
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;

                    case MANIFEST_XML:
                    case SHARED_RESOURCE_OBJECTS:
                    case ARTICLE_AND_OVERLAYS_XML:
                    case PRE_DOWNLOADED_ASSETS:
                        // A content part set while a purge is marked starts a fresh mask. With
                        // flags 0x10, setting MANIFEST_XML yields 0x02, not 0x12, and
                        // DOWNLOAD_INITIATED is not restored.
                        if ((_downloadFlags & Article.DownloadPart.PURGE_IN_PROGRESS.mask) > 0)
                        {
                            _downloadFlags = Article.DownloadPart.NOTHING.mask;
                        }

                        _downloadFlags |= part.mask;
                        break;

                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }

            if (preUpdate != _downloadFlags)
            {
                // This only marks the row dirty. Writing it happens when persist() is called.
                _persisted.set(false);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * Ensures all Tile assets have been downloaded for the Article
     *
     * @param includeSharedResources If true, shared resources should be verified as well
     *
     * @return True if all assets are available for this Article
     */
    public boolean isInstalled(boolean includeSharedResources)
    {
        _readLock.lock();
        try
        {
            // PRE_DOWNLOADED_ASSETS is the gate here. MANIFEST_XML and ARTICLE_AND_OVERLAYS_XML
            // are not checked. Every tile must then report installed, and an Article with no tiles
            // passes that step.
            int advanced = Article.DownloadPart.PRE_DOWNLOADED_ASSETS.mask;
            if ((_downloadFlags & advanced) == 0)
            {
                return false;
            }

            // getTiles() may query the database on its first call for this instance.
            for (Tile tile : getTiles())
            {
                if (!tile.isInstalled())
                {
                    return false;
                }
            }

            // Shared resources need both the SHARED_RESOURCE_OBJECTS bit and each resource
            // installed. Once the bit is set, an Article with no shared resources passes.
            if (includeSharedResources)
            {
                advanced = Article.DownloadPart.SHARED_RESOURCE_OBJECTS.mask;
                if ((_downloadFlags & advanced) == 0)
                {
                    return false;
                }

                for (ArticleSharedResource articleSharedResource : getArticleSharedResources())
                {
                    if (!articleSharedResource.getSharedResource().isInstalled())
                    {
                        return false;
                    }
                }
            }

            return true;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the <i>tempRoot</i> value indicating the location in the cache
     * directory where temporary files belonging to this {@link Article} are stored.
     * Falls back to the internal cache directory when no external one is available.
     *    
     * @return A location on the local filesystem
     */
    public File getTempRoot()
    {
        _readLock.lock();
        try
        {
            // Synchronizing on the flag lets one thread at a time run the resolve-once block.
            // getAndSet makes the default-path computation happen at most once per instance.
            synchronized(_haveLoadedTempRoot)
            {
                if (!_haveLoadedTempRoot.getAndSet(true))
                {
                    if (_tempRoot == null)
                    {
                        // getExternalCacheDir() returns null when shared storage is unavailable,
                        // so the internal cache dir is used instead. The result is
                        // <cacheDir>/<localStorageId>.
                        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
                        if (cacheDir == null)
                        {
                            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
                            cacheDir = MainApplication.getAppContext().getCacheDir();
                        }

                        // The chosen path is stored and marked dirty. Once persisted, the Article
                        // keeps this location even if external storage becomes available later.
                        _tempRoot = new File(cacheDir, getLocalStorageId());
                        _persisted.set(false);
                    }
                }
                
                return _tempRoot;
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the <i>root</i> value indicating the location on the local filesystem 
     * where the files of this Article are stored.
     * 
     * @return A location on the local filesystem
     */
    public File getRoot()
    {
        _readLock.lock();
        try
        {
            synchronized(_haveLoadedRoot)
            {
                if (!_haveLoadedRoot.getAndSet(true))
                {
                    // A root supplied by the descriptor or loaded from the database is kept.
                    // Otherwise the root is <externalFilesDir>/<localStorageId>, stored and marked
                    // dirty.
                    if (_root == null)
                    {
                        File externalPath = MainApplication.getAppContext().getExternalFilesDir(null);
                        if (externalPath == null)
                        {
                            externalPath = MainApplication.getAppContext().getFilesDir();
                        }
                        _root = new File(externalPath, getLocalStorageId());
                        _persisted.set(false);
                    }
                }
                
                return _root;
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the <i>contentUrl</i> href for this Article
     * @return the url {@link String}
     */
    public String getContentHref()
    {
        _readLock.lock();
        try
        {
            return _contentHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the <i>articleFolio</i> href for this Article.
     * @return the url {@link String}
     */
    public String getManifestHref()
    {
        _readLock.lock();
        try
        {
            return _manifestHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the <i>productIds</i> href for this Article.
     * @return the url {@link String}
     */
    public String getProductIdsHref()
    {
        _readLock.lock();
        try
        {
            return _productIdsHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns true if this article uses the legacy folio format.
     * @return boolean of legacy version
     */
    public boolean isLegacyFolioFormat()
    {
        _readLock.lock();
        try
        {
            return _isLegacyFolioFormat;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the locally generated UUID representing this Article's
     * location on disk.
     * 
     * @return A potentially-empty String
     */
    @Override
    public String getLocalStorageId()
    {
        _readLock.lock();
        try
        {
            return _localStorageId;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * This method will update the article with the passed descriptor and notify
     * its <i>changedSignal</i> that fields have changed their values.
     * 
     * @param modificationKey The key used to protect this article
     * @param caller The calling component that required changes to this object (for propagation to change listeners)
     * @param descriptor The descriptor to update this Article with
     * @param suppressSignal If true, the change signal should not fire
     *             
     * @return A list of all {@link PropertyChange} messages for the Article
     * @see PropertyChange
     */
    @Override
    public List<PropertyChange<Article>> updateWith(ModificationKey modificationKey, Object caller, EntityDescriptor descriptor, boolean suppressSignal)
    {
        // The type is checked before any lock is taken, so a wrong descriptor leaves the Article
        // untouched.
        if (!(descriptor instanceof ArticleDescriptor))
        {
            throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");
        }

        ArticleDescriptor articleDescriptor = (ArticleDescriptor)descriptor;

        // The write lock is taken before the superclass update and held across it. The superclass
        // runs with suppressSignal true so one dispatch below carries both base and Article
        // changes.
        _writeLock.lock();

        List<PropertyChange<Article>> changeList = null;
        try
        {
            changeList = super.updateWith(modificationKey, caller, descriptor, true);
            // Calculated values are captured before any field changes, so getCalculatedChanges
            // compares against pre-update state.
            Queue<java.lang.Object> calculatedPropertyValues = getCalculatedPropertyValues();

            AccessState newState = AccessState.parse(articleDescriptor.accessState);
            // A null descriptor field means leave unchanged. The same rule applies to every field
            // below.
            if (articleDescriptor.accessState != null && _accessState != newState)
            {
                changeList.add(new PropertyChange<>(this, "accessState", _accessState, newState, caller));
                _accessState = newState;
            }

            if (articleDescriptor.hideFromBrowsePage != null && _hideFromBrowsePage != articleDescriptor.hideFromBrowsePage)
            {
                changeList.add(new PropertyChange<>(this, "hideFromBrowsePage", _hideFromBrowsePage, articleDescriptor.hideFromBrowsePage, caller));
                _hideFromBrowsePage = articleDescriptor.hideFromBrowsePage;
            }

            if (articleDescriptor.pages != null && _pages != articleDescriptor.pages)
            {
                changeList.add(new PropertyChange<>(this, "pages", _pages, articleDescriptor.pages, caller));
                _pages = articleDescriptor.pages;
            }

            if (articleDescriptor.tileDatas != null)
            {
                // A "tiles" change is recorded whenever tileDatas is present, even if nothing
                // differs. getTiles() also loads persisted tiles first, so the index matching
                // below sees the full list.
                changeList.add(new PropertyChange<Article>(this, "tiles", getTiles(), articleDescriptor.tileDatas, caller));
                // Tiles are matched by position: existing tile i receives tileData i, and extra
                // tileDatas create new tiles. If the descriptor has fewer entries than _tiles, the
                // surplus tiles are kept unchanged.
                for (int i = 0; i < articleDescriptor.tileDatas.size(); i++)
                {
                    TileData tileData = articleDescriptor.tileDatas.get(i);

                    if (_tiles.size() > i)
                    {
                        Tile tile = _tiles.get(i);
                        tile.setTileData(modificationKey, tileData);
                    }
                    else
                    {
                        _tiles.add(_entityFactory.getOrCreateTile(tileData, this));
                    }
                }

                // For sideloaded content, every tile in _tiles is marked installed, including
                // tiles not named in this descriptor.
                if (descriptor.isSideloaded)
                {
                    for (Tile tile : _tiles)
                    {
                        tile.setInstalled(modificationKey, true);
                    }
                }
            }

            // LayoutType, Dimension and Version are compared with equals. A null current value
            // always counts as different.
            if (articleDescriptor.layoutPolicy != null && (_layoutPolicy == null || !_layoutPolicy.equals(articleDescriptor.layoutPolicy)))
            {
                changeList.add(new PropertyChange<Article>(this, "layoutPolicy", _layoutPolicy, articleDescriptor.layoutPolicy, caller));
                _layoutPolicy = articleDescriptor.layoutPolicy;
            }

            if (articleDescriptor.isSmoothscrolling != null && _isSmoothscrolling != articleDescriptor.isSmoothscrolling)
            {
                changeList.add(new PropertyChange<Article>(this, "smoothScrolling", _isSmoothscrolling, articleDescriptor.isSmoothscrolling, caller));
                _isSmoothscrolling = articleDescriptor.isSmoothscrolling;
            }

            if (articleDescriptor.dimensions != null && (_dimensions == null || !_dimensions.equals(articleDescriptor.dimensions)))
            {
                changeList.add(new PropertyChange<>(this, "dimensions", _dimensions, articleDescriptor.dimensions, caller));
                _dimensions = articleDescriptor.dimensions;
            }

            if (articleDescriptor.formatVersion != null && (_formatVersion == null || !_formatVersion.equals(articleDescriptor.formatVersion)))
            {
                changeList.add(new PropertyChange<Article>(this, "formatVersion", _formatVersion, articleDescriptor.formatVersion, caller));
                _formatVersion = articleDescriptor.formatVersion;
            }

            if (articleDescriptor.isParsed != null && _isParsed != articleDescriptor.isParsed)
            {
                changeList.add(new PropertyChange<Article>(this, "isParsed", _isParsed, articleDescriptor.isParsed, caller));
                _isParsed = articleDescriptor.isParsed;
            }

            // If any links have been provided, ensure these are set
            if (articleDescriptor.links != null)
            {
                Map<String, LinkDescriptor> links = articleDescriptor.links;
                if (links.containsKey("contentUrl"))
                {
                    final String contentHref = articleDescriptor.links.get("contentUrl").href;
                    // A link present with the same href as before produces no change entry.
                    if (!contentHref.equals(_contentHref))
                    {
                        changeList.add(new PropertyChange<Article>(this, "contentHref", _contentHref, contentHref, caller));
                        _contentHref = contentHref;
                    }
                }

                if (links.containsKey("articleFolio"))
                {
                    final String manifestHref = links.get("articleFolio").href;
                    if (!manifestHref.equals(_manifestHref))
                    {
                        changeList.add(new PropertyChange<Article>(this, "manifestHref", _manifestHref, manifestHref, caller));
                        _manifestHref = manifestHref;
                    }
                }

                if (links.containsKey("productIds"))
                {
                    final String productIdsHref = links.get("productIds").href;
                    if (!productIdsHref.equals(_productIdsHref))
                    {
                        changeList.add(new PropertyChange<Article>(this, "productIdsHref", _productIdsHref, productIdsHref, caller));
                        _productIdsHref = productIdsHref;
                    }
                }
            }

            if (articleDescriptor.isMigrated != null && _isMigrated != articleDescriptor.isMigrated)
            {
                changeList.add(new PropertyChange<Article>(this, "migrated", _isMigrated, articleDescriptor.isMigrated, caller));
                _isMigrated = articleDescriptor.isMigrated;
            }

            // Finally, assign any calculated changes as well
            changeList.addAll(getCalculatedChanges(calculatedPropertyValues, caller));

            // Any recorded change, including the unconditional "tiles" entry, marks the row dirty.
            if (!changeList.isEmpty())
            {
                _persisted.set(false);
            }
        }
        finally
        {
            // The signal is dispatched only after unlocking, so listeners that read or modify this
            // Article do not run inside the write lock. The returned list is the same whether or
            // not the signal fires.
            _writeLock.unlock();
            if (changeList != null && !changeList.isEmpty() && !suppressSignal)
            {
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

    /**
     * Collects the current values of any properties that are calculated in the object itself,
     * so they can later be compared by {@link #getCalculatedChanges(Queue, Object)}.
     *
     * @return  A queue containing the old values of any calculated fields
     */
    protected Queue<java.lang.Object> getCalculatedPropertyValues()
    {
        // The order of additions defines the order getCalculatedChanges removes them. A new
        // calculated property must be added to both methods at the same position.
        Queue<java.lang.Object> rv = new LinkedList<>();
        rv.add(isParsed());
        return rv;
    }

    /**
     * A helper method to get the corresponding {@link PropertyChange} messages for any
     * fields calculated inside the Article.
     *
     * @param oldValues             A queue containing the old values of the calculated fields, in
     *                              the same order as they were added by {@link Article#getCalculatedPropertyValues()}
     * @param caller                The calling component that required changes to this object (for propagation to change listeners)
     * @return The PropertyChange messages for any of these elements that have changed
     *
     */
    protected List<PropertyChange<Article>> getCalculatedChanges(Queue<java.lang.Object> oldValues, Object caller)
    {
        List<PropertyChange<Article>> changes = new ArrayList<>();
        // An empty queue is rejected here, before remove() could throw NoSuchElementException.
        if (oldValues.peek() == null)
        {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }

        java.lang.Object oldValue;

        // Check isParsed
        oldValue = oldValues.remove();
        // The unboxing cast requires the first element to be the Boolean added by
        // getCalculatedPropertyValues.
        if (((boolean)oldValue) != isParsed())
        {
            changes.add(new PropertyChange<>(this, "isParsed", oldValue, isParsed(), caller));
        }

        return changes;
    }

    /**
     * Returns true if the calling app should hide this Article from browse pages.
     *
     * @return True if this Article must not be displayed on the browse pages
     */
    public boolean hideFromBrowsePage()
    {
        _readLock.lock();
        try
        {
            return _hideFromBrowsePage;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the Tiles comprising part of this Article
     * @return The list of Tiles
     */
    public List<Tile> getTiles()
    {
        // getAndSet claims the load before the query, so concurrent callers skip it. The query
        // orders tiles by "index" ascending under Tile.DATABASE_LOCK. A failed query is logged and
        // not retried until purgeTiles resets the flag.
        if (!_haveLoadedTiles.getAndSet(true))
        {
            try
            {
                // Hold a lock on the database so we can load tiles synchronously
                synchronized (Tile.DATABASE_LOCK)
                {
                    _tiles.addAll(Tile.getDao().queryBuilder().orderBy("index", true).where().eq("articleId", this).query());
                }
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Tiles from Database");
            }
        }

        _readLock.lock();
        try
        {
            // The live list is returned, not a copy. Callers see later modifications and iterate
            // it outside the lock.
            return _tiles;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Purges all Tiles associated with this Article
     *
     * @param modificationKey Key required to modify this Entity
     * @param caller The calling component that required changes to this object (for propagation to change listeners)
     * @throws SQLException Upon any database problem
     */
    public void purgeTiles(ModificationKey modificationKey, Object caller) throws SQLException
    {
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<PropertyChange<Article>> changes = new ArrayList<>();
        _writeLock.lock();
        try
        {
            // The current tiles, loaded if needed, are captured as the old value before the rows
            // are deleted.
            changes.add(new PropertyChange<Article>(this, "tiles", getTiles(), null, caller));

            // Purge any Tiles associated with the Article
            synchronized (Tile.DATABASE_LOCK)
            {
                // All Tile rows for this Article are deleted in one statement. An SQLException
                // propagates, leaving the in-memory list intact and dispatching no signal.
                DeleteBuilder<Tile, Integer> deleteBuilder = Tile.getDao().deleteBuilder();
                deleteBuilder.where().eq("articleId", this);
                deleteBuilder.delete();
            }

            // Ensure any cached data is also purged
            _haveLoadedTiles.set(false);
            // With the flag reset, the next getTiles() re-queries and finds no rows.
            _tiles.clear();
        }
        finally
        {
            _writeLock.unlock();
        }

        // The signal is always dispatched after the delete, even when the Article had no tiles.
        _changedSignal.dispatch(changes);
    }

    /**
     * Assigns a temporarily stashed {@link ArticleManifestDescriptor}.
     *
     * @param modificationKey The key required to modify this Article
     * @param caller The calling component that required changes to this object (for propagation to change listeners)
     * @param manifest The temporary manifest descriptor
     */
    public void setManifest(ModificationKey modificationKey, Object caller, ArticleManifestDescriptor manifest)
    {
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<PropertyChange<Article>> changes = new ArrayList<>();
        _writeLock.lock();
        try
        {
            // This is a reference comparison. Passing the same object again is a no-op, while an
            // equal but distinct descriptor still counts as a change.
            if (manifest != _manifest)
            {
                changes.add(new PropertyChange<Article>(this, "manifest", _manifest, manifest, caller));
                _manifest = manifest;
            }
        }
        finally
        {
            _writeLock.unlock();
        }

        if (!changes.isEmpty())
        {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Returns the temporarily stashed manifest descriptor.
     *
     * @return The temporary manifest descriptor
     */
    public ArticleManifestDescriptor getManifest()
    {
        _readLock.lock();
        try
        {
            return _manifest;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Stores the manifest.json descriptor
     * @param manifestJson {@link ManifestJsonDescriptor} for this Article
     */
    public void setManifestJson(ManifestJsonDescriptor manifestJson)
    {
        // This needs no ModificationKey and dispatches no signal. The value is transient, not a
        // database column.
        _writeLock.lock();
        try
        {
            _manifestJson = manifestJson;
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * Gets the manifest.json descriptor
     * @return {@link ManifestJsonDescriptor} for this Article
     */
    public ManifestJsonDescriptor getManifestJson()
    {
        _readLock.lock();
        try
        {
            return _manifestJson;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Replaces the {@link ArticleSharedResource} list used by this {@link Article}.
     *
     * @param modificationKey The key required to modify this Article
     * @param articleSharedResources The shared resources to be used by this {@link Article}
     */
    public void setArticleSharedResources(ModificationKey modificationKey, List<ArticleSharedResource> articleSharedResources)
    {
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try
        {
            // The cached list is replaced and marked loaded, so getArticleSharedResources() will
            // not append database rows on top of it.
            _sharedResources.clear();
            _sharedResources.addAll(articleSharedResources);
            _haveLoadedSharedResources.set(true);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the cached article shared resources assigned to this Article
     *
     * @return The collection of {@link ArticleSharedResource}
     */
    public List<ArticleSharedResource> getArticleSharedResources()
    {
        synchronized (_haveLoadedSharedResources)
        {
            // Loaded once, from rows whose "article" column matches this Article. A failed query
            // is logged and not retried.
            if (!_haveLoadedSharedResources.getAndSet(true))
            {
                try
                {
                    synchronized (ArticleSharedResource.DATABASE_LOCK)
                    {
                        _sharedResources.addAll(ArticleSharedResource.getDao().queryBuilder().where().eq("article", this).query());
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load SharedResources from Database");
                }
            }
        }

        _readLock.lock();
        try
        {
            return _sharedResources;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the layout policy associated with this article
     *
     * @return The associated {@link LayoutType}
     */
    public LayoutType getLayoutPolicy()
    {
        _readLock.lock();
        try
        {
            return _layoutPolicy;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns whether or not this article uses smooth scrolling
     *
     * @return true if smooth scrolling is enabled
     */
    public boolean isSmoothscrolling()
    {
        _readLock.lock();
        try
        {
            return _isSmoothscrolling;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the migration status of this article
     *
     * @return true if _isMigrated
     */
    public boolean isMigrated()
    {
        _readLock.lock();
        try
        {
            return _isMigrated;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Gets the dimensions for this article.
     *
     * @return The dimensions
     */
    public Dimension getDimensions()
    {
        _readLock.lock();
        try
        {
            return _dimensions;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns true if this Article has been marked as parsed, e.g. via
     * {@link #setParsed(ModificationKey, Object, boolean)}
     *
     * @return True if the {@link ArticleDescriptor} has been parsed
     */
    public boolean isParsed()
    {
        _readLock.lock();
        try
        {
            return _isParsed;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Sets the <i>isParsed</i> value for this {@link Article}, removing any existing
     * manifest when the value is false.
     *
     * Dispatches a {@link PropertyChange} message to anyone registered to watch this Article if
     * anything changes
     *
     * @param modificationKey The key required to modify this Article
     * @param caller The calling component that required changes to this object (for propagation to change listeners)
     * @param value New value for <i>isParsed</i>
     */
    public void setParsed(ModificationKey modificationKey, Object caller, boolean value)
    {
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<PropertyChange<Article>> changes = new ArrayList<>();
        _writeLock.lock();
        try
        {
            if (_isParsed != value)
            {
                changes.add(new PropertyChange<>(this, "isParsed", _isParsed, value, caller));
                _isParsed = value;
            }

            // Whenever isParsed ends up false, even if it was already false, a non-null stashed
            // manifest is cleared and reported.
            if (!_isParsed && _manifest != null)
            {
                changes.add(new PropertyChange<Article>(this, "manifest", _manifest, null, caller));
                _manifest = null;
            }
        }
        finally
        {
            _writeLock.unlock();
        }

        if (!changes.isEmpty())
        {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Each setNamedAnchor dispatches the old and new anchor on this signal.
     */
    public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal()
    {
        return _namedAnchorChangedSignal;
    }


    /**
     * Returns the access state for this Article.
     * @return Access state for this Article
     */
    public AccessState getAccessState()
    {
        _readLock.lock();
        try
        {
            return _accessState;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns true if this Article can be previewed, as decided by the entitlement service.
     *
     * @return True if a preview is possible
     */
    public boolean canPreview()
    {
        return _entitlementService.canPreview(this);
    }

    /**
     * Serializes any complex fields into a Base64 string
     * for easy storage in the Database.
     *
     * @throws java.sql.SQLException On any failure
     */
    @Override
    public void persist() throws SQLException
    {
        _readLock.lock();
        try
        {
            // Encode the viewed pages for database storage
            try
            {
                // The BitSet is stored with Java serialization plus Base64.DEFAULT, the same
                // encoding postConstruct decodes. On failure the previous _collectionData is kept
                // and persistence continues.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);

                oos.writeObject(_pagesViewed);
                oos.close();

                _collectionData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                baos.close();
            }
            catch(IOException e)
            {
                DpsLog.wtf(DpsLogCategory.DATABASE, e, "There was a problem serializing the Article collections");
            }

            // Attempt to complete the persistence step
            super.persist();

            // Persist any attached Tiles
            synchronized(DATABASE_LOCK)
            {
                // Tiles are written after the Article row, under Article.DATABASE_LOCK.
                for (Tile tile : getTiles())
                {
                    tile.persist();
                }
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns a human readable string representing this object.
     */
    @Override
    public String toString()
    {
        // The hashCode distinguishes separate instances that share the same id.
        return "[Article " + getId() + " -- " + hashCode() + "]";
    }

    public void setNamedAnchor(String namedAnchor)
    {
        // getAndSet yields the previous anchor atomically. The signal fires even when the value is
        // unchanged.
        final String oldNamedAnchor = _namedAnchor.getAndSet(namedAnchor);
        _namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<>(oldNamedAnchor, namedAnchor, this));
    }

    /**
     * Retrieves the {@link #_namedAnchor} and clears the field so the
     * returned value will not be re-applied
     *
     * @return A potentially-null String
     */
    public String getAndResetNamedAnchor()
    {
        // The anchor is consumed once: a second call returns null until setNamedAnchor runs again.
        return _namedAnchor.getAndSet(null);
    }

    /**
     * Issues an {@link com.cytaza.android2.operation.Operation} to refresh
     * the product IDs for this article, or returns the one already running
     *
     * @return The triggered operation
     */
    public RefreshProductIdsOperation refreshProductIds()
    {
        synchronized(_refreshProductIdsLock)
        {
            // If the current state-changing operation is already a refresh, it is returned instead
            // of starting another. Other operation types do not prevent a new refresh. The lock
            // makes check and start atomic among callers of this method.
            Operation operation = getCurrentStateChangingOperation();
            if (operation instanceof RefreshProductIdsOperation)
            {
                return (RefreshProductIdsOperation) operation;
            }

            operation = _operationFactory.createRefreshProductIdsOperation(this);
            try
            {
                // A DoubleStartException is only logged. The operation is still returned to the
                // caller.
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return (RefreshProductIdsOperation)operation;
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime)
    {
        if (!validateKey(modificationKey))
        {
            throw new java.lang.IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try
        {
            // Writing the same time again does not dirty the row.
            if (_lastAccessedTime != lastAccessedTime)
            {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the last accessed time
     *
     * @return The last accessed time
     */
    @Override
    public long getLastAccessedTime()
    {
        _readLock.lock();
        try
        {
            return _lastAccessedTime;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /** @return The DAO associated with this class */
    public static Dao<Article, String> getDao() throws SQLException
    {
        // The DAO is created on the first call and reused. This requires _persistenceManager to
        // have been set by static injection beforehand.
        if(_dao == null)
        {
            _dao = _persistenceManager.createDao(Article.class, "Article");
        }

        return _dao;
    }

    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException
    {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock()
    {
        // One class-wide lock is shared by every Article instance.
        return DATABASE_LOCK;
    }
}
