// Stand-in for the maker's com.garvilia.tims.Propertygun (gun details of a property record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;

public class Propertygun implements Serializable {
	private static final long serialVersionUID = 1L;

	private String caliber;
	private String guntype;
	private String misc;

	public void setCaliber(String caliber) {
		this.caliber = caliber;
	}

	public void setGuntype(String guntype) {
		this.guntype = guntype;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}
}
