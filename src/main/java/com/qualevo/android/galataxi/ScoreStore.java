/*
 * Saves and reads level results and downloaded recordings through the database opened by
 * ScoreDatabaseHelper. open must be called before any other method, because database is only set
 * there. Each users_results row holds one level and chapter and is replaced only when the money
 * score improves. loadChapterResults lists a chapter without the recording blob, while loadResult
 * reads one level with it. Recordings live separately in downloaded_recordings and are stored and
 * fetched by id.
 */
package com.qualevo.android.galataxi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ScoreStore 
{
	private SQLiteDatabase database;
	private final Context context;
	private ScoreDatabaseHelper helper;
	private static final String DATABASE_NAME = "GTaxiconfig.db";
	private static final String FILE_TABLE = "downloaded_recordings";
	private static final String SCORE_TABLE = "users_results";
	
	public ScoreStore(Context context)
	{
		this.context = context;
		helper = new ScoreDatabaseHelper(this.context, DATABASE_NAME);
	}
	
	public final ScoreStore open()
	{
		// The first call may create the database file, which runs ScoreDatabaseHelper.onCreate.
		database = helper.getWritableDatabase();
		return this;
	}
	
	public final void close()
	{
		database.close();
	}
	
	/*
	 * Compare the scoreTable against the currently saved result. Replace it if it has a higher money score.
	 */
	public final boolean saveResult(ScoreTable scoreTable, short chapter)
	{
		boolean updated = false;
		
		// Read old record
		short priorScoreMoney = -1;

		short level = scoreTable.level;
		String[] proj = new String[] {"scoreMoney"};
		// Only the first matching row is read, even if the same level and chapter appear more than
		// once.
		Cursor cursor = database.query(SCORE_TABLE, proj, "level=" + level + " AND chapter=" + chapter, null, null, null, null);
		if(cursor.moveToFirst())
		{
			priorScoreMoney = cursor.getShort(0);
		}
		cursor.close();
		
		// With no saved row the value stays -1, so any score of 0 or more is stored. A tie keeps
		// the old row: with 120 stored, a new 150 replaces it but a new 120 does not.
		if(priorScoreMoney < scoreTable.scoreMoney)
		{
			// The old row is deleted and a new one inserted because the table has no key to update
			// on. uploaded is not set in the new row, so a replaced result has to be marked
			// uploaded again.
			database.delete(SCORE_TABLE, "level=" + level + " AND chapter=" + chapter, null);
			
			ContentValues updateValues = new ContentValues();
			updateValues.put("level", level);
			updateValues.put("chapter", chapter);
			updateValues.put("scoreMoney", scoreTable.scoreMoney);
			updateValues.put("scoreStars", scoreTable.scoreStars);
			// The whole ScoreTable is packed into the recording blob, and loadResult unpacks it
			// with deserialize.
			updateValues.put("recording", scoreTable.serialize());
			updateValues.put("achieved_at", scoreTable.achievedAt);
			database.insert(SCORE_TABLE, null, updateValues);
			
			updated = true;
		}
		
		return updated;
	}
	
	public final long markUploaded(short chapterId, short levelNumber)
	{
		// Stays -1 unless exactly one row changed, so a missing row and duplicate rows both return
		// -1. A single update returns 0.
		long result = -1;
		ContentValues updateValues = new ContentValues();
		updateValues.put("uploaded", 1);
		int rows = database.update(SCORE_TABLE, updateValues, "level=" + levelNumber + " AND chapter=" + chapterId, null);
		if(rows == 1)
			result = 0;
		return result;
	}
	
	/**
	 * Inserts without looking for an existing recid, so saving the same id twice adds a second
	 * row. Returns the insert's row id, or -1 if the insert fails.
	 */
	public final long saveRecording(long id, byte[] serializedData)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("recid", id);
		updateValues.put("recording", serializedData);
		return database.insert(FILE_TABLE, null, updateValues);
	}

	/** 
	 * Check the database for a saved recording and return its serialized data.
	 * 
	 * @param id The recording id.
	 * @return The serialized data, or null when not found.
	 */
	public final byte[] loadRecording(long id)
	{
		byte[] serializedData = null;
		
		String[] proj = new String[] {"recording"};
		Cursor cursor = database.query(FILE_TABLE, proj, "recid=" + id, null, null, null, null);
		if(cursor.moveToFirst())
		{
			serializedData = cursor.getBlob(0);
		}
		cursor.close();
		return serializedData;
	}
	
	/*
	 * Leave out the recording data, it is loaded separately if needed.
	 */
	public final ScoreRecord[] loadChapterResults(short chapter)
	{
		// Stays null, not an empty array, when the chapter has no saved levels. Otherwise the rows
		// come back in ascending level order.
		ScoreRecord chapterScores[] = null;
		
		String restrictToChapter = "chapter=" + chapter;
		String orderneeded = "level ASC";
		chapterScores = queryLevels(restrictToChapter, orderneeded);

		return chapterScores;
	}
	
	public final ScoreTable loadResult(short chapter, short level)
	{
		// Null when no row matches the level and chapter.
		ScoreTable result = null;
		
		String[] proj = new String[] {"scoreMoney", "scoreStars", "recording", "achieved_at", "uploaded"};
		Cursor cursor = database.query(SCORE_TABLE, proj, "level=" + level + " AND chapter=" + chapter, null, null, null, null);
		if(cursor.moveToFirst())
		{
			result = new ScoreTable();
			// The getter indexes follow proj: 0 money, 1 stars, 2 recording, 3 date, 4 uploaded.
			// The date and uploaded values are passed to set, and the blob is unpacked after it.
			result.set(level, cursor.getShort(0), cursor.getShort(1), cursor.getString(3), cursor.getShort(4));
			result.deserialize(cursor.getBlob(2));
		}
		
		cursor.close();
		
		return result;
	}
	
	private ScoreRecord[] queryLevels(String clause, String order)
	{
		ScoreRecord[] chapterScores = null;
		
		String[] proj = new String[] {"level", "scoreMoney", "scoreStars", "achieved_at", "uploaded"};
		Cursor cursor = database.query(SCORE_TABLE, proj, clause, null, null, null, order);
		
		// The row count sizes the array before the cursor is walked, so each row fills the next
		// slot in order. With no rows moveToFirst fails and null is returned.
		int levelCount = cursor.getCount();
		if(cursor.moveToFirst())
		{
			chapterScores = new ScoreRecord[levelCount];
		    int i = 0;
		    do
		    {
		    	ScoreRecord scoreRec = new ScoreRecord();
		    	// The indexes follow proj: level, money, stars, date, uploaded.
		    	scoreRec.set(cursor.getShort(0), cursor.getShort(1), cursor.getShort(2), cursor.getString(3), cursor.getShort(4));
		    	chapterScores[i] = scoreRec;
		    	i++;
		    }
		    while(cursor.moveToNext());
		}

		cursor.close();
		
		return chapterScores;
	}
}
