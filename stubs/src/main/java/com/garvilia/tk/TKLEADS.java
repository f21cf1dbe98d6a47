// Stand-in for the maker's LEADS (Ohio) toolkit (com.garvilia.tk.TKLEADS): sends LEADS messages through the
// MultiBridge stand-in; the host acknowledges, then each matching record comes back as a message.
package com.garvilia.tk;

import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.leads.LEADSMessage;

public class TKLEADS extends TKTERM {
	public TKLEADS() {
	}

	public synchronized boolean IsHostConnected() {
		return hostOpen && MB != null;
	}

	public synchronized int TransmitLEADSMessage(String msg) {
		if (!IsHostConnected()) {
			return lastError = MultiBridge.ERR_NOT_CONNECTED;
		}
		messages.add(LEADSMessage.ACK + msg.split("\r\n")[0]);
		boolean found = false;
		for (MultiBridge.Record r : MultiBridge.getInstance().query("LEADS", msg, true, null)) {
			messages.add(r.Text);
			found = true;
		}
		if (!found) {
			messages.add("NO RECORD FOUND FOR " + msg);
		}
		return lastError = 0;
	}

	public boolean IsMessage() {
		return !messages.isEmpty();
	}

	public String GetParsedMessage() {
		return messages.poll();
	}
}
