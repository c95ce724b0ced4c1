/*
 * Persistent model entity for a card layout, stored in an ORMLite table and built either with the
 * no-arg constructor or from a parsed LayoutDescriptor. Its injected factories and parser come
 * from the Dagger graph. postConstruct must run after construction: it creates the invalidate
 * signal, registers the object in the DAO's cache and persists card template joins. Scalar layout
 * properties are guarded by the read/write locks inherited from Entity, and updateWith changes
 * them and reports PropertyChange entries. The LayoutCardTemplate join list is filled from the
 * descriptor, rebuilt in updateWith, or loaded lazily from the database.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.model.vo.LayoutDescriptor;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.refresh.EntityRefreshOperation;
import com.cytaza.android2.operation.refresh.LayoutRefreshOperation;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ModificationKey;
import com.cytaza.android2.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {
    /**
     * Static field set by the static injection; getDao dereferences it, so it must be injected
     * before the first DAO request.
     */
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Cached DAO shared by every Layout; it stays null until getDao first runs.
     */
    static Dao<Layout, String> _dao = null;
    /**
     * Shared lock object: getDatabaseLock hands it to Entity, and since it is public, other
     * classes can synchronize on it for Layout table work.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    SignalFactory _signalFactory;

    /**
     * Join rows that link this layout to its card templates; filled in postConstruct, replaced in
     * updateWith, or loaded from the database by getCardTemplates.
     */
    private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();
    private SignalFactory.SignalImpl<Void> _invalidateSignal;
    /**
     * Set only by the descriptor constructor so that postConstruct can turn the descriptors into
     * joins; it stays null for a Layout built with the no-arg constructor.
     */
    private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;

    private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    /**
     * False until the templates are in memory; getCardTemplates queries the database only while it
     * is false.
     */
    private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);

    @DatabaseField(columnName = "layoutType")
    private String _layoutType;
    @DatabaseField(columnName =
                           "cellsPerRow")
    private int _cellsPerRow;
    @DatabaseField(columnName = "lateralMargin")
    private String _lateralMargin;
    @DatabaseField(columnName = "topMargin")
    private String _topMargin;
    @DatabaseField(columnName = "gutter")
    private String _gutter;
    @DatabaseField(columnName = "cellAspectRatio")
    private float _cellAspectRatio;
    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;
    @DatabaseField(columnName = "useBackgroundImage")
    private boolean _useBackgroundImage;

    /**
     * Creates the DAO through the injected PersistenceManager on the first call and returns the
     * cached instance afterwards.
     */
    public static Dao<Layout, String> getDao() throws SQLException {
        if (_dao == null) { _dao = _persistenceManager.createDao(Layout.class, "Layout"); }
        return _dao;
    }

    /**
     * Used by the injector's get and needed by ORMLite to instantiate rows; it leaves every column
     * at its default and both load flags false.
     */
    public Layout() { }

    public Layout(LayoutDescriptor desc) {
        super(desc);

        _layoutType = desc.layoutType;
        _cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
        _lateralMargin = desc.lateralMargin;
        _topMargin = desc.topMargin;
        _gutter = desc.gutter;
        _cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
        // A missing color becomes 0.
        _backgroundColor = (desc.backgroundColor != null) ? desc.backgroundColor : 0;
        _useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);

        // Inline templates take precedence; otherwise the list comes from the otherData of the
        // cardTemplates link. If neither exists, the descriptors stay null and no joins are built.
        if (desc.cardTemplates != null) { _cardTemplateDescriptors = desc.cardTemplates; }
        else if (desc.links.get("cardTemplates") != null) {
            _cardTemplateDescriptors = (List<CardTemplateDescriptor>)
                    desc.links.get("cardTemplates").otherData.get("cardTemplates");
        }

        // Marks the templates as loaded, so getCardTemplates never replaces the joins built from
        // this descriptor with a database query.
        _hasLoadedTemplates.set(true);
        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // The signal exists only from this point on, so invalidate and getInvalidateSignal must
        // not be used before postConstruct.
        _invalidateSignal = _signalFactory.createSignal();
        
        // Puts this instance into the DAO's object cache under its id; a SQLException is only
        // logged, and construction continues.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Layout.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
        }

        // Only a Layout that is not yet persisted and holds descriptor templates builds joins
        // here, with one card template and one join per descriptor, in descriptor order.
        if (!_persisted.get() && _cardTemplateDescriptors != null) {
            for (CardTemplateDescriptor ctd : _cardTemplateDescriptors) {
                CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(ctd);
                LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, cardTemplate);
                _templates.add(join);
            }

            // The background task works on a copy, so a later clear or rebuild of _templates by
            // updateWith or getCardTemplates does not disturb its iteration.
            final List<LayoutCardTemplate> joins = new ArrayList<LayoutCardTemplate>(_templates);
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (LayoutCardTemplate join : joins) {
                        try {
                            // Each join is persisted before its card template. A SQLException
                            // skips the rest of that pair only, and the loop moves on to the next
                            // join.
                            join.persist();
                            join.getCardTemplate().persist();
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getType() { return "Layout"; }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseLayout(json);
    }

    /**
     * Applies a LayoutDescriptor under the write lock and returns the list of property changes.
     * Each non-null descriptor value that differs from the current one is recorded from old to new
     * and then stored. For example, a stored cellsPerRow of 3 with a cellsPerLine of 4 adds a
     * change from 3 to 4, while a null value or an equal 3 adds nothing.
     */
    @Override
    public List<PropertyChange<Layout>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Any other descriptor type, including null, throws IllegalArgumentException before the
        // lock is taken.
        if (!(desc instanceof LayoutDescriptor))
            throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");

        LayoutDescriptor ld = (LayoutDescriptor) desc;

        _writeLock.lock();
        List<PropertyChange<Layout>> changeList = null;

        try {
            // Passes true so the superclass collects its changes without dispatching them; this
            // method dispatches the merged list itself.
            changeList = super.updateWith(key, caller, desc, true);
            if (ld.layoutType != null && !ld.layoutType.equals(_layoutType)) {
                changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, ld.layoutType, caller));
                _layoutType = ld.layoutType;
            }
            // The stored primitive is boxed for equals, so the comparison is by value.
            if (ld.cellsPerLine != null && !ld.cellsPerLine.equals(_cellsPerRow)) {
                changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, ld.cellsPerLine, caller));
                _cellsPerRow = ld.cellsPerLine;
            }
            if (ld.lateralMargin != null && !ld.lateralMargin.equals(_lateralMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, ld.lateralMargin, caller));
                _lateralMargin = ld.lateralMargin;
            }
            if (ld.topMargin != null && !ld.topMargin.equals(_topMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, ld.topMargin, caller));
                _topMargin = ld.topMargin;
            }
            if (ld.gutter != null && !ld.gutter.equals(_gutter)) {
                changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, ld.gutter, caller));
                _gutter = ld.gutter;
            }
            if (ld.cellAspectRatio != null && !ld.cellAspectRatio.equals(_cellAspectRatio)) {
                changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio, ld.cellAspectRatio, caller));
                _cellAspectRatio = ld.cellAspectRatio;
            }
            if (ld.backgroundColor != null && !ld.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor, ld.backgroundColor, caller));
                _backgroundColor = ld.backgroundColor;
            }
            if (ld.useBackgroundImage != null && !ld.useBackgroundImage.equals(_useBackgroundImage)) {
                changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage, ld.useBackgroundImage, caller));
                _useBackgroundImage = ld.useBackgroundImage;
            }

            // A cardTemplates link replaces the whole join list. Each template and join is
            // persisted at once, and a pair that fails to persist is logged and left out.
            // Rebuilding the templates adds no PropertyChange, so on its own it neither clears the
            // persisted flag nor fires the signal.
            if (desc.links.get("cardTemplates") != null) {
                List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)
                        desc.links.get("cardTemplates").otherData.get("cardTemplates");

                _templates.clear();
                for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {
                    try {
                        CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(ctd);
                        LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, cardTemplate);
                        cardTemplate.persist();
                        join.persist();

                        _templates.add(join);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                    }
                }
            }

            // Any recorded change, including those from the superclass, marks the entity as
            // needing to be persisted again.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            // The lock is released first, so listeners run without the write lock held. If the
            // superclass call threw, changeList is still null and nothing is dispatched.
            _writeLock.unlock();

            if (changeList != null && !changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

    /**
     * Returns the running LayoutRefreshOperation if it is the current state-changing operation;
     * otherwise it creates one and starts it on the executor. Holding _refreshLock stops two
     * callers from starting two refreshes.
     */
    @Override
    public EntityRefreshOperation refresh() {
        synchronized (_refreshLock) {
            Operation op = getCurrentStateChangingOperation();

            if (op instanceof LayoutRefreshOperation)
                return (LayoutRefreshOperation) op;

            op = _operationFactory.createLayoutRefreshOperation(this);
            try {
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                // This case is only logged, and the operation is still returned.
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return (EntityRefreshOperation) op;
        }
    }

    /**
     * Each getter reads its field under the read lock, so it waits for any updateWith that is in
     * progress.
     */
    public int getBackgroundColor() {
        _readLock.lock();
        try {
            return _backgroundColor;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean useBackgroundImage() {
        _readLock.lock();
        try {
            return _useBackgroundImage;
        } finally {
            _readLock.unlock();
        }
    }

    public int getCellsPerRow() {
        _readLock.lock();
        try {
            return _cellsPerRow;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLateralMargin() {
        _readLock.lock();
        try {
            return _lateralMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getTopMargin() {
        _readLock.lock();
        try {
            return _topMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getGutter() {
        _readLock.lock();
        try {
            return _gutter;
        } finally {
            _readLock.unlock();
        }
    }

    public float getCellAspectRatio() {
        _readLock.lock();
        try {
            return _cellAspectRatio;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Loads the join rows for this layout from the database on the first call only, and returns
     * the internal list itself rather than a copy.
     */
    public List<LayoutCardTemplate> getCardTemplates() {
        synchronized (_hasLoadedTemplates) {
            // getAndSet sets the flag before the query runs, so a failed query is logged and never
            // retried; synchronizing on the flag makes concurrent first callers wait for the load.
            if (!_hasLoadedTemplates.getAndSet(true)) {
                _writeLock.lock();
                // The lock order here is this entity's write lock first, then CardTemplate's table
                // lock.
                synchronized (CardTemplate.DATABASE_LOCK) {
                    try {
                        _templates.clear();
                        // Selects the LayoutCardTemplate rows whose layoutId column matches this
                        // layout.
                        _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + this);
                    } finally {
                        _writeLock.unlock();
                    }
                }
            }
        }

        _readLock.lock();
        try {
            return _templates;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Scans the joins one by one, which may trigger the first database load; matching uses
     * CardTemplate.equals.
     */
    public boolean hasTemplate(CardTemplate template) {
        for (LayoutCardTemplate lct : getCardTemplates()) {
            if (lct.getCardTemplate().equals(template)) { return true; }
        }

        return false;
    }

    public Signal<Void> getInvalidateSignal() { return _invalidateSignal; }
    /**
     * The payload type is Void, so listeners always receive null.
     */
    public void invalidate() { _invalidateSignal.dispatch(null); }

    /**
     * Together with getDatabaseLock, gives Entity's shared persistence code the Layout DAO and the
     * Layout table lock.
     */
    @Override
    protected Dao<Layout, String> getInternalDao() throws SQLException { return getDao(); }

    @Override
    protected Object getDatabaseLock() { return DATABASE_LOCK; }

}
