package com.prisatec.util;

import mx.solvaria.walletuilib.module.util.Utils;

/**
 * Text checks shared by the wallet screens.
 */
public class StringUtils {

	/**
	 * True when the whole text is one e-mail address, by the app's one rule (Utils.validateEmail).
	 */
	public static boolean validaMailAddress(String mail) {
		return Utils.validateEmail(mail);
	}

}
