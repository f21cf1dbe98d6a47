// Stand-in for the maker's LEADS user settings on the MultiBridge (com.garvilia.tk.LEADSMBSETTINGS).
package com.garvilia.tk;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.lein.LEINMBSETTINGS;
import com.garvilia.util.MCONTROL;

public class LEADSMBSETTINGS extends LEINMBSETTINGS {
	public final String LEADSMAPHHDestinations = "LEADSMAPHHDestinations";

	public LEADSMBSETTINGS(MBCLIENT mb, MCONTROL mc) {
		super(mb, "", mc);
	}
}
