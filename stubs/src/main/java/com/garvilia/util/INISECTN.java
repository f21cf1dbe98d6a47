// Stand-in for the maker's INI file section (com.garvilia.util.INISECTN): named values.
package com.garvilia.util;

import java.util.HashMap;
import java.util.Map;

public class INISECTN {
	private final Map<String, String> values = new HashMap<String, String>();

	public String GetValue(String key) {
		return values.get(key);
	}

	public void SetValue(String key, String value) {
		values.put(key, value);
	}
}
