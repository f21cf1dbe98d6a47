// Stand-in for the maker's com.garvilia.coreutil.DATE (date parsing): only the members this project calls.
package com.garvilia.coreutil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A calendar date read from text as MM/DD/YYYY, MM-DD-YYYY (month and day of one or two digits) or
 * YYYYMMDD; anything else, null included, gives an invalid DATE.
 */
public class DATE {
	private static final Pattern MONTH_FIRST = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})");
	private static final Pattern YEAR_FIRST = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");

	private Date javaDate;

	public DATE(String text) {
		if (text == null) {
			return;
		}
		Matcher m = MONTH_FIRST.matcher(text);
		if (m.matches()) {
			javaDate = toDate(m.group(3), m.group(1), m.group(2));
			return;
		}
		m = YEAR_FIRST.matcher(text);
		if (m.matches()) {
			javaDate = toDate(m.group(1), m.group(2), m.group(3));
		}
	}

	private static Date toDate(String year, String month, String day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setLenient(false);
		cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public boolean IsValid() {
		return javaDate != null;
	}

	public Date GetJavaDate() {
		return javaDate;
	}
}
