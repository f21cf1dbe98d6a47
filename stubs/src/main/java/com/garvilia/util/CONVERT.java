// Stand-in for the maker's com.garvilia.util.CONVERT (conversions): only the members this project calls.
package com.garvilia.util;

import com.garvilia.leaccess.util.PDAUTIL;

public class CONVERT {

	/** One byte per character (the low eight bits). */
	public static byte[] StrToBytes(String s) {
		return PDAUTIL.StrToBytes(s);
	}
}
