// Stand-in for the maker's com.garvilia.coreutil.LEINParsingTools (LEIN name and ORI helpers): only the members this project calls.
package com.garvilia.coreutil;

import java.util.Arrays;

public class LEINParsingTools {

	/**
	 * Splits a LEIN name "LAST,FIRST MIDDLE" (first and middle names may also be separated by commas).
	 * @return last, first and middle name ("" when there is none), or null when the text is not such a name
	 */
	public static String[] ExtractNameParts(String name) {
		if (name == null) {
			return null;
		}
		int comma = name.indexOf(',');
		if (comma < 1) {
			return null;
		}
		String last = name.substring(0, comma).trim();
		String[] given = STRUTIL.tokenizeLine(name.substring(comma + 1).replace(',', ' '), 1);
		if (last.length() == 0 || last.matches(".*\\d.*") || given.length == 0) {
			return null;
		}
		String middle = String.join(" ", Arrays.copyOfRange(given, 1, given.length));
		return new String[] { last, given[0], middle };
	}

	/** The value of the NAM field (NAM: or NAM/, ended by '.') of an echoed inquiry, or null when there is none. */
	public static String ExtractName(String inquiry) {
		int idx = inquiry.indexOf("NAM:");
		if (idx == -1) {
			idx = inquiry.indexOf("NAM/");
		}
		if (idx == -1) {
			return null;
		}
		String name = inquiry.substring(idx + 4);
		int end = name.indexOf('.');
		if (end != -1) {
			name = name.substring(0, end);
		}
		name = name.trim();
		return (name.length() > 0) ? name : null;
	}

	/** An agency ORI, as JXMLTools.IsORI. */
	public static boolean IsORI(String s) {
		return JXMLTools.IsORI(s);
	}
}
