/*
 * Detects the PDOL tag 9F38 in a hex command string by plain substring search, without aligning to
 * byte boundaries.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

public class PDOL {
	private static final String TAG = PDOL.class.getSimpleName();
	private static boolean buildConfigDebug;

	public static void setBuildConfigDebug(boolean buildConfigDebug) {
		PDOL.buildConfigDebug = buildConfigDebug;
	}

	public static boolean hasCommandDuplicatePDOL(String command) {
		if (buildConfigDebug) Log.d(TAG, "== PDOL.validateDuplicatePDOL() ==");
		boolean popUpPDOL = false;
		String temporalCommandResponse = command;
		int numberDuplications = 0;
		int inicio = temporalCommandResponse.indexOf("9F38");
		// Each match cuts the string past the four matched characters, so non-overlapping
		// occurrences are counted; two 9F38 tags give a count of 2 and return true.
		while (inicio >= 0) {
			if (buildConfigDebug)
				Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
			++numberDuplications;
			temporalCommandResponse = temporalCommandResponse.substring(inicio + 4);
			inicio = temporalCommandResponse.indexOf("9F38");
		}
		if (numberDuplications > 1)
			popUpPDOL = true;
		return popUpPDOL;
	}

	public static boolean commandResponseHasAnyPDOL(String command) {
		return command.contains("9F38");
	}


}
