/*
 * Lets ORMLite store an Operation field as a string column holding the Operation's id. On write,
 * javaToSqlArg casts the field value and saves getId() only for Operations that are also
 * Persistent, and a null column otherwise. On read, resultToSqlArg fetches the raw string and
 * sqlArgToJava maps it to null, so no Operation is rebuilt from the column. ORMLite reaches the
 * shared instance through getSingleton.
 */
package com.cytaza.android2.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.persistence.Persistent;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * A subclass of {@link BaseDataType} that persists {@link Operation} fields to a database by storing
 * the id of the Operation when it is {@link Persistent}.
 */
public class OperationType extends BaseDataType {

    /**
     * Shared instance handed out by getSingleton; the no-arg constructor is private, so this is
     * the only instance of this exact class.
     */
    private static final OperationType _singleton = new OperationType();

    private static final String[] _associatedClassNames = new String[] {
        "com.cytaza.android2.operation.Operation"
    };

    private OperationType() {
        // Columns are SQL strings; the handled class is named through getAssociatedClassNames
        // rather than this empty Class array.
        super(SqlType.STRING, new Class[0]);
    }

    /**
     * Lets a subclass choose another SQL type and class list.
     */
    protected OperationType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    public static OperationType getSingleton() {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames() {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
        throws SQLException {
        return null;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        try {
            Operation<?> operation = (Operation<?>) javaObject;
            // A value that is not an Operation fails the cast and is rethrown below as
            // SQLException; an Operation that is not Persistent gives a null column.
            return (operation instanceof Persistent) ? operation.getId() : null;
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
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
        throws SQLException {
        // Reads the raw column text, which is then passed to sqlArgToJava.
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field) {
        // Accepts fields declared as Operation or any subtype of it.
        return Operation.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable() {
        return false;
    }

    @Override
    public boolean isAppropriateId() {
        // Keeps such a field from being used as the table's id column.
        return false;
    }

    @Override
    public Class<?> getPrimaryClass() {
        return Operation.class;
    }
}
