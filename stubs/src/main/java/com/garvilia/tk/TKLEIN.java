// Stand-in for the maker's LEIN toolkit (com.garvilia.tk.TKLEIN): sends LEIN messages through the MultiBridge
// stand-in and hands its replies back, wrapped in the header that LEINMBPROC unwraps.
package com.garvilia.tk;

import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.talon.TalonConfigIDs;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TKLEIN extends TKTERM {
	private static final String TRAILER = "\377\357";

	private boolean interceptMessages;
	private boolean submitToLeinHost = true;
	private String accessPointDests;
	private char responseFormat;

	public void setInterceptMessages(boolean interceptMessages) {
		this.interceptMessages = interceptMessages;
	}

	public boolean MaySendToLein() {
		return Boolean.parseBoolean(getConfigVariable("MaySendToLein"));
	}

	public void SetSubmitToLeinHost(boolean submitToLeinHost) {
		this.submitToLeinHost = submitToLeinHost;
	}

	public boolean MaySendToTalonPoints() {
		return MaySendToAccessPoint();
	}

	public boolean MaySendToAccessPoint() {
		return Boolean.parseBoolean(getConfigVariable("MaySendToAccessPoint"));
	}

	public void SetAccessPointDests(String accessPointDests) {
		this.accessPointDests = accessPointDests;
	}

	public void SetTalonPointResponseFormat(char responseFormat) {
		this.responseFormat = responseFormat;
	}

	/** Sends the message to the LEIN host and the access points set; each matching record comes back. */
	public synchronized int TransmitLEINMessage(String msg) {
		if (MB == null) {
			return lastError = MultiBridge.ERR_NOT_CONNECTED;
		}
		boolean found = false;
		for (MultiBridge.Record r : MultiBridge.getInstance().query("LEIN", msg, submitToLeinHost, accessPointDests)) {
			if (r.Source == null) {
				deliver("TYPE=LEIN", r.Text.startsWith("<?xml") ? r.Text : r.Text + TRAILER);
			} else {
				deliver("TYPE=TP;SOURCE=" + r.Source + (r.File == null ? "" : ";TITLE=" + r.Title + ";DIR=" + r.Dir + ";FILE=" + r.File), r.Text);
			}
			found = true;
		}
		if (!found) {
			deliver("TYPE=LEIN", "NO RECORD FOUND FOR " + msg + TRAILER);
		}
		return lastError = 0;
	}

	/** Asks an access point for an image; it comes back as an image reply, or as a text reply if it has none. */
	public synchronized void RetrieveAccessPointImage(String source, String title, String dir, String file) {
		byte[] image = MultiBridge.getInstance().getAccessPointImage(source, dir, file);
		if (image == null) {
			deliver("TYPE=TP;SOURCE=" + source, "IMAGE NOT FOUND: " + dir + "/" + file);
		} else {
			deliver("TYPE=IMAGE;SOURCE=" + source + ";TITLE=" + title, new String(image, StandardCharsets.ISO_8859_1));
		}
	}

	/** The next reply, waiting up to the timeout; null when none came. */
	public String getInterceptedMessage() {
		try {
			return messages.poll(timeOutMilli, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void ProcessMessage(String msg) {
	}

	public int ChangeUserPassword(String user, String oldPassword, String newPassword) {
		userName = user;
		return MultiBridge.getInstance().changePassword(user, "password", oldPassword, newPassword);
	}

	public int ChangeComputerPassword(String oldPassword, String newPassword) {
		return MultiBridge.getInstance().changePassword(userName, "computerPassword", oldPassword, newPassword);
	}

	private void deliver(String header, String payload) {
		if (interceptMessages) {
			messages.add(MC.GetGenStr(TalonConfigIDs.EnvHeaderStart) + header + MC.GetGenStr(TalonConfigIDs.EnvHeaderEnd) + payload);
		}
	}
}
