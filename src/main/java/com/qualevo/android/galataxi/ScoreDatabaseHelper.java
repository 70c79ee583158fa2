/*
 * Creates the SQLite schema for scores. users_results has level, chapter, money, stars, a
 * recording blob, a date and an upload flag, and downloaded_recordings holds recording blobs
 * looked up by recid.
 */
package com.qualevo.android.galataxi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ScoreDatabaseHelper extends SQLiteOpenHelper 
{
	/**
	 * When a stored database file carries a lower version than this, SQLiteOpenHelper calls
	 * onUpgrade instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 22;

	
	public ScoreDatabaseHelper(Context context, String name)
	{
		super(context, name, null, DATABASE_VERSION);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
		db.execSQL("create table users_results (level integer not null, chapter integer not null, " +
    			"scoreMoney integer not null, scoreStars tinyint not null, " +
    			"recording blob, " +
    			"achieved_at date not null, uploaded tinyint" +
				");" );
		db.execSQL("create table downloaded_recordings (recid integer not null, recording blob" +
				");" );

	}
	
	/**
	 * Upgrading does nothing, so raising DATABASE_VERSION keeps the existing tables and rows
	 * exactly as they are. onCreate only runs when the file is first created.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	@Override
	public final void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	@Override
	public final synchronized void close()
	{
		super.close();
	}
}
