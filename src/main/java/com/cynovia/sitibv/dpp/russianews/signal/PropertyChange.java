/*
 * Holds one property change in final fields: the changed object, the property name, its old and
 * new values, and an optional origin. The createList helpers wrap a single change in a fresh
 * ArrayList for callers that take a list of changes.
 */
package com.cynovia.sitibv.dpp.russianews.signal;

import java.util.ArrayList;
import java.util.List;

/** Wrapped information about the change of a property of some object. */
public class PropertyChange<T>
{
    private final T _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;
    private final Object _origin;

    public static <T> List<PropertyChange<T>> createList(
            T changedObject, String propertyName, Object oldValue, Object newValue)
    {
        // Delegates with a null origin, so getOrigin returns null for changes built this way.
        return createList(changedObject, propertyName, oldValue, newValue, null);
    }

    public static <T> List<PropertyChange<T>> createList(
            T changedObject,
            String propertyName,
            Object oldValue,
            Object newValue,
            Object origin)
    {
        // A new ArrayList on each call, so the caller can append further changes without touching
        // any other list.
        List<PropertyChange<T>> changeList = new ArrayList<>();
        changeList.add(new PropertyChange<>(changedObject, propertyName, oldValue, newValue, origin));
        return changeList;
    }

    public PropertyChange(
            T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
    {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _origin = origin;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

    public Object getOrigin()
    {
        return _origin;
    }
}
