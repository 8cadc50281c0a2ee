/*
 * Wraps an Android Cursor so rows can be read by column name as well as by index, plus boolean and
 * Date conversions. Each name-based getter resolves the index through getColumnIndex and then
 * calls the index-based one. The wrapper does not close anything; callers close the exposed cursor
 * field themselves.
 */
package jp.co.albetro.faceapp.common.Data.DB.Base;

import android.database.Cursor;

import java.util.Date;

public class BaseCursor {

    /**
     * Left public so owners can close the underlying cursor directly, as DBAdapter does after its
     * table check.
     */
    public Cursor cursor=null;

    public BaseCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }
    public int getCount() {
        return cursor.getCount();
    }
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }
    /**
     * Android's getColumnIndex returns -1 for an unknown name, and that -1 is passed on unchecked.
     */
    public String getString(String columnName) {
        return getString(getColumnIndex(columnName));
    }
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }
    public int getInt(String columnName) {
        return getInt(getColumnIndex(columnName));
    }
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }
    public long getLong(String columnName) {
        return getLong(getColumnIndex(columnName));
    }
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }
    public float getFloat(String columnName) {
        return getFloat(getColumnIndex(columnName));
    }
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }
    public double getDouble(String columnName) {
        return getDouble(getColumnIndex(columnName));
    }
    public int getType(int columnIndex) {
        return cursor.getType(columnIndex);
    }
    public int getType(String columnName) {
        return getType(getColumnIndex(columnName));
    }
    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }
    public boolean isNull(String columnName) {
        return isNull(getColumnIndex(columnName));
    }

    /**
     * Only exactly 1 reads as true, so a stored 2 or -1 reads as false.
     */
    public boolean getBool(int columnIndex) {
        return getInt(columnIndex) == 1;
    }
    public boolean getBool(String columnName) {
        return getBool(getColumnIndex(columnName));
    }

    /**
     * Treats the column as epoch milliseconds, so a stored 1000 becomes one second after 1970. Any
     * exception is swallowed and yields null instead.
     */
    public Date getDate(String columnName) {
        try {
            return new Date(getLong(getColumnIndex(columnName)));
        }catch (Exception e){
        }
        return null;
    }
}
