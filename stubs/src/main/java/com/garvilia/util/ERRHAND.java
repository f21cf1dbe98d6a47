// Stand-in for the maker's error handler (com.garvilia.util.ERRHAND).
package com.garvilia.util;

public class ERRHAND {
	public ERRHAND() {
	}
}
