// Stand-in for the maker's com.garvilia.tims.DrivingPermits (driving permit record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;

public class DrivingPermits implements Serializable {
	private static final long serialVersionUID = 1L;

	private String permitID;

	public void setPermitID(String permitID) {
		this.permitID = permitID;
	}
}
