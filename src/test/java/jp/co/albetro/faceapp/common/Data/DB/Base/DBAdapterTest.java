/*
 * Drives a small people table built on DBAdapter through insert, select, raw SQL, update and
 * delete, and reads rows back through BaseCursor's typed getters. PeopleTable fills ContentValues
 * for insert and turns a cursor row into a Person. The tests check that the table lives in
 * mydb.db, that a second adapter sees the first one's rows and that columns reject nulls. They
 * also check that an adapter with an empty table name can still query a table made by another
 * adapter.
 */
package jp.co.albetro.faceapp.common.Data.DB.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import jp.co.albetro.faceapp.common.Data.BaseData;


/** A table of the app's own through DBAdapter, BaseCursor and BaseData. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static class Person extends BaseData {
        String name;
        int liked;
        long met;
    }

    /**
     * The column names and types are parallel arrays: name is TEXT, while liked and met are
     * INTEGER.
     */
    static class PeopleTable extends DBAdapter {
        PeopleTable(Context context) {
            super(context, "people", new String[]{"name", "liked", "met"}, new String[]{"TEXT", "INTEGER", "INTEGER"});
        }

        boolean add(Person person) {
            ContentValues values = new ContentValues();
            values.put("name", person.name);
            values.put("liked", person.liked);
            values.put("met", person.met);
            return insert(values);
        }

        /**
         * Fills only ID and name; liked and met are read straight from the cursor by the caller.
         */
        Person read(BaseCursor cursor) {
            Person person = new Person();
            person.ID = cursor.getLong(COL_ID);
            person.name = cursor.getString("name");
            return person;
        }
    }

    private static Person person(String name, int liked, long met) {
        Person person = new Person();
        person.name = name;
        person.liked = liked;
        person.met = met;
        return person;
    }

    @Test
    public void tableIsMadeOnceInMydbAndKeepsItsRowsThroughEveryCall() {
        PeopleTable table = new PeopleTable(context);
        // The liked value comes from boolValue(true); the later select on liked=1 finds this row,
        // so that value is stored as 1.
        assertTrue(table.add(person("a", new Person().boolValue(true), 86_400_000L)));
        assertTrue(table.add(person("b", 2, 0)));
        assertTrue(context.getDatabasePath("mydb.db").exists());

        PeopleTable again = new PeopleTable(context);
        assertTrue(again.add(person("c", 0, 5)));
        BaseCursor all = again.selectAll();
        assertEquals(3, all.getCount());
        all.moveToNext();
        Person first = again.read(all);
        // Here the first row read is a, with ID 1, since each test starts with an empty database.
        assertEquals(1, first.ID);
        assertEquals("a", first.name);
        assertTrue(all.getBool("liked"));
        // met holds milliseconds: 86,400,000 reads back as the Date one day after the epoch.
        assertEquals(new Date(86_400_000L), all.getDate("met"));
        all.moveToNext();
        // Row b stored liked as 2, which getBool reads as false, so getBool is not a plain
        // non-zero test.
        assertFalse(all.getBool("liked"));

        ContentValues liked = new ContentValues();
        liked.put("liked", 1);
        assertTrue(again.update(liked, "name=?", "b"));
        BaseCursor b = again.select("liked=?", "1");
        // After b's update both a and b have liked 1.
        assertEquals(2, b.getCount());
        BaseCursor sql = again.selectSQL("SELECT name FROM people WHERE met=?", "5");
        sql.moveToNext();
        assertEquals("c", sql.getString(0));

        // delete and deleteAll return whether any row went; the repeated calls find nothing and
        // return false.
        assertTrue(again.delete("name=?", "c"));
        assertFalse(again.delete("name=?", "c"));
        assertTrue(again.deleteAll());
        assertFalse(again.deleteAll());
    }

    /**
     * Only name is given, so the NOT NULL columns liked and met make the insert throw.
     */
    @Test(expected = SQLiteConstraintException.class)
    public void everyColumnIsNotNull() {
        ContentValues values = new ContentValues();
        values.put("name", "no dates");
        new PeopleTable(context).insert(values);
    }

    @Test
    public void cursorReadsUnknownColumnsAsNoDateAndEmptyTableNameSkipsTheTable() {
        PeopleTable table = new PeopleTable(context);
        table.add(person("a", 1, 1));
        BaseCursor cursor = table.selectAll();
        cursor.moveToNext();
        assertNull(cursor.getDate("missing"));

        // An empty table name with null columns makes no table, yet the adapter opens the same
        // database, so it counts the row that PeopleTable added.
        DBAdapter raw = new DBAdapter(context, "", null, null);
        BaseCursor count = raw.selectSQL("SELECT COUNT(*) FROM people WHERE name=?", "a");
        count.moveToNext();
        assertEquals(1, count.getInt(0));
    }
}
