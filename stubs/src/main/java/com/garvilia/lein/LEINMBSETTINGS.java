// Stand-in for the maker's MultiBridge user settings (com.garvilia.lein.LEINMBSETTINGS): values of the session
// user's profile in the MultiBridge stand-in, changed by SetStr and kept by SaveParametersAndTellMeIfItWorked.
package com.garvilia.lein;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.MCONTROL;

import java.util.HashMap;
import java.util.Map;

public class LEINMBSETTINGS {
	public final String TPHHDestinations = "TPHHDestinations";

	private final MBCLIENT mb;
	private final Map<String, String> changed = new HashMap<String, String>();

	public LEINMBSETTINGS(MBCLIENT mb, String section, MCONTROL mc) {
		this.mb = mb;
	}

	public String GetStr(String id) {
		return changed.containsKey(id) ? changed.get(id) : mb.GetUserValue(id);
	}

	public void SetStr(String id, String value) {
		changed.put(id, value);
	}

	public boolean SaveParametersAndTellMeIfItWorked() {
		for (Map.Entry<String, String> entry : changed.entrySet()) {
			mb.SetUserValue(entry.getKey(), entry.getValue());
		}
		return true;
	}
}
