package com.qualevo.android.galataxi;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of one level for level select and the menu map. The numbers stay -1 until the loader
 * sets them, and LevelLayout marks its chapter invalid while any one is -1.
 */
public final class LevelData {
    public int playerX = -1;
    public int playerY = -1;
    public int zoom = -1;
    public int mapWidth = -1;
    public int mapHeight = -1;

    /**
     * One ValueSet per planet: x, y, the planet type, and passengerCount above 0 for the
     * occupied icon.
     */
    public List valueSets = new ArrayList();
}
