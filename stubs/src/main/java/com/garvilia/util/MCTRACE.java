// Stand-in for the maker's trace control (com.garvilia.util.MCTRACE): no trace, help or system objects here.
package com.garvilia.util;

public class MCTRACE {
	public MCTRACE(boolean enabled) {
	}

	public Object GetTraceObj() {
		return null;
	}

	public Object GetHelpObj() {
		return null;
	}

	public Object GetSys() {
		return null;
	}
}
