/*
 * Opens one shared SQLite file and gives each subclass its own table in it. The constructor opens
 * the database and then, unless the table name is empty, checks sqlite_master and creates the
 * table if it is missing. Its columns come from two parallel arrays of names and types. Protected
 * insert, update and select methods let subclasses work on that table. Each select returns a
 * BaseCursor that the caller must close.
 */
package jp.co.albetro.faceapp.common.Data.DB.Base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

    /**
     * Every adapter uses this one file, so all tables share one database.
     */
    final String DATABASE_NAME = "mydb.db";
    final int DATABASE_VERSION = 1;
    public String TABLE_NAME = "";
    public final String COL_ID = "_id";
    /**
     * COL_LIST[i] gets type TYPE_LIST[i], so TYPE_LIST must be at least as long as COL_LIST.
     */
    public String[] COL_LIST =null;
    public String[] TYPE_LIST =null;

    protected final Context context;
    protected DatabaseHelper dbHelper;
    protected SQLiteDatabase db;

    public DBAdapter(Context context,String tableName,String[] colList, String[] typeList)
    {
        TABLE_NAME = tableName;
        COL_LIST = colList;
        TYPE_LIST = typeList;

        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
        // Must come before the existence query, because selectSQL needs db to be set.
        open();

        if(TABLE_NAME.equals("")){
            return;
        }

        // Create the table only if it does not exist yet
        String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?;";
        BaseCursor cursor = selectSQL(sql, TABLE_NAME);

        // COUNT(*) yields one row, and moveToNext guards against an empty cursor. The cursor is
        // closed before the CREATE runs.
        boolean exists = cursor.moveToNext() && cursor.getInt(0)>0;
        cursor.cursor.close();
        if(exists){
            return;
        }

        // Names are concatenated because identifiers cannot be bound. Table "face" with
        // {"name"}/{"TEXT"} gives "CREATE TABLE face ( _id INTEGER PRIMARY KEY AUTOINCREMENT  ,
        // name TEXT NOT NULL );".
        sql ="CREATE TABLE " + TABLE_NAME + " ( " + COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT ";
        for(int i=0;i<COL_LIST.length;i++){
            sql = sql + " , " + COL_LIST[i] + " " + TYPE_LIST[i]+ " NOT NULL ";
        }
        sql = sql + ");";

        db.execSQL(sql);
    }

    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Nulls db, so any query before another open() throws NullPointerException.
     */
    public void close() {
        dbHelper.close();
        db=null;
    }
    /**
     * Returns false when the table was already empty, because zero rows were removed.
     */
    public boolean deleteAll() {
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    public boolean delete(String where, String... whereArgs) {
        return db.delete(TABLE_NAME, where, whereArgs) > 0;
    }

    /**
     * insertOrThrow raises SQLException on failure, so errors arrive as exceptions. Every column
     * is NOT NULL, so cv must fill them all.
     */
    protected boolean insert(ContentValues cv) {
        long num = db.insertOrThrow(TABLE_NAME, null, cv);
        return num >= 0;
    }

    protected boolean update(ContentValues cv, String where, String... whereArgs) {
        // A count of 0 still gives true, so true does not mean a row matched.
        int num = db.update(TABLE_NAME, cv, where, whereArgs);
        return num >= 0;
    }

    /**
     * Selects every column, and the caller owns and must close the returned cursor.
     */
    protected BaseCursor select(String where, String... whereArgs) {
        Cursor c = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        return new BaseCursor(c);
    }
    protected BaseCursor selectAll() {
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        return new BaseCursor(c);
    }
    protected BaseCursor selectSQL(String sql, String... whereArgs) {
        Cursor c = db.rawQuery(sql,whereArgs);
        return new BaseCursor(c);
    }

    /**
     * onCreate and onUpgrade do nothing because tables are made by the adapter constructor.
     * Raising DATABASE_VERSION therefore changes no schema.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        }
    }
}
