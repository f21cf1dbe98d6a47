// Stand-in for the maker's LEADS message (com.garvilia.leads.LEADSMessage). The LEADS host stand-in acknowledges
// a query with "ACK <query line>" (function 17) before its replies (function 0).
package com.garvilia.leads;

import com.garvilia.util.MCONTROL;

public class LEADSMessage {
	public static final String ACK = "ACK ";

	private final String text;

	public LEADSMessage(String text, MCONTROL mc) {
		this.text = text;
	}

	public int GetFunction() {
		return text.startsWith(ACK) ? 17 : 0;
	}

	public String GetValidationField() {
		return text.startsWith(ACK) ? text.substring(ACK.length()) : "";
	}
}
