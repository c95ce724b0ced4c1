/*
 * Persists a content card through ORMLite. On top of ContentElement it adds a tap action and a web
 * link URL, both read from a BannerDescriptor at construction and merged in later by updateWith.
 * updateWith lets the base class apply the shared fields with its signal held back. It then adds
 * its own changes under the write lock, marks the row unwritten if anything changed, and
 * dispatches one combined signal. The DAO is created lazily from the statically injected
 * persistence manager. postConstruct places each instance in that DAO's object cache.
 */
package com.cytaza.android2.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.BannerDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.utils.ModificationKey;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A card that is neither an article nor a collection, such as a promotion. Tapping it does what
 * its tap action says; with WEB_LINK it opens getWebLinkUrl().
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {

    public enum TapAction {
        NONE, WEB_LINK;

        /**
         * Reads "webLink" or "WEB_LINK" style values, ignoring case; anything else is NONE.
         */
        public static TapAction parse(final String value) {
            // Underscores are stripped on both sides, so "webLink", "WEB_LINK" and "web_link" all
            // match WEB_LINK; null compares as the empty string and ends as NONE.
            final String name = value != null ? value.replace("_", "") : "";
            for (TapAction action : values()) {
                if (action.name().replace("_", "").equalsIgnoreCase(name)) {
                    return action;
                }
            }
            return NONE;
        }
    }

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao() call; _persistenceManager must be statically injected first.
     */
    static Dao<Banner, String> _dao = null;
    /**
     * Returned by getDatabaseLock, so Entity.persist writes Banner rows while holding it.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<Banner, String> getDao() throws SQLException {
        // Created on the first call and reused after that.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Banner.class, "Banner");
        }
        return _dao;
    }

    @DatabaseField(columnName = "tapAction")
    private TapAction _tapAction = TapAction.NONE;

    @DatabaseField(columnName = "webLinkUrl")
    private String _webLinkUrl;

    /** Used by ORMLite and by injection. */
    Banner() {
    }

    public Banner(final BannerDescriptor desc) {
        super(desc);
        // parse(null) gives NONE, so a descriptor without a tap action yields NONE.
        _tapAction = TapAction.parse(desc.tapAction);
        _webLinkUrl = getWebLinkUrl(desc);
    }

    /**
     * The "webLink" link, else the descriptor's url.
     */
    private static String getWebLinkUrl(final BannerDescriptor desc) {
        final String href = href(desc, "webLink");
        // With no "webLink" link, desc.url is used, and that may itself be null.
        return href != null ? href : desc.url;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Registers this instance in the DAO's object cache under its id; a failure is only
        // logged, and construction still completes.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Banner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Banner";
    }

    @Override
    public List<PropertyChange<Banner>> updateWith(final ModificationKey key, final Object caller, final EntityDescriptor desc,
            final boolean suppressChangeSignal) {
        if (!(desc instanceof BannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a BannerDescriptor to update a Banner");
        }
        final BannerDescriptor bannerDescriptor = (BannerDescriptor) desc;
        final List<PropertyChange<Banner>> changes;
        _writeLock.lock();
        try {
            // Passes true so the base class sends no signal; its change list is extended below and
            // dispatched once, with every change.
            changes = super.updateWith(key, caller, desc, true);
            // A missing tap action keeps the current one, so only a present value can change it.
            if (bannerDescriptor.tapAction != null) {
                final TapAction tapAction = TapAction.parse(bannerDescriptor.tapAction);
                if (tapAction != _tapAction) {
                    changes.add(new PropertyChange<Banner>(this, "tapAction", _tapAction, tapAction, caller));
                    _tapAction = tapAction;
                }
            }
            final String webLinkUrl = getWebLinkUrl(bannerDescriptor);
            // A null URL never clears the stored one; only a different non-null value replaces it.
            if (webLinkUrl != null && !webLinkUrl.equals(_webLinkUrl)) {
                changes.add(new PropertyChange<Banner>(this, "webLinkUrl", _webLinkUrl, webLinkUrl, caller));
                _webLinkUrl = webLinkUrl;
            }
            if (!changes.isEmpty()) {
                // Clearing the flag makes the next persist() write the row again.
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // Sent after the write lock is released, so listeners reading the banner from other
        // threads are not blocked.
        if (!changes.isEmpty() && !suppressChangeSignal) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    public TapAction getTapAction() {
        _readLock.lock();
        try {
            return _tapAction;
        } finally {
            _readLock.unlock();
        }
    }

    public String getWebLinkUrl() {
        _readLock.lock();
        try {
            return _webLinkUrl;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<Banner, String> getInternalDao() throws SQLException {
        // Entity.persist uses this DAO and DATABASE_LOCK to write the row.
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
