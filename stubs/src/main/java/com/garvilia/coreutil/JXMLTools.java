// Stand-in for the maker's com.garvilia.coreutil.JXMLTools (tests on single text tokens): only the members this project calls.
package com.garvilia.coreutil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JXMLTools {
	private static final Set<String> STATES = new HashSet<String>(Arrays.asList(
		"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS",
		"KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC",
		"ND", "OH", "OK", "OR", "PA", "PR", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY"));
	private static final Set<String> ROAD_TYPES = new HashSet<String>(Arrays.asList(
		"ST", "STREET", "AVE", "AV", "AVENUE", "RD", "ROAD", "DR", "DRIVE", "LN", "LANE", "BLVD", "CT", "COURT",
		"HWY", "WAY", "PL", "CIR", "PKWY", "TRL", "TER"));
	private static final Set<String> SUFFIXES = new HashSet<String>(Arrays.asList("JR", "SR", "II", "III", "IV"));
	private static final Set<String> CONJUNCTIONS = new HashSet<String>(Arrays.asList("AND", "OR", "AND/OR", "&"));

	/** A date in one of the forms DATE reads. */
	public static boolean IsDate(String s) {
		return new DATE(s).IsValid();
	}

	/** A ZIP code: five digits, optionally followed by - and four digits. */
	public static boolean IsZip(String s) {
		return s != null && s.matches("\\d{5}(-\\d{4})?");
	}

	/** A two-letter US state code, in any case. */
	public static boolean IsState(String s) {
		return s != null && STATES.contains(s.toUpperCase());
	}

	/** A Michigan operator license number: a letter and twelve digits. */
	public static boolean IsOLN(String s) {
		return s != null && s.matches("[A-Za-z]\\d{12}");
	}

	/** An agency ORI: two letters and seven letters or digits, at least one of them a digit. */
	public static boolean IsORI(String s) {
		return s != null && s.matches("[A-Z]{2}(?=.*\\d)[A-Z0-9]{7}");
	}

	/** An NCIC race code: W, B, I, A or U. */
	public static boolean IsRace(String s) {
		return s != null && s.matches("[WBIAU]");
	}

	/** An NCIC sex code: M, F or U. */
	public static boolean IsSex(String s) {
		return s != null && s.matches("[MFU]");
	}

	/** A name suffix: JR, SR, II, III or IV. */
	public static boolean IsSuffix(String s) {
		return s != null && SUFFIXES.contains(s.toUpperCase());
	}

	/** A street type (ST, AVE, RD...), a trailing comma allowed. */
	public static boolean IsRoadOrStreet(String s) {
		return ROAD_TYPES.contains(STRUTIL.RemoveTrailingComma(s).toUpperCase());
	}

	/** The line without the words AND, OR, AND/OR and &amp;, single-spaced; null for null. */
	public static String RemoveConjunctions(String line) {
		if (line == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String word : STRUTIL.tokenizeLine(line, 1)) {
			if (!CONJUNCTIONS.contains(word.toUpperCase())) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(word);
			}
		}
		return sb.toString();
	}
}
