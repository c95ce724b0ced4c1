/*
 * Stores one link between a Layout and a CardTemplate as an ORMLite row and keeps the layout in
 * step with the template's size. Both foreign references load their full objects from the database
 * on first access. persist writes the row only while it is out of date. postConstruct loads the
 * card template and subscribes a handler to its change signal. That handler invalidates the layout
 * whenever a width or height change arrives.
 */
package com.cytaza.android2.model.joins;

import static com.cytaza.android2.debug.log.DpsLogCategory.DATABASE;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class LayoutCardTemplate implements Persistent
{
    /**
     * Static injection sets this, and getDao needs it before the first DAO is created.
     */
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Created by getDao on its first call and shared by every instance.
     */
    static Dao<LayoutCardTemplate, Integer> _dao = null;
    /**
     * Held around every createOrUpdate on this table.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
        }
        return _dao;
    }

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Only postConstruct sets this, and shouldPostConstruct reports whether that call is still
     * due.
     */
    private boolean _hasPostConstructed = false;

    public boolean shouldPostConstruct() { return !_hasPostConstructed; }

    //Lock objects
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Each flag is set once its foreign reference has been loaded, or at construction when real
     * objects were given. The unlocked outer check lets later calls skip the write lock.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
    /**
     * True while the row matches memory. The loading constructor sets it, while the full
     * constructor leaves it false so the first persist inserts the row.
     */
    private AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    
    //========== DB Properties ==========//

    @DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private Layout _layout;
    /**
     * layoutId and cardTemplateId form a unique combination, so a layout links a given template at
     * most once.
     */
    @DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private CardTemplate _cardTemplate;

    //TODO: Fix disgusting double unrolled lock
    public Layout getLayout()
    {
        // The write lock guards this check, so only one caller queries and the others wait for it. The flag
        // is set first, so a failed load keeps the id-only Layout.
        if (!_hasLoadedLayout.get())
        {
            _writeLock.lock();
            try
            {
                if (!_hasLoadedLayout.getAndSet(true) && _layout != null)
                {
                    synchronized (Layout.DATABASE_LOCK)
                    {
                        try
                        {
                            _layout = Layout.getDao().queryForId(_layout.getId());
                        }
                        catch (final SQLException e)
                        {
                            DpsLog.e(DATABASE, e, "Problem loading Layout reference");
                        }
                    }
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
        _readLock.lock();
        try
        {
            return _layout;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    //TODO: Fix disgusting double unrolled lock
    public CardTemplate getCardTemplate()
    {
        // Uses the same double-checked load as getLayout, under the CardTemplate table's lock.
        if (!_hasLoadedCardTemplate.get())
        {
            _writeLock.lock();
            try
            {
                if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null)
                {
                    synchronized (CardTemplate.DATABASE_LOCK)
                    {
                        try
                        {
                            _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                        }
                        catch (final SQLException e)
                        {
                            DpsLog.e(DATABASE, e, "Failed to load CardTemplate from Database");
                        }
                    }
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
        _readLock.lock();
        try
        {
            return _cardTemplate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    //========== Constructors ==========//
    
    LayoutCardTemplate()
    {
        // Used for rows loaded from the database and by the injection provider. Starting as
        // persisted means an unchanged row is not written again, and the references stay id-only
        // until first accessed.
        _persisted.set(true);
    }

    /**
     * Built from live objects, so both load flags start set and no query runs.
     */
    public LayoutCardTemplate(final Layout layout, final CardTemplate cardTemplate)
    {
        _layout = layout;
        _cardTemplate = cardTemplate;

        _hasLoadedLayout.set(true);
        _hasLoadedCardTemplate.set(true);
    }

    //========== Override Methods ==========//

    @Override
    public void postConstruct()
    {
        _hasPostConstructed = true;
        // Needs a non-null card template, since its change signal is read here. This call may also
        // query the database for the template.
        getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
    }

    //========== Persistent Methods ==========//

    public void persist() throws SQLException
    {
        _readLock.lock();
        try
        {
            // getAndSet lets only one caller write. If the write fails, the flag is reset and the
            // exception rethrown, so the next persist tries again.
            if (_persisted.getAndSet(true) || _unpersisted.get()) return;

            synchronized (DATABASE_LOCK)
            {
                try
                {
                    getDao().createOrUpdate(this);
                }
                catch (final SQLException e)
                {
                    _persisted.set(false);
                    throw e;
                }
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    //========== Handlers ==========//

    // Invalidates the layout whenever the card template's size changes
    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler = new Signal.Handler<List<PropertyChange<CardTemplate>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<CardTemplate>> data)
        {
            for (PropertyChange<CardTemplate> change : data)
            {
                // Invalidates once per matching change. A list holding both a width and a height
                // change invalidates the layout twice, and getLayout may first load the layout
                // from the database.
                if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height"))
                {
                    getLayout().invalidate();
                }
            }
        }
    };
}
