package com.prisatec.util;

import java.util.regex.Pattern;

/**
 * Text checks shared by the wallet screens.
 */
public class StringUtils {

	private static final Pattern MAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	/**
	 * True when the whole text is one e-mail address (name@domain.tld).
	 */
	public static boolean validaMailAddress(String mail) {
		return MAIL.matcher(mail).matches();
	}

}
