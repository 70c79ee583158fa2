/*
 * Checks ScoreTable's binary form. serialize writes a 6-byte big-endian header, a short version
 * and an int count, followed by 25 bytes per StateSnapshot. deserialize must read every field
 * back, and it must refuse data that is too short, truncated or carries an out-of-range count.
 */
package com.qualevo.android.galataxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreTableRulesTest {

    /**
     * Fills the first count of the table's entries in place, with values that differ per index, so
     * entries swapped or shifted while reading fail the comparison.
     */
    private static ScoreTable recorded(int count) {
        ScoreTable table = new ScoreTable();
        table.count = count;
        for (int i = 0; i < count; i++) {
            StateSnapshot s = table.entries[i];
            // negative shorts and ints past 16 bits check the byte order and sign handling
            s.time = 70000 * (i + 1);
            s.posX = (short) (-1234 - i);
            s.posY = (short) (32000 + i);
            s.angle = (short) (359 - i);
            s.thrusting = i % 2 == 0;
            s.passengerIndex = (short) -1;
            s.stopIndex = (short) (i * 300);
            s.node = (short) (i - 1);
            s.fuel = (short) (i + 2);
            s.phase = (short) -32768;
            s.score = -5 - i * 100000;
        }
        return table;
    }

    @Test
    public void serializedTableReadsBackEntryForEntry() {
        ScoreTable source = recorded(4);
        byte[] data = source.serialize();
        // Six header bytes plus 25 bytes for each of the four entries gives 106.
        assertEquals(6 + 4 * 25, data.length);
        // big-endian: version 1, then the count
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 4 }, java.util.Arrays.copyOf(data, 6));

        ScoreTable copy = new ScoreTable();
        // deserialize returns true on success and takes count from the header.
        assertTrue(copy.deserialize(data));
        assertEquals(4, copy.count);
        for (int i = 0; i < 4; i++) {
            StateSnapshot a = source.entries[i];
            StateSnapshot b = copy.entries[i];
            assertEquals(a.time, b.time);
            assertEquals(a.posX, b.posX);
            assertEquals(a.posY, b.posY);
            assertEquals(a.angle, b.angle);
            assertEquals(a.thrusting, b.thrusting);
            assertEquals(a.passengerIndex, b.passengerIndex);
            assertEquals(a.stopIndex, b.stopIndex);
            assertEquals(a.node, b.node);
            assertEquals(a.fuel, b.fuel);
            assertEquals(a.phase, b.phase);
            assertEquals(a.score, b.score);
        }
    }

    @Test
    public void shortOrTruncatedDataIsRefused() {
        // 3 entries serialize to 81 bytes, under the 100 that deserialize needs
        assertFalse(new ScoreTable().deserialize(recorded(3).serialize()));
        // a count that promises more entries than the data holds
        byte[] data = recorded(5).serialize();
        // One byte short of what count 5 promises: 131 bytes are needed and 130 are given.
        assertFalse(new ScoreTable().deserialize(java.util.Arrays.copyOf(data, data.length - 1)));
        // a count that no table holds
        data[2] = (byte) 0xff;
        ScoreTable refused = new ScoreTable();
        assertFalse(refused.deserialize(data));
        // A refused read leaves the table writing only the 6-byte header, with no entries.
        assertEquals(6, refused.serialize().length);
    }
}
