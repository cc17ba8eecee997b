/*
 * Wraps one writable SQLite database that a nested SQLiteOpenHelper opens, and creates the
 * replaced_word table the first time the file is made. Callers build it with a Context and must
 * call open() before any other method, because dbHelper and sqLiteDb stay null until then; close()
 * ends its use. Column names are looked up in the static tables array by tableIndex and column
 * position, and position 0 is the key column that the id-based methods match. The fetch methods
 * return cursors already moved to the first row. The fetchAll methods leave the cursor before the
 * first row, and on any exception they log it and return null.
 */
package com.drarelin.DrareLinWatch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase {

	/**
	 * Table name that callers pass as the table argument; ReplacedWordInt is its matching row
	 * index in tables.
	 */
	public static final String ReplacedWordsTable = "replaced_word";

	public static final int ReplacedWordInt = 0;

	private SQLiteDatabase sqLiteDb;
	private Context mContext = null;
	/**
	 * Row i lists the columns of table i. Index 0 is the key used by the id-based delete, fetch
	 * and update methods, and insert writes data[j] into column j+1.
	 */
	static String[][] tables = { { "sr_no", "correctword", "inputword"}};

	/**
	 * File name and schema version handed to SQLiteOpenHelper; raising the version makes the
	 * helper call onUpgrade, whose body here is empty.
	 */
	private static final String DATABASE_NAME = "db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Expands to "create table replaced_word(sr_no integer primary key autoincrement,correctword
	 * text not null,inputword text not null);", built from tables[0] so the schema matches the
	 * names the queries use.
	 */
	private static final String TABLE_1_CREATE = "create table "
			+ ReplacedWordsTable + "(" + tables[0][0]
			+ " integer primary key autoincrement," + tables[0][1]
			+ " text not null," + tables[0][2] + " text not null);";

	private DatabaseHelper dbHelper;

	/**
	 * Only stores the context; no database is opened until open().
	 */
	public DataBase(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * getWritableDatabase runs onCreate when the file does not yet exist; returning this allows
	 * new DataBase(ctx).open().
	 */
	public DataBase open() throws SQLException {
		dbHelper = new DatabaseHelper(mContext);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * A null where clause removes every row of replaced_word, the same as
	 * cleanTable(ReplacedWordInt); cleanTable does nothing for any other index.
	 */
	public void clean() {
		sqLiteDb.delete(ReplacedWordsTable, null, null);
	}

	public void cleanTable(int tableIndex) {
		if (tableIndex == ReplacedWordInt)
			sqLiteDb.delete(ReplacedWordsTable, null, null);

	}

	/**
	 * Closing the helper closes the database it handed out, so sqLiteDb must not be used again
	 * until open() is called.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Example: insert(ReplacedWordsTable, ReplacedWordInt, {"the","teh"}) sets correctword="the"
	 * and inputword="teh", and sr_no autoincrements. It returns the new row id, or -1 on failure.
	 * data may hold at most as many entries as the table has non-key columns (two here), or the
	 * column lookup throws.
	 */
	public synchronized long insert(String table, int tableIndex, String[] data) {
		ContentValues initialValues = new ContentValues();

		for (int i = 0; i < data.length; i++)
			initialValues.put(tables[tableIndex][i + 1], data[i]);

		return sqLiteDb.insert(table, null, initialValues);
	}

	/**
	 * Like insert, but also sets the key column to sr_no, so the caller picks the row id; a key
	 * that already exists makes the insert fail and return -1.
	 */
	public synchronized long insertWithSR_NO(String table, int tableIndex,
			String[] data, String sr_no) {
		ContentValues initialValues = new ContentValues();

		for (int i = 0; i < data.length; i++)
			initialValues.put(tables[tableIndex][i + 1], data[i]);
		initialValues.put(tables[tableIndex][0], sr_no);

		return sqLiteDb.insert(table, null, initialValues);
	}

	/**
	 * Builds a where clause such as "sr_no=5" and returns true if at least one row was removed.
	 */
	public boolean delete(String table, int tableIndex, long id) {

		return sqLiteDb.delete(table,
				tables[tableIndex][0] + "=" + id,
				null) > 0;
	}
	
	/**
	 * where is used verbatim with no bound arguments; a null where deletes every row.
	 */
	public synchronized boolean delete(String table, int tableIndex,
			String where) {
		return sqLiteDb.delete(table, where, null) > 0;
	}

	/**
	 * Selects every column of the row whose key equals id. On an empty result moveToFirst fails
	 * and the cursor has no current row, so callers should check getCount().
	 */
	public synchronized Cursor fetch(String table, int tableIndex, long id)
			throws SQLException {
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], tables[tableIndex][0] + "=" + id,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public synchronized Cursor fetch(String table, int tableIndex, String where)
			throws SQLException {
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], where, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * The columns come from cols, not from the tables array.
	 */
	public synchronized Cursor fetchCounts(String table, int tableIndex,
			String[] cols, String where) throws SQLException {
		Cursor mCursor = sqLiteDb.query(table,
				cols, where, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Maps positions to column names; for example reqIndex {2,1} on table 0 selects inputword,
	 * then correctword.
	 */
	public synchronized Cursor fetch(String table, int tableIndex,
			int[] reqIndex, String where) throws SQLException {
		String[] reqCol = new String[reqIndex.length];

		for (int i = 0; i < reqIndex.length; i++)
			reqCol[i] = tables[tableIndex][reqIndex[i]];

		Cursor mCursor = sqLiteDb.query(table, reqCol, where,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public synchronized Cursor fetch(String table, int tableIndex,
			String[] reqCol, String where) throws SQLException {

		Cursor mCursor = sqLiteDb.query(table, reqCol, where,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Binds the value through a ? placeholder; for example colIndex 2 with "teh" becomes
	 * "inputword=?" with the argument "teh".
	 */
	public synchronized Cursor fetch(String table, int tableIndex, int colIndex,
			String secureNo) throws SQLException {

		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], tables[tableIndex][colIndex] + "=?",
				new String[] { String.valueOf(secureNo) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Two bound equalities joined with and; for example columns 1 and 2 give "correctword=? and
	 * inputword=?".
	 */
	public synchronized Cursor fetch(String table, int tableIndex,
			int whereCol1, String whereVal1, int whereCol2, String whereVal2)
			throws SQLException {

		Cursor mCursor = sqLiteDb.query(table, tables[tableIndex],
				tables[tableIndex][whereCol1] + "=? and "
						+ tables[tableIndex][whereCol2] + "=?",
				new String[] { String.valueOf(whereVal1), String.valueOf(whereVal2) },
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Appends "col=? and " for each column, then drops the trailing five characters " and "; {1,2}
	 * gives "correctword=? and inputword=?". whereCols must be non-empty, or substring(0, -5)
	 * throws, and whereVals must be at least as long as whereCols.
	 */
	public synchronized Cursor fetch(String table, int tableIndex,
			int[] whereCols, String[] whereVals) throws SQLException {

		String where = "";
		String[] whereArgs = new String[whereCols.length];
		for (int i = 0; i < whereCols.length; i++) {
			where += tables[tableIndex][whereCols[i]] + "=? and ";
			whereArgs[i] = String.valueOf(whereVals[i]);
		}
		where = where.substring(0, where.length() - 5);
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], where, whereArgs, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Keeps the trailing " and " and appends a subquery that keeps rows whose stackid belongs to a
	 * stacks row with isarchieve='No'. With an empty whereCols, the subquery alone is the where
	 * clause.
	 */
	public synchronized Cursor fetchQ(String table, int tableIndex,
			int[] whereCols, String[] whereVals) throws SQLException {

		String where = "";
		String[] whereArgs = new String[whereCols.length];
		for (int i = 0; i < whereCols.length; i++) {
			where += tables[tableIndex][whereCols[i]] + "=? and ";
			whereArgs[i] = String.valueOf(whereVals[i]);
		}
		where += "stackid in (select stack_id from stacks where isarchieve='No')";
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], where, whereArgs, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Builds the same where clause and runs the same query as fetchQ.
	 */
	public synchronized Cursor fetchFollowUp(String table, int tableIndex,
			int[] whereCols, String[] whereVals) throws SQLException {

		String where = "";
		String[] whereArgs = new String[whereCols.length];
		for (int i = 0; i < whereCols.length; i++) {
			where += tables[tableIndex][whereCols[i]] + "=? and ";
			whereArgs[i] = String.valueOf(whereVals[i]);
		}
		where += "stackid in (select stack_id from stacks where isarchieve='No')";
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], where, whereArgs, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Same bound match as the colIndex fetch, plus sortcol passed verbatim as ORDER BY, for
	 * example "correctword ASC".
	 */
	public synchronized Cursor fetch(String table, int tableIndex, int colIndex,
			String secureNo, String sortcol) throws SQLException {

		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], tables[tableIndex][colIndex] + "=?",
				new String[] { String.valueOf(secureNo) }, null, null, sortcol);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Callers must check for null and move the cursor themselves, for example with moveToNext,
	 * since it starts before the first row.
	 */
	public synchronized Cursor fetchAll(String table, int tableIndex) {
		try {
			return sqLiteDb.query(table, tables[tableIndex], null,
					null, null, null, null);
		} catch (Exception e) {
			Log.e("yo", e.getMessage());
		}
		return null;
	}

	public synchronized Cursor fetchAll(String table, int tableIndex,
			String sortcol) {
		try {
			return sqLiteDb.query(table, tables[tableIndex], null,
					null, null, null, sortcol);
		} catch (Exception e) {
			Log.e("yo", e.getMessage());
		}
		return null;
	}

	/**
	 * where is not bound, and sortcol orders the result; null for either means no filter or no
	 * order.
	 */
	public synchronized Cursor fetchAll(String table, int tableIndex,
			String sortcol, String where) {
		try {
			return sqLiteDb.query(table, tables[tableIndex], where,
					null, null, null, sortcol);
		} catch (Exception e) {
			Log.e("yo", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Applies the caller's values to the row with this key and returns true when at least one row
	 * changed.
	 */
	public boolean update(String table, int tableIndex, long id,
			ContentValues args) {
		return sqLiteDb.update(table, args,
				tables[tableIndex][0] + "=" + id, null) > 0;
	}

	public boolean update(String table, int tableIndex, String where,
			ContentValues args) {
		return sqLiteDb.update(table, args, where, null) > 0;
	}

	/**
	 * The numeric arguments are written into the where clause as quoted literals, for example
	 * flashcardid='4' and pageno='2'.
	 */
	public boolean updatePage(String table, int tableIndex, int flashid,
			int pageno, String page) {

		ContentValues args = new ContentValues();
		args.put(tables[tableIndex][3], page);

		return sqLiteDb.update(table, args,
				" flashcardid='" + flashid + "' and pageno='" + pageno + "'",
				null) > 0;
	}

	/**
	 * Sets one column by position on the keyed row; changeCol 1 with id 3 updates correctword
	 * where sr_no=3.
	 */
	public boolean update(String table, int tableIndex, long id,
			int changeCol, int value) {
		ContentValues args = new ContentValues();
		args.put(tables[tableIndex][changeCol], value);
		return sqLiteDb.update(table, args,
				tables[tableIndex][0] + "=" + id, null) > 0;
	}

	public boolean update(String table, int tableIndex, long id,
			int changeCol, String value) {
		ContentValues args = new ContentValues();
		args.put(tables[tableIndex][changeCol], value);
		return sqLiteDb.update(table, args,
				tables[tableIndex][0] + "=" + id, null) > 0;
	}

	/**
	 * onCreate runs only when the database file is first created, so it is the only place the
	 * table is made.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(TABLE_1_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * Adds a condition that excludes rows whose mediatypeid equals mediaTypeId, with the number
	 * written directly into the SQL.
	 */
	public Cursor fetch(String table, int tableIndex, int colIndex,
			String value, int mediaTypeId) {
		Cursor mCursor = sqLiteDb.query(table,
				tables[tableIndex], tables[tableIndex][colIndex]
						+ "=? and mediatypeid<>" + mediaTypeId,
				new String[] { String.valueOf(value) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

}
