/*
 * Mutable record of a level's id, its name and its X and Y offsets. Both offsets start at -1.
 */
package com.qualevo.android.galataxi;

public final class LevelInfo 
{
	public int id;
	public String name;
	public float offsetY;
	public float offsetX;
	
	public LevelInfo(int idValue, String nameString)
	{
		id = idValue;
		name = nameString;
		offsetY = -1f;
		offsetX = -1f;
	}

}
