package com.sf.util;

/**
 * Splits a switch report on its separators; the JDK's tokenizer does the work.
 */
public class StringTokenizer extends java.util.StringTokenizer {

	public StringTokenizer(String text, String delimiters) {
		super(text, delimiters);
	}
}
