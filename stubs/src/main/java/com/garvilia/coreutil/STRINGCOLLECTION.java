// Stand-in for the maker's com.garvilia.coreutil.STRINGCOLLECTION (list of strings): only the members this project calls.
package com.garvilia.coreutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class STRINGCOLLECTION {
	private List<String> items;

	STRINGCOLLECTION(String[] items) {
		this.items = new ArrayList<String>(Arrays.asList(items));
	}

	public int GetSize() {
		return items.size();
	}

	/** The element at index, or null when there is none. */
	public String ElementAt(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	/** Removes the element at index; nothing when there is none. */
	public void Remove(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
		}
	}

	/** The elements from start up to (not including) end, joined by sep; the flag changes nothing. */
	public String GetListing(int start, int end, String sep, boolean flag) {
		return String.join(sep, items.subList(start, end));
	}

	/** All elements joined by sep; the flag changes nothing. */
	public String GetListing(String sep, boolean flag) {
		return GetListing(0, items.size(), sep, flag);
	}
}
