package com.cytaza.android2.model;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.joins.CollectionElement;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * One collection element shown on a browse page, at the matrix cell the layout algorithm gave it.
 * It is stored inside the collection's CardMatrix column, so it keeps the element's row id and
 * loads the element again after being read back.
 */
public class Card implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient CollectionElement _collectionElement;
    private int _collectionElementId;
    private CardMatrix.MatrixIndex _location = null;

    public Card(final CollectionElement collectionElement) {
        _collectionElement = collectionElement;
    }

    public synchronized CollectionElement getCollectionElement() {
        if (_collectionElement == null) {
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    _collectionElement = CollectionElement.getDao().queryForId(_collectionElementId);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the CollectionElement of a Card");
                }
            }
        }
        return _collectionElement;
    }

    public ContentElement<?> getContentElement() {
        return getCollectionElement().getContentElement();
    }

    public CardTemplate getTemplate() {
        return getCollectionElement().getCardTemplate();
    }

    /**
     * The top left cell of the card, or null before it is placed.
     */
    public CardMatrix.MatrixIndex getLocation() {
        return _location;
    }

    void setLocation(final CardMatrix.MatrixIndex location) {
        _location = location;
    }

    private synchronized void writeObject(final ObjectOutputStream out) throws IOException {
        // The element gets its id only when its row is first written, so the id is taken now.
        if (_collectionElement != null) {
            _collectionElementId = _collectionElement.getId();
        }
        out.defaultWriteObject();
    }
}
