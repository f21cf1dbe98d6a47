// Stand-in for the maker's T27 terminal control object (com.garvilia.jt27.MCT27): its general settings are the
// MultiBridge stand-in's settings of the same names (UseLEINTransport, EnvHeaderStart, EnvHeaderEnd).
package com.garvilia.jt27;

import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.util.MCLANG;

public class MCT27 extends MCLANG {
	/** The IDs of the T27 settings. */
	public static class T27CFG {
		public final String UseLEINTransport = "UseLEINTransport";
	}

	public final T27CFG Cfg = new T27CFG();

	public MCT27() {
		super(null, null, null, null, null, null);
	}

	public boolean GetGenBool(String id) {
		return Boolean.parseBoolean(GetGenStr(id));
	}

	public String GetGenStr(String id) {
		return MultiBridge.getInstance().getSetting(id);
	}
}
