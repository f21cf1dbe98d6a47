// Stand-in for the maker's MultiBridge client (com.garvilia.ctcbridge.MBCLIENT): one user's session with the
// MultiBridge stand-in. Only the members this project calls, and what the other stand-ins read through it.
package com.garvilia.ctcbridge;

import com.garvilia.util.INISECTN;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MBCLIENT {
	private final String user;

	public MBCLIENT(String user) {
		this.user = user;
	}

	/** The MAP section of the switch: MAPAllowedDestinations and MAPAllowedGroups. */
	public INISECTN GetMAPDests() {
		MultiBridge mb = MultiBridge.getInstance();
		INISECTN section = new INISECTN();
		section.SetValue("MAPAllowedDestinations", mb.getSetting("MAPAllowedDestinations"));
		section.SetValue("MAPAllowedGroups", mb.getSetting("MAPAllowedGroups"));
		return section;
	}

	public int GetMBVersion() {
		return Integer.parseInt(MultiBridge.getInstance().getSetting("MBVersion"));
	}

	public String GetUserValue(String key) {
		return MultiBridge.getInstance().getUserValue(user, key);
	}

	public void SetUserValue(String key, String value) {
		MultiBridge.getInstance().setUserValue(user, key, value);
	}

	/** A user's record without its passwords; its groups only when asked for (only oneGroup, if given). */
	public Map<String, String> GetUser(String name, boolean includeGroups, String oneGroup) throws Exception {
		Map<String, String> profile = MultiBridge.getInstance().getUserProfile(checkUser(name));
		profile.remove("password");
		profile.remove("computerPassword");
		String groups = profile.remove("groups");
		if (includeGroups) {
			profile.put("groups", groups);
		} else if (oneGroup != null && oneGroup.length() > 0 && Arrays.asList(groups.split(",")).contains(oneGroup)) {
			profile.put("groups", oneGroup);
		}
		profile.put("user", name);
		return profile;
	}

	public boolean DisableUser(String name) throws Exception {
		MultiBridge.getInstance().setUserValue(checkUser(name), "disabled", "true");
		return true;
	}

	public String SetUserEmail(String name, String email) throws Exception {
		MultiBridge.getInstance().setUserValue(checkUser(name), "email", email);
		return "Email of " + name + " set to " + email;
	}

	/** Gives the user a new password and mails it to the user's address. */
	public String ResetPasswordAuto(String name, String email) throws Exception {
		MultiBridge mb = MultiBridge.getInstance();
		if (!mb.getUserValue(checkUser(name), "email").equalsIgnoreCase(email)) {
			throw new Exception("Email " + email + " is not the address of " + name);
		}
		mb.setUserValue(name, "password", Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36));
		return "New password for " + name + " sent to " + email;
	}

	/** Sets the user's matrix (grid card) pattern; with oneGroup, only for a user of that group. */
	public boolean SetMatrixPattern(String name, String pattern, String oneGroup) throws Exception {
		MultiBridge mb = MultiBridge.getInstance();
		if (oneGroup != null && oneGroup.length() > 0
				&& !Arrays.asList(mb.getUserValue(checkUser(name), "groups").split(",")).contains(oneGroup)) {
			return false;
		}
		mb.setUserValue(name, "matrixPattern", pattern);
		return true;
	}

	/** Copies the switch's files of a kind (tp, leinchoices) into the folder; returns their names. */
	public List<String> DownloadFiles(String kind, File folder) throws IOException {
		List<String> names = new ArrayList<String>();
		folder.mkdirs();
		for (File f : MultiBridge.getInstance().getFiles(kind)) {
			Files.copy(f.toPath(), new File(folder, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			names.add(f.getName());
		}
		return names;
	}

	private static String checkUser(String name) throws Exception {
		if (!MultiBridge.getInstance().isUser(name)) {
			throw new Exception("No MultiBridge user " + name);
		}
		return name;
	}
}
