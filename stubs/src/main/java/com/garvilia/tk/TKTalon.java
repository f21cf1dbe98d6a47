// Stand-in for the maker's Talon LEIN toolkit (com.garvilia.tk.TKTalon).
package com.garvilia.tk;

public class TKTalon extends TKLEIN {
	public TKTalon() {
	}

	public String getUserName() {
		return userName;
	}
}
