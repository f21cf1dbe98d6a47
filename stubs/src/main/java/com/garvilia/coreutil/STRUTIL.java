// Stand-in for the maker's com.garvilia.coreutil.STRUTIL (string helpers): only the members this project calls.
package com.garvilia.coreutil;

import java.util.ArrayList;
import java.util.List;

import com.garvilia.leaccess.util.PDAUTIL;

public class STRUTIL {

	/** Literal split that keeps empty items (no trailing empty item); null for null. */
	public static String[] Split(String s, String sep) {
		return PDAUTIL.Split(s, sep);
	}

	public static String[] Split(String s, char sep) {
		return PDAUTIL.Split(s, sep);
	}

	/** The text before and after the first sep; element 1 is null when sep is absent. */
	public static String[] SplitIn2(String s, String sep) {
		int idx = s.indexOf(sep);
		if (idx == -1) {
			return new String[] { s, null };
		}
		return new String[] { s.substring(0, idx), s.substring(idx + sep.length()) };
	}

	/** Literal split that drops empty items. */
	public static String[] ListToArray(String list, String sep) {
		List<String> items = new ArrayList<String>();
		for (String item : Split(list, sep)) {
			if (item.length() > 0) {
				items.add(item);
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/** The non-blank lines of text, trailing blanks removed, leading blanks kept. */
	public static String[] GetLines(String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\r?\n|\r")) {
			line = line.replaceAll("\\s+$", "");
			if (line.length() > 0) {
				lines.add(line);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/** As GetLines(text); no caller passes true, so the flag changes nothing. */
	public static String[] GetLines(String text, boolean flag) {
		return GetLines(text);
	}

	/** Whitespace-separated tokens, none empty; an empty array for null. n is not used. */
	public static String[] tokenizeLine(String line, int n) {
		if (line == null || line.trim().length() == 0) {
			return new String[0];
		}
		return line.trim().split("\\s+");
	}

	/** The tokens of tokenizeLine as a collection. */
	public static STRINGCOLLECTION tokenizeLineToStringCollection(String line, int n) {
		return new STRINGCOLLECTION(tokenizeLine(line, n));
	}

	/** Literal (not regex) replacement. */
	public static String ReplaceAll(String s, String find, String with) {
		return PDAUTIL.ReplaceAll(s, find, with);
	}

	/** True when s holds more than blanks. */
	public static boolean IsStringSet(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** True when s is one or more digits. */
	public static boolean IsStrNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	/** True when s holds at least one digit. */
	public static boolean IsStrPartNumeric(String s) {
		return s != null && s.matches(".*\\d.*");
	}

	public static int StrToInt(String s, int def) {
		return PDAUTIL.StrToInt(s, def);
	}

	public static byte[] StrToBytes(String s) {
		return PDAUTIL.StrToBytes(s);
	}

	/** s without one trailing comma. */
	public static String RemoveTrailingComma(String s) {
		if (s.endsWith(",")) {
			return s.substring(0, s.length() - 1);
		}
		return s;
	}
}
