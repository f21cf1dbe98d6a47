// Stand-in for the MultiBridge message switch with the LEIN and LEADS hosts and the access points behind it.
// The switch commands other machines, so it is not rebuilt: this plain stand-in, in this JVM, reads its users,
// settings, host records and access-point images from the data folder (system property "multibridge.data",
// default stubs/data) and answers the toolkit stand-ins from them.
package com.garvilia.ctcbridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class MultiBridge {
	public static final int ERR_UNKNOWN_USER = 1;
	public static final int ERR_PASSWORD = 2;
	public static final int ERR_COMPUTER_PASSWORD = 3;
	public static final int ERR_CLIENT_IP = 4;
	public static final int ERR_DISABLED = 5;
	public static final int ERR_NOT_CONNECTED = 6;
	private static final String[] ERRORS = { "OK", "Unknown user", "Invalid password", "Invalid computer password",
			"Client IP not allowed", "User is disabled", "Not connected to the MultiBridge" };

	private static MultiBridge theSwitch;

	private final File dataDir;
	private final Properties settings;
	private final Properties users;
	private final List<Record> records = new ArrayList<Record>();

	/** A host record: the reply to a query that names its key. */
	public static class Record {
		public String Network;	// LEIN or LEADS
		public String Key;
		public String Source;	// access point that holds it, null for the host
		public String Title, Dir, File;	// access-point image it names, if any
		public String Text;
	}

	private MultiBridge(File dataDir) throws IOException {
		this.dataDir = dataDir;
		settings = load(new File(dataDir, "multibridge.properties"));
		users = load(new File(dataDir, "users.properties"));
		File[] files = new File(dataDir, "records").listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
			int split = content.indexOf("\n\n");
			Properties header = new Properties();
			header.load(new java.io.StringReader(content.substring(0, split)));
			Record r = new Record();
			r.Network = header.getProperty("NETWORK", "LEIN");
			r.Key = header.getProperty("KEY");
			r.Source = header.getProperty("SOURCE");
			r.Title = header.getProperty("TITLE");
			r.Dir = header.getProperty("DIR");
			r.File = header.getProperty("FILE");
			r.Text = content.substring(split + 2).replace("\n", "\r\n");
			records.add(r);
		}
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	public static synchronized MultiBridge getInstance() {
		if (theSwitch == null) {
			try {
				theSwitch = new MultiBridge(new File(System.getProperty("multibridge.data", "stubs/data")));
			} catch (IOException e) {
				throw new IllegalStateException("MultiBridge data not readable: " + e.getMessage(), e);
			}
		}
		return theSwitch;
	}

	/** Forgets the loaded data, so the next getInstance() reads the data folder again. */
	public static synchronized void reset() {
		theSwitch = null;
	}

	public String getSetting(String key) {
		return settings.getProperty(key, "");
	}

	public static String getErrorText(int code) {
		return (code >= 0 && code < ERRORS.length) ? ERRORS[code] : "Unknown error " + code;
	}

	public synchronized boolean isUser(String user) {
		return user != null && users.getProperty(user + ".password") != null;
	}

	/** A value of the user's profile, "" when unset. */
	public synchronized String getUserValue(String user, String key) {
		return users.getProperty(user + "." + key, "");
	}

	public synchronized void setUserValue(String user, String key, String value) {
		users.setProperty(user + "." + key, value == null ? "" : value);
	}

	/** The user's profile: field to value. */
	public synchronized Map<String, String> getUserProfile(String user) {
		Map<String, String> profile = new TreeMap<String, String>();
		for (String name : users.stringPropertyNames()) {
			if (name.startsWith(user + ".")) {
				profile.put(name.substring(user.length() + 1), users.getProperty(name));
			}
		}
		return profile;
	}

	/** The files of a kind (tp, leinchoices) that the switch hands to its clients. */
	public File[] getFiles(String kind) {
		File[] files = new File(new File(dataDir, "files"), kind).listFiles();
		Arrays.sort(files);
		return files;
	}

	/**
	 * Checks the credentials the user's profile requires (its authReqs letters U, P, C, I).
	 * @return 0 when they pass, else an error code
	 */
	public synchronized int authenticate(String user, String password, String computerPassword, String clientIP) {
		if (!isUser(user)) {
			return ERR_UNKNOWN_USER;
		}
		if (Boolean.parseBoolean(getUserValue(user, "disabled"))) {
			return ERR_DISABLED;
		}
		String reqs = getUserValue(user, "authReqs").toUpperCase();
		if (reqs.indexOf('P') != -1 && !getUserValue(user, "password").equals(password)) {
			return ERR_PASSWORD;
		}
		if (reqs.indexOf('C') != -1 && !getUserValue(user, "computerPassword").equals(computerPassword)) {
			return ERR_COMPUTER_PASSWORD;
		}
		if (reqs.indexOf('I') != -1 && !getUserValue(user, "clientIP").equals(clientIP)) {
			return ERR_CLIENT_IP;
		}
		return 0;
	}

	/** Changes a password ("password" or "computerPassword") after checking the old one. */
	public synchronized int changePassword(String user, String key, String oldPassword, String newPassword) {
		if (!isUser(user)) {
			return ERR_UNKNOWN_USER;
		}
		if (!getUserValue(user, key).equals(oldPassword)) {
			return key.equals("password") ? ERR_PASSWORD : ERR_COMPUTER_PASSWORD;
		}
		setUserValue(user, key, newPassword);
		return 0;
	}

	/**
	 * The records of the network whose key is one of the message's values: host records when toHost is set,
	 * access-point records of the given destinations.
	 */
	public synchronized List<Record> query(String network, String message, boolean toHost, String accessPointDests) {
		Set<String> values = new HashSet<String>(Arrays.asList(message.toUpperCase().split("[\\s.~/:;=]+")));
		Set<String> dests = new HashSet<String>();
		if (accessPointDests != null) {
			for (String d : accessPointDests.split(",")) {
				dests.add(d.trim().toUpperCase());
			}
		}
		List<Record> found = new ArrayList<Record>();
		for (Record r : records) {
			boolean reachable = (r.Source == null) ? toHost : dests.contains(r.Source.toUpperCase());
			if (r.Network.equalsIgnoreCase(network) && reachable && values.contains(r.Key.toUpperCase())) {
				found.add(r);
			}
		}
		return found;
	}

	/** The bytes of an image held by an access point, null when it has none such. */
	public byte[] getAccessPointImage(String source, String dir, String file) {
		File f = new File(new File(new File(new File(dataDir, "accesspoints"), source), dir), file);
		try {
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
