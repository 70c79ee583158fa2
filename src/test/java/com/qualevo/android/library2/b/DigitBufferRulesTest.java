/*
 * Checks how DigitBuffer fills its fixed array of glyph codes. Digits 0 to 9 stand for themselves,
 * while sign and separator take the index of their character in NumberSymbols. Unused slots hold
 * -1, and length counts the filled slots. setFloat writes two decimals and returns false when the
 * result would not fit.
 */
package com.qualevo.android.library2.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DigitBufferRulesTest {
    // the HUD's glyph set: '.' is 10, '-' is 12, '+' is 14
    private final NumberSymbols symbols = new NumberSymbols("0123456789.,-/+$");

    @Test
    public void setFloatWritesMinusSignAndDecimalSeparatorCodes() {
        // -1.5 becomes '-', 1, '.', 5, 0: five codes, with the sixth slot left at -1.
        DigitBuffer gauge = new DigitBuffer(6, symbols);
        assertTrue(gauge.setFloat(-1.5f));
        assertEquals(5, gauge.length);
        assertArrayEquals(new int[] { 12, 1, 10, 5, 0, -1 }, gauge.digits);

        // the rounding carry reaches the whole part
        assertTrue(gauge.setFloat(1.999f));
        // 1.999 to two places is 2.00, so the whole digit becomes 2.
        assertArrayEquals(new int[] { 2, 10, 0, 0, -1, -1 }, gauge.digits);

        // 1000.50 needs 7 slots
        assertFalse(gauge.setFloat(1000.5f));
    }

    @Test
    public void aValueSetAgainAfterTheOtherKindIsWrittenAgain() {
        DigitBuffer gauge = new DigitBuffer(6, symbols);
        gauge.setFloat(2.5f);
        gauge.setInt(5);
        // Setting 2.5 again after setInt(5) must redraw 2.50 rather than keep the 5, and setInt(5)
        // after that must reset the float's trailing slots to -1.
        assertTrue(gauge.setFloat(2.5f));
        assertArrayEquals(new int[] { 2, 10, 5, 0, -1, -1 }, gauge.digits);
        gauge.setInt(5);
        assertArrayEquals(new int[] { 5, -1, -1, -1, -1, -1 }, gauge.digits);
    }

    @Test
    public void setPositiveIntPutsThePlusCodeFirst() {
        // 42 is written as '+', 4, 2, so length is 3 in a 7-slot buffer.
        DigitBuffer tip = new DigitBuffer(7, true, symbols);
        assertTrue(tip.setPositiveInt(42));
        assertEquals(3, tip.length);
        assertArrayEquals(new int[] { 14, 4, 2, -1, -1, -1, -1 }, tip.digits);
    }
}
