/*
 * Wraps one DBAdapter in a process-wide singleton so callers can open the database, run inserts,
 * updates, queries and deletes, and close it without handling exceptions. SetDBADP must supply the
 * adapter before open or any query. Each data method catches the adapter's exception, logs it and
 * returns a default instead: 0 for counts and keys, null for cursors, and -1 for Delete. Callers
 * such as createOption and the history adapters bracket their work with open and close.
 */
package health.modenapp.com.android.pocketcheckup.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class DB implements DB_TABLE
{
	private static DB Instance = new DB();
	private DBAdapter dbAdp;
	
	public static DB GetInstance()
	{
		return Instance;
	}
	
	private DB()
	{
		dbAdp = null;
	}
	
	public void SetDBADP(DBAdapter adp)
	{
		this.dbAdp = adp;
	}
	
	public boolean BeingADP()
	{
		return this.dbAdp != null;
	}
	
	/**
	 * Opens only when no handle is held, so repeated calls reuse one connection. With no adapter
	 * set, the exception lands in the catch and is only logged.
	 */
	public void open()
	{
		try
		{	
			if ( !dbAdp.isOpen() )
				dbAdp.open();
		}
		catch( Exception e )
		{
			Log.e("dbOpen",e.toString());
		}
	}
	
	public void close()
	{
		try
		{	
			if ( dbAdp.isOpen() )
				dbAdp.close();
		}
		catch( Exception e )
		{
			Log.e("dbClose",e.toString());
		}
	}
	
	/**
	 * Returns 0 both when the adapter throws and when no row matched, so the caller cannot tell
	 * these apart.
	 */
	public int Update(String table, ContentValues args, String query)
	{
		int iCount = 0;
		try
		{	
			iCount = dbAdp.Update(table, args, query);
		}
		catch( Exception e )
		{
			Log.e("Update/",e.toString());
		}
		return iCount;
	}
	
	public long Insert(String table, ContentValues initialValues)
	{
		long iBackPK = 0;
		try
		{	
			iBackPK = dbAdp.Insert(table, initialValues);
		}
		catch( Exception e )
		{
			Log.e("Insert:",e.toString());
		}
		return iBackPK;
	}
	
	public Cursor GetCursor(String table, String colum[], String query)
	{
		Cursor c = null;
		try
		{	
			c = dbAdp.GetTable(table, colum, query);
		}
		catch( Exception e )
		{
			Log.e("GetCursor:",e.toString());
		}
		return c;
	}
	
	public Cursor GetCursor(String table, String colum[], String query, String orderby, String limit)
	{
		Cursor c = null;
		try
		{	
			c = dbAdp.GetTable(table, colum, query, orderby, limit);
		}
		catch( Exception e )
		{
			Log.e("GetCursor:",e.toString());
		}
		return c;
	}
	
	public Cursor GetCursor(String table, String colum[], String query, String limit)
	{
		Cursor c = null;
		try
		{	
			c = dbAdp.GetTable(table, colum, query, limit);
		}
		catch( Exception e )
		{
			Log.e("GetCursor:",e.toString());
		}
		return c;
	}
	
	public Cursor rawQuery( String query, String args[] )
	{
		Cursor c = null;
		try
		{	
			c = dbAdp.rawQuery(query, args);
		}
		catch( Exception e )
		{
			Log.e("rawQuery:",e.toString());
		}
		return c;
	}
	
	public int Delete(String table, String query)
	{
		int r = -1;
		try
		{	
			r = dbAdp.Delete(table, query);
		}
		catch( Exception e )
		{
			Log.e("Delete:",e.toString());
		}
		return r;
	}
	
	public int DeleteAll(String table)
	{
		int r = 0;
		try
		{	
			r = dbAdp.DeleteAll(table);
		}
		catch( Exception e )
		{
			Log.e("DeleteAll:",e.toString());
		}
		return r;
	}
	/**
	 * Seeds the option table with a single row only when it is empty. Height and weight take the
	 * column defaults of 170 and 60. The cursor and connection are closed in finally even if the
	 * query or insert throws, and an existing row is left unchanged on repeated calls.
	 */
	public static void createOption()
	{
		DB db = DB.GetInstance();
		Cursor c = null;
		try
		{
			//기본옵션값
			db.open();
			c = db.GetCursor(DB_TABLE.OPTION, null, null);
			if(c != null)
			{
				if(c.getCount() == 0)				{
					ContentValues value = new ContentValues();					
					value.put(DB_TABLE.f_option_keep_screen, 1);//첫실행은 항상 on
					value.put(DB_TABLE.f_option_measurement_time, 0);
					db.Insert(DB_TABLE.OPTION, value);
				}
			}
			
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(c != null)
				c.close();
			db.close();
		}
	}
}
