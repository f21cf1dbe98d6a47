// Stand-in for the maker's terminal toolkit (com.garvilia.tk.TKTERM): a session with the MultiBridge stand-in,
// the members the LEIN and LEADS toolkits share.
package com.garvilia.tk;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.jt27.MCT27;
import com.garvilia.util.MCONTROL;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class TKTERM extends BASTOOL {
	protected String mbip;
	protected int mbport;
	protected boolean ssl;
	protected String userName;
	protected String password;
	protected String computerPassword;
	protected String clientIP;

	protected MBCLIENT MB;	// the authenticated session, null before
	protected final MCT27 MC = new MCT27();
	protected final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	protected boolean hostOpen;
	protected int timeOutMilli = 20000;
	protected int lastError;
	private final Map<String, String> configVars = new HashMap<String, String>();

	public void setMultiBridgeIP(String mbip) {
		this.mbip = mbip;
	}

	public void setMultiBridgePort(int mbport) {
		this.mbport = mbport;
	}

	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setComputerPassword(String computerPassword) {
		this.computerPassword = computerPassword;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public boolean isAuthReqsUsed() {
		return getAuthReqs(false).length() > 0;
	}

	/** The credentials the MultiBridge asks for: letters U(ser), P(assword), C(omputer password), I(P). */
	public String getAuthReqs(boolean altMode) {
		return MultiBridge.getInstance().getSetting("AuthReqs");
	}

	public synchronized void ResetAuthentication() {
		MB = null;
		configVars.clear();
	}

	public synchronized int AuthenticateConnection(boolean altMode) {
		lastError = MultiBridge.getInstance().authenticate(userName, password, computerPassword, clientIP);
		MB = (lastError == 0) ? new MBCLIENT(userName) : null;
		return lastError;
	}

	public String getErrorString(int code) {
		return MultiBridge.getErrorText(code);
	}

	public synchronized int OpenHostConnection() {
		hostOpen = (MB != null);
		lastError = hostOpen ? 0 : MultiBridge.ERR_NOT_CONNECTED;
		return lastError;
	}

	public synchronized void CloseHostConnection() {
		hostOpen = false;
		MB = null;
	}

	public void setTimeOutMilli(int timeOutMilli) {
		this.timeOutMilli = timeOutMilli;
	}

	public int getLastError() {
		return lastError;
	}

	public synchronized boolean isMBConnected() {
		return MB != null;
	}

	public synchronized MBCLIENT getMB() {
		return MB;
	}

	public synchronized MBCLIENT getSim() {
		return MB;
	}

	public MCONTROL getMC() {
		return MC;
	}

	public synchronized void setConfigVariable(String key, String value) {
		if (value == null || value.length() == 0) {
			configVars.remove(key);
		} else {
			configVars.put(key, value);
		}
	}

	public synchronized String getConfigVariable(String key) {
		if (configVars.containsKey(key)) {
			return configVars.get(key);
		}
		return (MB == null) ? "" : MB.GetUserValue(key);
	}
}
