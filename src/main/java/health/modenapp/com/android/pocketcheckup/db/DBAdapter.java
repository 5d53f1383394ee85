/*
 * Owns the SQLiteDatabase for the app's one database file, opening it lazily through an
 * SQLiteOpenHelper subclass. Insert, update, query, raw query and delete are thin pass-throughs.
 * Where clauses arrive as whole strings with no bound arguments. The helper creates the four
 * tables on first open and reruns the same statements when the version changes.
 */
package health.modenapp.com.android.pocketcheckup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	public static final String DATABASE_NAME = "PocketCheckUp.db";
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db = null;
	private final Context context;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		db = null;
	}

	/**
	 * Fetches a writable handle only when none is held. isOpen checks only this field.
	 */
	public DBAdapter open() throws SQLException
	{
		if (db == null)
			db = DBHelper.getWritableDatabase();
		return this;
	}
	public boolean isOpen() {
		if ( db != null )
			return true;
		return false;
	}

	/**
	 * Clearing db after the helper closes makes the next open fetch a fresh handle.
	 */
	public void close() {
		DBHelper.close();
		db = null;
	}

	public void CreateTable(String query) {
		db.execSQL(query);
	}

	public void DropTable(String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	public long Insert(String table, ContentValues initialValues) {
		return db.insert(table,null,initialValues);
	}

	public int Update(String table, ContentValues args, String query)
	{
		return db.update(table, args,query,null);
	}

	public Cursor GetTable(String table, String[] colum, String query) {
		return db.query(table, colum, query, null, null, null, null, null);
	}

	/**
	 * limit is passed straight to SQLiteDatabase.query, so it takes SQL form such as "10" or
	 * "5,10".
	 */
	public Cursor GetTable(String table, String[] colum, String query, String orderby, String limit) {
		return db.query(table, colum, query, null, null, null, orderby, limit);
	}

	public Cursor GetTable(String table, String[] colum, String query, String limit) {
		return db.query(table, colum, query, null, null, null, null, limit);
	}

	public Cursor rawQuery( String query, String args[] ) {
		return db.rawQuery(query,args);
	}

	public int Delete(String table,  String query)
	{
		return db.delete(table,query,null);
	}
	public int DeleteAll(String table)
	{
		return db.delete(table,null,null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DB_TABLE.OPTION_CREATE_TALBE);
			db.execSQL(DB_TABLE.HEART_RATE_CREATE_TABLE);
			db.execSQL(DB_TABLE.RESPIRATION_CREATE_TABLE);
			db.execSQL(DB_TABLE.STRESS_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			onCreate(db);
		}

		/**
		 * The LIMIT 0 select returns only column names. The result is false when the column is
		 * absent or the query throws.
		 */
		private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck)
		{
			boolean bResult = false;
			try
			{
				Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
				if (mCursor.getColumnIndex(columnToCheck) != -1)
					bResult = true;

			}
			catch (Exception Exp)
			{
			}
			return bResult;
		}
	}
}
