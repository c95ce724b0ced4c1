/*
 * Immutable record of one property change: the changed object, the property name, the old and new
 * values, and an optional origin. The static createList helpers wrap one such change in a new
 * single-element list, for callers that pass changes around as lists.
 */
package com.cytaza.android2.signal;

import java.util.ArrayList;
import java.util.List;

public class PropertyChange<T> {

    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue,
            Object newValue) {
        // Delegates with a null origin, which getOrigin then returns.
        return createList(changedObject, propertyName, oldValue, newValue, null);
    }

    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue,
            Object newValue, Object origin) {
        // Each call returns a fresh ArrayList, so the caller may add further changes to it.
        List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();

        changeList.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue, origin));

        return changeList;
    }

    private final T _changedObject;

    private final Object _newValue;

    private final Object _oldValue;

    private final String _propertyName;

    private final Object _origin;

    public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin) {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _origin = origin;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    /**
     * Returns the origin object of this change, or null if none was given.
     */
    public Object getOrigin() {
        return _origin;
    }

}
