/*
 * Formats numbers into a fixed-size int array. Each slot holds a digit, a symbol code from
 * NumberSymbols, or -1 past the end. setFloat writes an optional minus sign, the whole part, the
 * decimal separator and exactly two fraction digits. setInt writes a non-negative int, and
 * setPositiveInt writes a plus sign followed by the digits. Each setter returns early when given
 * the value it last wrote, and clears the other kind's cache so that switching between float and
 * int output rewrites the buffer.
 */
package com.qualevo.android.library2.b;

public final class DigitBuffer {
    /**
     * Each slot holds a digit 0-9, a symbol code from NumberSymbols, or -1 for an unused slot
     * after the text.
     */
    public int[] digits;
    /**
     * Count of slots used by the last full write; the -1 fill starts right after them.
     */
    public int length;
    public final int capacity;
    public float x;
    public float y;
    public boolean changed;
    /**
     * Last values written by the int setters and by setFloat; -1 means nothing is cached.
     */
    private int lastInt;
    private float lastFloat;
    private NumberSymbols symbols;
    private boolean negative;
    private String prefix;
    private int prefixLength;

    public final boolean currency;

    public DigitBuffer(int digitCount, NumberSymbols symbols) {
        this(digitCount, false, symbols);
    }

    public DigitBuffer(int digitCount, boolean isCurrency, NumberSymbols symbols) {
        // Runs first because setSymbols reads fields of symbols, which therefore must not be null.
        setSymbols(symbols);
        negative = false;
        capacity = digitCount;
        digits = new int[capacity];
        for (int i = 0; i < capacity; i++) {
            digits[i] = -1;
        }
        length = 0;
        x = 0;
        y = 0;
        lastInt = -1;
        lastFloat = -1;
        currency = isCurrency;
    }

    /**
     * Counts decimal digits, capped at five: 0 to 9 give 1, 10 to 99 give 2, anything above 9999
     * gives 5, and a negative value gives 1.
     */
    private static int digitCount(int value) {
        int count = 1;
        if(value == 0) {
            return count;
        }
        if (value > 9) {
            count++;
        }
        if (value > 99) {
            count++;
        }
        if(value > 999) {
            count++;
        }
        if(value > 9999) {
            count++;
        }
        return count;
    }

    public final void setSymbols(NumberSymbols symbols) {
        this.symbols = symbols;
        this.prefix = symbols.prefix;
        this.prefixLength = symbols.prefixLength;
    }

    public final boolean setFloat(float value) {
        // Only positive values hit the cache, so zero and negatives are rewritten on every call.
        if (value > 0 && lastFloat == value) {
            lastInt = -1;
            return true;
        }
        lastFloat = value;
        lastInt = -1;

        // write sign
        int index = 0;
        if (negative) {
            index++;
        }
        if (value < 0) {
            digits[index] = symbols.minusSign;
            value = -value;
            index++;
        }

        // round to two decimal places first, so a carry reaches the whole part: 1.999 gives 2.00
        value = Math.round(value * 100.0f) / 100.0f;
        // whole part length
        int wholePart = (int) value;
        int wholeDigits = digitCount(wholePart);
        // scale fractional part to two decimal places
        float fractionalPart = value - wholePart;
        for (int i = 0; i < 2; i++) {
            fractionalPart *= 10.0f;
        }
        // count fractional digits, at least two
        int fractionalInt = (int) fractionalPart;
        // fractionalInt is at most 99 here. A value such as 0.07f can scale to 6.9999995, truncate
        // to 6 and count as one digit, so the floor of two keeps the leading zero.
        int fractionalDigits = digitCount(fractionalInt);
        if (fractionalDigits < 2) {
            fractionalDigits = 2;
        }
        // Counts the sign slot if any, the separator, and the whole and fraction digits: 3.14159
        // rounds to 3.14 and needs 0 + 1 + 1 + 2 = 4 slots. If capacity is too small, this returns
        // false before the digits are written.
        final int totalLength = index + 1 + wholeDigits + fractionalDigits;
        if (totalLength > capacity) {
            return false;
        }
        // write whole part
        for (int i = wholeDigits - 1; i >= 0; i--) {
            digits[index + i] = wholePart % 10;
            wholePart /= 10;
        }
        index += wholeDigits;
        // write decimal separator
        digits[index++] = symbols.decimalSeparator;
        // write fractional part
        int roundInt = Math.round(fractionalPart);
        for (int i = fractionalDigits - 1; i >= 0; i--) {
            digits[index + i] = roundInt % 10;
            roundInt /= 10;
        }
        index += fractionalDigits;
        // terminate string
        length = index;
        for (int i = index; i < capacity; i++) {
            digits[i] = -1;
        }
        return true;
    }

    public final boolean setInt(int value) {
        // Negative ints are not written; the call returns true and leaves the buffer as it was.
        if (lastInt == value || value < 0) {
            lastFloat = -1;
            return true;
        }
        length = 0;
        lastInt = value;
        lastFloat = -1;

        // write sign
        int index = 0;
        if (value < 0) {
            digits[index++] = symbols.minusSign;
        }

        int signedDigits = digitCount(value);
        int intLength = index + signedDigits;

        int n = value;

        // Digits are written right to left from the last used slot: 407 gives intLength 3, so
        // slots 2, 1 and 0 get 7, 0 and 4, and every later slot gets -1.
        index = intLength - 1;
        for (int i = 0; i < capacity; i++) {
            if (i < intLength) {
                digits[index - i] = (n % 10);
                n /= 10;
                length++;
            } else {
                digits[i] = -1;
            }
        }
        return true;
    }

    public final boolean setPositiveInt(int value) {
        if (lastInt == value) {
            lastFloat = -1;
            return true;
        }
        length = 1;
        lastInt = value;
        lastFloat = -1;

        // write sign
        digits[0] = symbols.plusSign;

        // One extra slot holds the leading plus sign: 42 gives intLength 3, slot 1 gets 4, slot 2
        // gets 2, and length ends at 3.
        int intLength = digitCount(value) + 1;
        int n = value;

        for (int i = 1; i < capacity; i++) {
            if (i < intLength) {
                digits[intLength - i] = (n % 10);
                n /= 10;
                length++;
            } else {
                digits[i] = -1;
            }
        }
        return true;
    }
}
