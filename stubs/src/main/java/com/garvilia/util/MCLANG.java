// Stand-in for the maker's control object with phrases, trace and error handling (com.garvilia.util.MCLANG).
package com.garvilia.util;

public class MCLANG extends MCONTROL {
	public MCLANG(LANG phrases, Object trace, ERRHAND errHand, Object unused, Object help, Object sys) {
	}
}
