/*
 * Carries the integer and text that TextRecordParser splits out of a multi-line string.
 */
package com.qualevo.android.galataxi;

public final class ParsedRecord {
	public int number;
	public String text;
}
