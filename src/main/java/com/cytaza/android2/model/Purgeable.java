package com.cytaza.android2.model;

import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.utils.ModificationKey;

import java.sql.SQLException;

/**
 * Represents some object that can be managed by the PurgeManager. Access time information related to each object can
 * be updated using the enclosed methods. Objects that can be purged must provide an ID.
 *
 */
public interface Purgeable extends OperationOwner {
    /**
     * Retrieves the last-accessed timestamp for this object. This is a relative number that is defined internally by the
     * implementer, but is meant to be comparable between two arbitrary objects.
     */
    public long getLastAccessedTime();

    /**
     * Updates the last-accessed time for this object with the supplied value.
     */
    public void setLastAccessedTime(ModificationKey key, long lastAccessedTime);

    /**
     * Declared here so changes made through this interface, such as access times, can be written
     * out. Failures surface as SQLException.
     */
    public void persist() throws SQLException;

    public String getLocalStorageId();

    /**
     * Required because purgeable objects must provide an id.
     */
    public String getId();
}
