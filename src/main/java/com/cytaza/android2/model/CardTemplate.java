/*
 * Models a card's design template as an ORMLite-persisted entity: size, blueprint, background
 * color, per-side borders, margins and padding, an image and a metadata group. Instances come
 * either from the database through the no-arg constructor or from a parsed CardTemplateDescriptor.
 * updateWith then merges descriptor fields under the write lock, collects PropertyChange records
 * and dispatches them as one signal. The lazily created DAO, the index counter and DATABASE_LOCK
 * are static and shared by all instances, while distilled layouts are cached per instance by
 * matrix and orientation.
 */
package com.cytaza.android2.model;

import android.util.DisplayMetrics;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cytaza.android2.browseview.utils.CardTemplateDistiller;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.enums.Orientation;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.persistence.ModelObjectCache;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.persistence.Persistent;
import com.cytaza.android2.signal.PropertyChange;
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
 * CardTemplate represents the visual design aspects of a card, i.e. the design template with specifications about
 * image formats, text formatting, etc... that is being applied to a card
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> implements Persistent {
    /**
     * Shared by every CardTemplate; stays null until getDao first runs.
     */
    static Dao<CardTemplate, String> _dao = null;

    public static Dao<CardTemplate, String> getDao() throws SQLException {
        // Created on the first call through the statically injected persistence manager, so static
        // injection must have run before any DAO access.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
        }
        return _dao;
    }

    /**
     * -1 is a sentinel meaning the counter has not yet been seeded from the table.
     */
    private static int _count = -1;

    /**
     * Returns an incremented index that can be used as the CardTemplate
     * database table row index. The counter starts at the current row count.
     *
     * @return Returns an incremented index.
     */
    public synchronized static int getNextIndex()
            throws SQLException {
        // On the first call the counter is seeded from the row count. If the table holds 5 rows,
        // this call returns 5 and leaves _count at 6, and the next call returns 6.
        if (_count == -1) {
            // The count query takes DATABASE_LOCK so it cannot interleave with other CardTemplate
            // database work that uses the same lock.
            synchronized (DATABASE_LOCK) {
                _count = (int)CardTemplate.getDao().countOf();
            }
        }

        return _count++;
    }

    @Override
    protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    // special static class for persistence synchronization, so any work
    // done involving CardTemplate objects can be synchronized when raw SQL
    // methods are used.
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * The column is unique, which is why new templates take their index from getNextIndex rather
     * than choosing one.
     */
    @DatabaseField(columnName = "index", unique = true)
    private int _index;
    @DatabaseField(columnName = "width")
    private int _width;
    @DatabaseField(columnName = "height")
    private int _height;
    @DatabaseField(columnName = "cardBlueprint")
    private CardBlueprint _blueprint;
    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;
    /**
     * Stored as a serialized blob, so the map's key and value types must stay serializable and
     * compatible with rows already stored.
     */
    @DatabaseField(columnName = "borders", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, CardTemplateDescriptor.Border> _borders;
    @DatabaseField(columnName = "margins", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _margins;
    @DatabaseField(columnName = "padding", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _padding;
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE)
    private CardTemplateDescriptor.TemplateImage _image;
    @DatabaseField(columnName = "metadataGroup", dataType = DataType.SERIALIZABLE)
    private CardTemplateDescriptor.MetadataGroup _metadataGroup;

    // for JSON -> descriptor parsing.
    @Inject
    EntityDeliveryServiceParser _entityParser;

    /**
     * Starts false for database-loaded instances; only the descriptor constructor sets it true.
     */
    private AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);

    /**
     * Has no DatabaseField, so it is not persisted and starts empty for each instance. Keys are
     * built as matrix hash code, underscore, orientation.
     */
    final private Map<String, DistilledCardTemplate> _distilledCache = new HashMap<String, DistilledCardTemplate>();


    /**
     * Marks the instance as already persisted because it is expected to be filled from a database
     * row. The injection adapter's get also builds templates through this constructor.
     */
    public CardTemplate() {
        // set the new template as persisted.
        _persisted.set(true);
    }

    public CardTemplate(CardTemplateDescriptor desc) {
        super(desc);
        try {
            // If the index query fails, the error is only logged and _index keeps its default of
            // 0.
            _index = getNextIndex();
        }
        catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to generate new unique CardTemplate index");
        }
        // The three int fields go through PrimitiveUtils.safeAssign, while the object-typed fields
        // are copied straight from the descriptor.
        _width = PrimitiveUtils.safeAssign(desc.width);
        _height = PrimitiveUtils.safeAssign(desc.height);
        _blueprint = desc.blueprint;
        _backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
        _borders = desc.borders;
        _margins = desc.margins;
        _padding = desc.padding;
        _image = desc.image;
        _metadataGroup = desc.metadataGroup;
        _hasLoadedPublication.set(true);
    }

    /**
     * Runs the Entity setup first, then registers this instance in the DAO's ModelObjectCache
     * under its id without raising a cache signal.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        try {
            // put this object into the DAO's object cache without signaling.
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(CardTemplate.class, getId(), this);
        }
        catch (SQLException e) {
            // A failed cache registration is only logged, and the object remains usable.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "CardTemplate";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream stream)
            throws EntityDeliveryServiceParserException {
        // Depends on the injected _entityParser, so members injection must have happened before
        // JSON is parsed.
        return _entityParser.parseCardTemplate(stream);
    }

    @Override
    public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object source, EntityDescriptor desc, boolean suppressChange) {
        List<PropertyChange<CardTemplate>> changeList;

        // The type is checked before the write lock is taken, so a wrong descriptor throws without
        // holding the lock.
        if (!(desc instanceof CardTemplateDescriptor)) {
            throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
        }

        CardTemplateDescriptor cardTemplateDesc = (CardTemplateDescriptor) desc;

        _writeLock.lock(); // prevent any changes from happening while we're updating.
        // Passing true stops the base class from dispatching its own signal. Its changes begin the
        // list that the fields below extend, so a single combined signal can go out at the end.
        changeList = super.updateWith(key, source, desc, true);

        try {
            // template specifics
            if (cardTemplateDesc.width != null && !cardTemplateDesc.width.equals(_width)) {
                // A scalar changes only when the descriptor has a value that differs from the
                // current one. For example, with _width 300 and desc.width 320, a change from 300
                // to 320 is recorded; with desc.width 300, nothing is recorded.
                changeList.add(new PropertyChange<CardTemplate>(this, "width", _width, cardTemplateDesc.width, source));
                _width = cardTemplateDesc.width;
            }

            if (cardTemplateDesc.height != null && !cardTemplateDesc.height.equals(_height)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "height", _height, cardTemplateDesc.height, source));
                _height = cardTemplateDesc.height;
            }

            if (cardTemplateDesc.blueprint != null && !cardTemplateDesc.blueprint.equals(_blueprint)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "cardBlueprint", _blueprint, cardTemplateDesc.blueprint, source));
                _blueprint = cardTemplateDesc.blueprint;
            }

            if (cardTemplateDesc.backgroundColor != null && !cardTemplateDesc.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "backgroundColor", _backgroundColor, cardTemplateDesc.backgroundColor, source));
                _backgroundColor = cardTemplateDesc.backgroundColor;
            }

            // set any modified, they're all on the object.
            if (cardTemplateDesc.borders != null) {
                // Unlike the scalars above, borders, margins, padding, image and metadata group
                // are recorded as changed whenever the descriptor supplies them, even when equal
                // to the current value.
                changeList.add(new PropertyChange<CardTemplate>(this, "borders", _borders, cardTemplateDesc.borders, source));
                _borders = cardTemplateDesc.borders;
            }
            if (cardTemplateDesc.margins != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "margins", _margins, cardTemplateDesc.margins, source));
                _margins = cardTemplateDesc.margins;
            }
            if (cardTemplateDesc.padding != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "padding", _padding, cardTemplateDesc.padding, source));
                _padding = cardTemplateDesc.padding;
            }
            if (cardTemplateDesc.image != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "image", _image, cardTemplateDesc.image, source));
                _image = cardTemplateDesc.image;
            }
            if (cardTemplateDesc.metadataGroup != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "metadataGroup", _metadataGroup, cardTemplateDesc.metadataGroup, source));
                _metadataGroup = cardTemplateDesc.metadataGroup;
            }

            // Any recorded change, including one from the base class, marks the object as needing
            // to be saved again.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        }
        finally {
            _writeLock.unlock(); // remove our hold on changes from happening.
            // The signal goes out after the lock is released, so listeners that read the template
            // do not run while the update holds the write lock. Nothing is sent when the list is
            // empty or the caller asked for suppression.
            if (!changeList.isEmpty() && !suppressChange) {
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

    // ------------ ACCESSORS ------------ //

    public int getIndex() {
        return _index;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public String getMargin(Layout layout) {
        // Returns null when there is no entry for the layout.
        return _margins.get(layout);
    }

    public String getPadding(Layout layout) {
        return _padding.get(layout);
    }

    public CardBlueprint getBlueprint() {
        return _blueprint;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public CardTemplateDescriptor.Border getBorder(Layout layout) {
        return _borders.get(layout);
    }

    public CardTemplateDescriptor.TemplateImage getImage() {
        return _image;
    }

    public CardTemplateDescriptor.MetadataGroup getMetadataGroup() {
        return _metadataGroup;
    }

    public boolean hasDistilled(CardMatrix matrix, Orientation orientation) {
        // With a matrix hash code of 42, the key is "42_" followed by the orientation's string
        // form. The same key format is used by getDistilled and distill.
        return _distilledCache.containsKey(matrix.hashCode() + "_" + orientation);
    }

    public DistilledCardTemplate getDistilled(CardMatrix matrix, Orientation orientation) {
        return _distilledCache.get(matrix.hashCode() + "_" + orientation);
    }

    public void distill(DistilledCardTemplate distilled, int cellWidth, int cellHeight, int margin, int gutter, int numColumns, DisplayMetrics displayMetrics, CardMatrix matrix, Orientation orientation) {
        // Shell templates are only logged and never distilled, so no cache entry is made for them.
        if (isShell()) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, getName() + " [" + getId() + "] Attempting to distill shell template!");
        }
        else {
            // The distiller fills the caller-supplied object from this template's values, and that
            // same object is then cached for later getDistilled calls.
            CardTemplateDistiller.distill(distilled, this, cellWidth, cellHeight, margin, gutter, numColumns, displayMetrics);
            _distilledCache.put(matrix.hashCode() + "_" + orientation, distilled);
        }
    }

    public enum Layout {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public enum CardBlueprint {
        IMAGE_ON_TOP, IMAGE_ON_LEFT, IMAGE_ON_RIGHT, FULL_IMAGE, METADATA_ONLY;

        /**
         * Maps the layout names to blueprints; for example, "image-left" gives IMAGE_ON_LEFT. An
         * unknown name is logged and yields null, and a null argument throws NullPointerException
         * from equals.
         */
        public static CardBlueprint parse(String layout) {
            CardBlueprint result = null;
            if (layout.equals("no-image"))
                result = METADATA_ONLY;
            else if (layout.equals("full-image"))
                result = FULL_IMAGE;
            else if (layout.equals("image-top"))
                result = IMAGE_ON_TOP;
            else if (layout.equals("image-left"))
                result = IMAGE_ON_LEFT;
            else if (layout.equals("image-right"))
                result = IMAGE_ON_RIGHT;
            else
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Layout Specified: " + layout);

            return result;
        }
    }

    public enum TextAlignment {
        LEFT, CENTER, RIGHT;

        public static TextAlignment parse(String align) {
            TextAlignment result = null;

            // Matching is exact and case-sensitive, so "Left" is logged as invalid and the method
            // returns null.
            if (align.equals("left"))
                result = LEFT;
            else if (align.equals("center"))
                result = CENTER;
            else if (align.equals("right"))
                result = RIGHT;
            else
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Text Alignment: " + align);

            return result;
        }
    }

    public enum GroupAlignment {
        TOP, CENTER, BOTTOM;

        public static GroupAlignment parse(String align) {
            GroupAlignment result = null;

            if (align.equals("top")) {
                result = TOP;
            }
            else if (align.equals("middle")) {
                result = CENTER;
            }
            else if (align.equals("bottom")) {
                result = BOTTOM;
            }
            else
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Metadata Alignment: " + align);

            return result;
        }
    }
}
