// Stand-in for the maker's com.garvilia.coreutil.ParsingTools (text-parsing helpers): only the members this project calls.
package com.garvilia.coreutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Positions are offsets in the content; a key not found gives -1 or null. A paragraph is a run of non-blank
 * lines; blank (empty or whitespace-only) lines separate paragraphs.
 */
public class ParsingTools {

	/** The paragraph holding p, or the next one when p is on a blank line; null when there is none. */
	public static String ExtractParagraph(String content, int p) {
		if (p < 0 || p >= content.length()) {
			return null;
		}
		int start = lineStart(content, p);
		if (isBlankLine(content, start)) {
			start = skipLines(content, start, true);
			if (start == content.length()) {
				return null;
			}
		} else {
			while (start > 0 && !isBlankLine(content, lineStart(content, start - 1))) {
				start = lineStart(content, start - 1);
			}
		}
		return content.substring(start, paragraphEnd(content, start));
	}

	/** The paragraph holding the first key at or after start. */
	public static String ExtractParagraph(String content, String key, int start) {
		int idx = content.indexOf(key, start);
		return (idx == -1) ? null : ExtractParagraph(content, idx);
	}

	/** The text from the first key at or after start to the end of its paragraph. */
	public static String ExtractRestOfParagraph(String content, String key, int start) {
		int idx = content.indexOf(key, start);
		return (idx == -1) ? null : content.substring(idx, paragraphEnd(content, idx));
	}

	/** The start of the line after the line holding the first key at or after start; -1 if none. */
	public static int AdvanceToLineAfter(String content, String key, int start) {
		int idx = content.indexOf(key, start);
		if (idx == -1) {
			return -1;
		}
		int next = lineEnd(content, idx) + 1;
		return (next < content.length()) ? next : -1;
	}

	/** The start of the paragraph after the one holding the first key at or after start; -1 if none. n is not used. */
	public static int AdvanceToParagraphAfter(String content, String key, int start, int n) {
		int idx = content.indexOf(key, start);
		return (idx == -1) ? -1 : AdvanceToParagraph(content, idx, n);
	}

	/** The start of the next paragraph after the line holding p; -1 if none. n is not used. */
	public static int AdvanceToParagraph(String content, int p, int n) {
		int next = skipLines(content, lineStart(content, p), false);
		next = skipLines(content, next, true);
		return (next < content.length()) ? next : -1;
	}

	/** The position just after the first key at or after start; -1 if none. */
	public static int AdvancePast(String content, String key, int start) {
		int idx = content.indexOf(key, start);
		return (idx == -1) ? -1 : idx + key.length();
	}

	/** The text from index (leading ch skipped) up to the next ch or the end of the line. */
	public static String ExtractToChar(String content, char ch, int index) {
		while (index < content.length() && content.charAt(index) == ch) {
			index++;
		}
		int end = index;
		while (end < content.length() && "\r\n".indexOf(content.charAt(end)) == -1 && content.charAt(end) != ch) {
			end++;
		}
		return content.substring(index, end);
	}

	/** The whole line holding the first key, trailing blanks removed; null if none. The flag changes nothing. */
	public static String ExtractWholeLine(String content, String key, boolean flag) {
		int idx = content.indexOf(key);
		if (idx == -1) {
			return null;
		}
		return content.substring(lineStart(content, idx), lineEnd(content, idx)).replaceAll("\\s+$", "");
	}

	/** The rest of the line after the first key, trimmed; null if none. The flags change nothing. */
	public static String ExtractLineAfter(String content, String key, boolean flag1, boolean flag2) {
		int idx = content.indexOf(key);
		if (idx == -1) {
			return null;
		}
		return content.substring(idx + key.length(), lineEnd(content, idx)).trim();
	}

	/** One element per occurrence of key: from the key to the next occurrence or the end of its paragraph. */
	public static List<String> SplitIntoParagraphs(String content, String key) {
		List<String> records = new ArrayList<String>();
		int idx = content.indexOf(key);
		while (idx != -1) {
			int next = content.indexOf(key, idx + key.length());
			int end = paragraphEnd(content, idx);
			if (next != -1 && next < end) {
				end = next;
			}
			records.add(content.substring(idx, end));
			idx = next;
		}
		return records;
	}

	/**
	 * Reads KEY&lt;sep&gt;value fields, several to a line: a key is one word (a letter, then letters or digits)
	 * at the start of the line or after a blank; its value, trimmed, runs to the next key or the end of the line.
	 * Text in front of the first key of a line goes under "BEFORE-" + that key. The first value of a key wins.
	 */
	public static Map<String, String> DecodeToMap(String text, String sep) {
		return decode(text, Pattern.compile("(?<![^\\s])(?<key>[A-Za-z][A-Za-z0-9]*)" + Pattern.quote(sep)));
	}

	/**
	 * As DecodeToMap, with keys of several words ("CURRENT RECORD"): a key starts the line or follows two or
	 * more blanks, and its words are separated by single spaces.
	 */
	public static Map<String, String> DecodeMultiWordKeyToMap(String text, String sep) {
		return decode(text, Pattern.compile("(?:^|\\s{2,})(?<key>[A-Za-z][A-Za-z0-9]*(?: [A-Za-z][A-Za-z0-9]*)*)" + Pattern.quote(sep)));
	}

	private static Map<String, String> decode(String text, Pattern keyPattern) {
		Map<String, String> map = new HashMap<String, String>();
		for (String line : text.split("\n")) {
			Matcher m = keyPattern.matcher(line);
			if (!m.find()) {
				continue;
			}
			String before = line.substring(0, m.start()).trim();
			if (before.length() > 0) {
				map.putIfAbsent("BEFORE-" + m.group("key"), before);
			}
			boolean more = true;
			while (more) {
				String key = m.group("key");
				int valueStart = m.end();
				more = m.find();
				int valueEnd = more ? m.start() : line.length();
				map.putIfAbsent(key, line.substring(valueStart, valueEnd).trim());
			}
		}
		return map;
	}

	private static int lineStart(String content, int p) {
		return content.lastIndexOf('\n', p - 1) + 1;
	}

	private static int lineEnd(String content, int p) {
		int end = content.indexOf('\n', p);
		return (end == -1) ? content.length() : end;
	}

	private static boolean isBlankLine(String content, int lineStart) {
		return content.substring(lineStart, lineEnd(content, lineStart)).trim().length() == 0;
	}

	/** The start of the first line at or after lineStart that is not blank (blank true) or is blank (blank false). */
	private static int skipLines(String content, int lineStart, boolean blank) {
		while (lineStart < content.length() && isBlankLine(content, lineStart) == blank) {
			lineStart = lineEnd(content, lineStart) + 1;
		}
		return Math.min(lineStart, content.length());
	}

	/** The end of the last line of the paragraph holding p (before its line break). */
	private static int paragraphEnd(String content, int p) {
		int end = lineEnd(content, p);
		while (end < content.length() && !isBlankLine(content, end + 1)) {
			end = lineEnd(content, end + 1);
		}
		return end;
	}
}
