// Stand-in for the maker's trace file (com.garvilia.util.TRACEFIL): traces go to log4j here.
package com.garvilia.util;

import org.apache.log4j.Logger;

public class TRACEFIL {
	public TRACEFIL(boolean enabled, String name, int maxSize, boolean append) {
		Logger.getLogger(TRACEFIL.class).debug("trace " + name + (enabled ? " on" : " off"));
	}
}
