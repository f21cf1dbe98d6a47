// Stand-in for the maker's Application Miner client (com.garvilia.amserver.AMCLIENT). The Application Miner is
// not rebuilt: this client answers each transaction itself, in this JVM, from the users and host records of the
// MultiBridge stand-in, and hands the answers back as intercepted messages.
package com.garvilia.amserver;

import com.garvilia.ctcbridge.MultiBridge;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AMCLIENT {
	private static final String DELIM = "~";

	private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	private String sessionID;
	private String serverIP = "";
	private int serverPort;
	private boolean useSSL;
	private int timeoutSecs = 120;
	private boolean connected;
	private boolean sessionOpen;
	private String user;	// the authenticated user, null before

	public AMCLIENT(boolean useSessions) {
	}

	public void setSessionMode(boolean sessionMode, String sessionID) {
		this.sessionID = sessionID;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setTimeoutSecs(int timeoutSecs) {
		this.timeoutSecs = timeoutSecs;
	}

	/** @return 0 when connected, -1 when no Application Miner address is set */
	public synchronized int connect() {
		connected = serverIP.length() > 0 && serverPort > 0;
		return connected ? 0 : -1;
	}

	/** @return 0 when the session is open, -1 when not connected */
	public synchronized int OpenSession() {
		sessionOpen = connected;
		return sessionOpen ? 0 : -1;
	}

	public synchronized void ClearSessionHandle() {
		sessionOpen = false;
		user = null;
	}

	public synchronized void disconnect(boolean closeSession) {
		connected = false;
		if (closeSession) {
			ClearSessionHandle();
		}
	}

	public synchronized boolean isOpen() {
		return connected;
	}

	public boolean isInterceptedMessage() {
		return !messages.isEmpty();
	}

	/** The next message; an Err text when none came within the timeout. */
	public String getInterceptedMessage() {
		try {
			String msg = messages.poll(timeoutSecs, TimeUnit.SECONDS);
			return (msg != null) ? msg : "Err:Timeout waiting for the Application Miner";
		} catch (InterruptedException e) {
			return "Err:Connection Lost";
		}
	}

	/** Answers a transaction: TRANSACTION~field~field... */
	public synchronized void SendTransactionRequest(String request) {
		MultiBridge mb = MultiBridge.getInstance();
		String[] fields = request.split(DELIM, -1);
		String transaction = fields[0];
		if (!connected) {
			messages.add("Err:Connection Lost");
		} else if (!sessionOpen) {
			messages.add("Session number invalid: " + sessionID);
		} else if (transaction.equals("LESessGetAuth")) {
			messages.add("GAUTH|" + mb.getSetting("AuthReqs"));
		} else if (transaction.equals("LESessAuth")) {
			String name = fields[1];
			if (mb.authenticate(name, fields[2], mb.getUserValue(name, "computerPassword"), mb.getUserValue(name, "clientIP")) == 0) {
				user = name;
				messages.add("AUTH|OK," + mb.getUserValue(name, "ORI") + "," + mb.getUserValue(name, "ONAME") + ","
						+ mb.getUserValue(name, "RNAME") + "," + mb.getUserValue(name, "ANAME") + ","
						+ mb.getSetting("AMMaxInactivity") + "," + mb.getSetting("AMSessionInactivity"));
			} else {
				user = null;
				messages.add("Err:Invalid authentication");
			}
		} else if (user == null) {
			messages.add("Err:Invalid authentication");
		} else if (transaction.equals("LESessGetDests")) {
			String groups = mb.getSetting("MAPAllowedGroups");
			messages.add("GDEST|" + DELIM + "Selected:" + mb.getUserValue(user, "TPHHDestinations") + DELIM + "Destinations:"
					+ mb.getSetting("MAPAllowedDestinations") + DELIM + "Groups:LEIN" + (groups.length() > 0 ? "," + groups : ""));
		} else if (transaction.equals("LESessSetDests")) {
			mb.setUserValue(user, "TPHHDestinations", fields[1]);
			messages.add("DEST|OK");
		} else if (transaction.equals("LESessSetConfigOption")) {
			mb.setUserValue(user, fields[1], fields[3]);
			messages.add("CONFIGOPT|OK");
		} else {
			answerQuery(mb, transaction, request.substring(transaction.length() + 1));
		}
	}

	/**
	 * One RESP| message a matching record, each ending with the query's @QUERYID; else a "no record" one that
	 * echoes the request (transaction and query) with blanks for delimiters, as the consumer reads the text up to
	 * the first delimiter.
	 */
	private void answerQuery(MultiBridge mb, String transaction, String query) {
		String queryID = "";
		for (String field : query.split(DELIM)) {
			if (field.startsWith("@QUERYID=") && queryID.length() == 0) {
				queryID = field;
			}
		}
		if (query.startsWith("GetImage")) {
			String[] params = query.split(DELIM);
			String src = params[1].split("=", 2)[1];
			String title = params[2].split("=", 2)[1];
			byte[] bytes = mb.getAccessPointImage(src, params[3].split("=", 2)[1], params[4].split("=", 2)[1]);
			if (bytes != null) {
				messages.add("RESP|" + String.join(DELIM, params[0], params[1], params[2], params[3], params[4], queryID)
						+ DELIM + "CTCTitle:" + title + "CTCImage:" + new String(bytes, StandardCharsets.ISO_8859_1));
				return;
			}
		}
		boolean found = false;
		for (MultiBridge.Record r : mb.query("LEIN", query, Boolean.parseBoolean(mb.getUserValue(user, "MaySendToLein")),
				mb.getUserValue(user, "TPHHDestinations"))) {
			messages.add("RESP|" + r.Text + DELIM + queryID);
			if (r.File != null) {
				// the access point names an image: a reply without the image bytes, which the PDA asks for
				messages.add("RESP|GetImage" + DELIM + "@IMGSRC=" + r.Source + DELIM + "@IMGTITLE=" + r.Title + DELIM
						+ "@IMGDIR=" + r.Dir + DELIM + "@IMGFILE=" + r.File + DELIM + queryID + DELIM + "CTCTitle:" + r.Title + "CTCImage:");
			}
			found = true;
		}
		if (!found) {
			messages.add("RESP|NO RECORD FOUND FOR " + (transaction + DELIM + query.split(DELIM + "@QUERYID=")[0]).replace(DELIM, " ")
					+ DELIM + queryID);
		}
	}
}
