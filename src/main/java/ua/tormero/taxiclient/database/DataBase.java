/*
 * Stores city places and messages in a SQLite database that ships with the app and is opened
 * through SQLiteAssetHelper. Places live in one table, and a numeric type column separates streets
 * (1) from objects (2). Read methods build a cursor, move it to the first row and return it, so
 * callers can read row 0 at once. Write methods open a writable handle, run their statement and
 * close it, then return the shared cursor field. That field holds whatever the latest read
 * produced, or null if no read has run on this instance yet.
 */
package ua.tormero.taxiclient.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DataBase extends SQLiteAssetHelper {
    /**
     * Name of the database file that SQLiteAssetHelper copies from the app's assets and opens.
     */
    private final static String DATABASE_NAME = "OptimalTaxi.db";
    private final static int DATABASE_VERSION = 1;

    /**
     * CursorAdapter needs a column with exactly this name, which is why searchStreet puts it in
     * its projection.
     */
    private final static String TABLE_FIELD_ID = "_id";
    /**
     * This one table holds both streets and objects; the type column tells them apart.
     */
    private final static String TABLE_NAME_STREET = "CityObject";
    private final static String TABLE_STREET_NAME = "name";
    private final static String TABLE_STREET_OLD_NAME = "old_name";
    /**
     * The fixed filters below use 1 for streets and 2 for objects.
     */
    private final static String TABLE_STREET_TYPE = "type";

    private final static String TABLE_NAME_MESSAGE = "Messages";
    private final static String TABLE_MESSAGE_ID = "id_message";
    private final static String TABLE_MESSAGE_TYPE = "message_type";
    private final static String TABLE_MESSAGE_TEXT = "message_text";
    private final static String TABLE_MESSAGE_DATE = "message_date";
    /**
     * Stored as an int: 0 means unread and 1 means read, which is the value isMessageRead sets.
     */
    private final static String TABLE_MESSAGE_IS_READ = "is_read";

    private final static String SELECT_ALL = "*";
    /**
     * A space is always added between this keyword and the table name when it is used.
     */
    private final static String DELETE_FROM = "DELETE FROM";

    /**
     * These three fields are shared by every method, and each read overwrites the cursor that the
     * write methods later return.
     */
    private SQLiteDatabase sqLiteDatabase;
    private SQLiteQueryBuilder sqLiteQueryBuilder;
    private Cursor cursor;

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns every column and row of the places table, with no type filter and no order. An empty
     * table still returns a cursor; moveToFirst just reports false.
     */
    public Cursor getAllValues() {
        sqLiteDatabase = getReadableDatabase();
        sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String[] sqlSelect = {SELECT_ALL};
        String sqlTables = TABLE_NAME_STREET;
        sqLiteQueryBuilder.setTables(sqlTables);
        cursor = sqLiteQueryBuilder.query(sqLiteDatabase, sqlSelect, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor addAllStreet(String query) {
        sqLiteDatabase = getWritableDatabase();

        // The input holds several SQL statements separated by "; "
        String sqlQuery[] = query.split("; ");
        // Each statement runs on its own, so a failing one is logged and skipped while the rest
        // still run.
        for (int i = 0; i < sqlQuery.length; i++) {
            try {
                // The whole statement is upper-cased, string literals included, so a value written
                // as 'main st' is stored as 'MAIN ST'.
                sqLiteDatabase.execSQL(sqlQuery[i].toUpperCase());
                Log.d("OptimalTaxi", "query=" + sqlQuery[i]);
            } catch (RuntimeException e) {
                Log.d("OptimalTaxi", "query Error=" + e);
            }
        }
        sqLiteDatabase.close();
        return cursor;
    }

    /**
     * Clears both streets and objects; the messages table is untouched.
     */
    public Cursor deleteAll() {
        sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL(DELETE_FROM + " " + TABLE_NAME_STREET);
        sqLiteDatabase.close();
        return cursor;
    }

    public Cursor searchStreet(String query) {
        // Doubling single quotes keeps the text inside the quoted LIKE literal, so O'Neil becomes
        // O''Neil.
        query = query.replaceAll("'", "''");

        sqLiteDatabase = getReadableDatabase();
        sqLiteQueryBuilder = new SQLiteQueryBuilder();

        // Only the three columns the list adapters read are fetched, including _id for
        // CursorAdapter.
        String[] sqlSelect = {TABLE_STREET_NAME, TABLE_FIELD_ID, TABLE_STREET_TYPE};
        String sqlTables = TABLE_NAME_STREET;
        sqLiteQueryBuilder.setTables(sqlTables);

        // Matches the text anywhere in the name, so "Main" finds "Old Main Road". Any % or _ in
        // the text still acts as a LIKE wildcard.
        String where = TABLE_STREET_NAME + " LIKE '%" + query + "%'";

        cursor = sqLiteQueryBuilder.query(sqLiteDatabase, sqlSelect, where, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getAllMessage() {
        sqLiteDatabase = getReadableDatabase();
        sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String[] sqlSelect = {SELECT_ALL};
        String sqlTables = TABLE_NAME_MESSAGE;
        sqLiteQueryBuilder.setTables(sqlTables);
        // Newest first, as far as SQLite's ordering of the stored date values goes.
        cursor = sqLiteQueryBuilder.query(sqLiteDatabase, sqlSelect, null, null, null, null, TABLE_MESSAGE_DATE + " DESC");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * This method does no duplicate check; checkIfExist can be called first. The row id that
     * insert returns is not used.
     */
    public Cursor addNewMessage(String id, String type, String text, String date, int isRead) {
        sqLiteDatabase = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_MESSAGE_ID, id);
        contentValues.put(TABLE_MESSAGE_TYPE, type);
        contentValues.put(TABLE_MESSAGE_TEXT, text);
        contentValues.put(TABLE_MESSAGE_DATE, date);
        contentValues.put(TABLE_MESSAGE_IS_READ, isRead);

        sqLiteDatabase.insert(TABLE_NAME_MESSAGE, null, contentValues);
        sqLiteDatabase.close();
        return cursor;
    }

    public boolean checkIfExist(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as a parameter, and this local cursor is closed here, so the shared
        // cursor field is left as it was.
        Cursor cursor1 = db.query(TABLE_NAME_MESSAGE, new String[]{TABLE_MESSAGE_ID}, TABLE_MESSAGE_ID + "=?",
                new String[]{id}, null, null, null, null);

        boolean exists = cursor1.getCount() > 0;
        cursor1.close();
        return exists;
    }

    /**
     * Removes every message row whose id matches, so duplicates go together.
     */
    public Cursor deleteMessage(String id) {
        sqLiteDatabase = getWritableDatabase();
        String sqLiteQuery = DELETE_FROM + " " + TABLE_NAME_MESSAGE + " WHERE " + TABLE_MESSAGE_ID
                + "=?";
        sqLiteDatabase.execSQL(sqLiteQuery, new Object[]{id});
        sqLiteDatabase.close();
        return cursor;
    }

    /**
     * Sets is_read to 1 on every row with this id; unlike the other writes, this method leaves the
     * handle open.
     */
    public Cursor isMessageRead(String id) {
        sqLiteDatabase = getReadableDatabase();
        String sqLiteQuery = "UPDATE " + TABLE_NAME_MESSAGE + " SET " + TABLE_MESSAGE_IS_READ
                + "=1 WHERE " + TABLE_MESSAGE_ID + "=?";
        sqLiteDatabase.execSQL(sqLiteQuery, new Object[]{id});
        return cursor;
    }

    public Cursor deleteStreetType(String where) {
        sqLiteDatabase = getWritableDatabase();
        // The argument is pasted unquoted after "type=", so passing "2" yields "DELETE FROM
        // CityObject WHERE type=2".
        sqLiteDatabase.execSQL(DELETE_FROM + " " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + where);
        sqLiteDatabase.close();
        return cursor;
    }

    public Cursor getAllObject() {
        sqLiteDatabase = getReadableDatabase();
        // Objects are the rows with type 2.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + 2, null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor deleteAllStreet() {
        sqLiteDatabase = getWritableDatabase();
        // Removes streets only; objects of type 2 stay.
        sqLiteDatabase.execSQL(DELETE_FROM + " " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + 1);
        sqLiteDatabase.close();
        return cursor;
    }

    public Cursor deleteAllObject() {
        sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL(DELETE_FROM + " " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + 2);
        sqLiteDatabase.close();
        return cursor;
    }

    public Cursor getAllStreet() {
        sqLiteDatabase = getReadableDatabase();
        // Streets are the rows with type 1.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + 1, null);
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor searchInDB(String query, int type) {
        query = query.replaceAll("'", "''");
        sqLiteDatabase = getReadableDatabase();
        // Both filters must match: query "Main" with type 1 gives "WHERE type=1 AND name LIKE
        // '%Main%'", so only streets are returned.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME_STREET + " WHERE " + TABLE_STREET_TYPE + "=" + type + " AND " +
                TABLE_STREET_NAME + " LIKE '%" + query + "%'", null);
        cursor.moveToFirst();
        return cursor;
    }
}
