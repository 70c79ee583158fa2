/*
 * Turns a multi-line string into a ParsedRecord, with the first line as an integer and the rest as
 * text. Null input or a non-numeric first line gives 0 and empty text.
 */
package com.qualevo.android.galataxi;

public final class TextRecordParser {
	// the first line holds the number, the following lines the text
	public static final ParsedRecord parseRecord(final String value) {
		ParsedRecord parsedRecord = new ParsedRecord();
		
		try {
			String[] lines = value.split("\r\n|\r|\n");
			
			// split drops trailing empty strings, so "5\n" counts as one line and leaves number 0
			// and text null.
			if (lines != null && lines.length >= 2) {
				parsedRecord.number = Integer.valueOf(lines[0]);
				
				StringBuffer buffer = new StringBuffer();
				
				for (int i = 1; i < lines.length; i++) {
					buffer.append(lines[i]);
					// Every line, the last included, gets a trailing newline, so "7\nab\ncd"
					// yields "ab\ncd\n".
					buffer.append("\n");
				}
				
				parsedRecord.text = buffer.toString();
			}
		} catch (Throwable t) {
			parsedRecord.text = "";
			parsedRecord.number = 0;
		}

		return parsedRecord;
	}
}
