/*
 * Returns the given text unchanged.
 */
package com.altevia.phone.util;

public class TranslateUtil {

	public static String translate(String text) {
		return text;
	}

}
