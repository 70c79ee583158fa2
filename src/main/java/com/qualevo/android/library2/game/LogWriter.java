package com.qualevo.android.library2.game;

import java.io.Writer;

/**
 * A Writer that buffers characters and discards
 * the buffered line on each newline.
 */
final class LogWriter extends Writer {
	/**
	 * The characters of the current line.
	 */
	private StringBuilder chrbuf;

	/**
	 * Newlines are never appended, so the buffer holds at most the current partial line.
	 */
	LogWriter() {
		chrbuf = new StringBuilder();
	}

	/**
	 * Clear any characters in the character buffer.
	 */
	private void flushBuffer() {
		if (chrbuf.length() > 0) {
			chrbuf.delete(0, chrbuf.length());
		}
	}

	/**
	 * Clear any characters in the character buffer.
	 */
	public void close() {
		flushBuffer();
	}

	/**
	 * Clear any characters in the character buffer.
	 */
	public void flush() {
		flushBuffer();
	}

	/**
	 * Write a range of characters.
	 * Characters are buffered until there is a newline character.
	 */
	public void write(char[] buf, int offset, int count) {
		// Reads buf[offset] through buf[offset + count - 1]; a range outside buf throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < count; i++) {
			char c = buf[offset + i];
			if (c == '\n') {
				flushBuffer();
			} else {
				chrbuf.append(c);
			}
		}
	}
}
