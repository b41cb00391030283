/*
 * Maps Operation-typed entity fields onto a string column for ORMLite, in one direction only.
 * javaToSqlArg writes the id of an Operation that also implements Persistent. sqlArgToJava returns
 * null, so reading a row never rebuilds the Operation. One shared instance is handed out by
 * getSingleton, and isValidForField accepts any field whose declared type is Operation or a
 * subtype of it.
 */
package com.cynovia.sitibv.dpp.russianews.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * j256 ORMLite DataType for handling Operation object fields.
 *
 */
public class OperationType extends BaseDataType {

    /**
     * Ensure this class is a singleton.
     */
    private final static OperationType _singleton = new OperationType();

   /**
     * List of the class names we handle.
     */
    private final static String[] _associatedClassNames = {
        "com.cynovia.sitibv.dpp.russianews.operation.Operation"
    };

    /**
     * Use getSingleton() instead.
     */
    private OperationType() {
        // No classes are passed here; the handled type is named through getAssociatedClassNames
        // and checked by isValidForField.
        super(SqlType.STRING, new Class<?>[0]);
    }

    /**
     * Use getSingleton() instead.
     */
    protected OperationType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    /**
     * Get the singleton instance of this class.
     */
    public static OperationType getSingleton() {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames() {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
            int columnPos) throws SQLException {

        // An Operation object is never de-serialized from the database.
        return null;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject)
            throws SQLException {

        try {
            Operation<?> value = (Operation<?>)javaObject;
            // A null value, or an Operation that is not Persistent, is stored as SQL null; an
            // object of another type fails the cast and is rethrown below as an SQLException.
            return (value instanceof Persistent) ? value.getId() : null;
        } catch (Exception e) {
            throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr)
            throws SQLException {
        throw new SQLException("Default values for Operation types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
            int columnPos) throws SQLException {
        // The column is read as a plain string, but sqlArgToJava ignores such a value and returns
        // null.
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field) {
        return Operation.class.isAssignableFrom(field.getType());
    };

    @Override
    public boolean isComparable() {
        return false;
    };

    @Override
    public boolean isAppropriateId() {
        return false;
    };

    @Override
    public Class<?> getPrimaryClass() {
        return Operation.class;
    }
}
