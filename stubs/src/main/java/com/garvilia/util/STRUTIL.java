// Stand-in for the maker's com.garvilia.util.STRUTIL (string helpers): only the members this project calls.
package com.garvilia.util;

import com.garvilia.leaccess.util.PDAUTIL;

public class STRUTIL {

	/** True when s holds more than blanks. */
	public static boolean IsStringSet(String s) {
		return com.garvilia.coreutil.STRUTIL.IsStringSet(s);
	}

	/** num left-padded with padWith to length characters. */
	public static String Pad(int num, int length, char padWith) {
		return PDAUTIL.Pad(num, length, padWith);
	}
}
