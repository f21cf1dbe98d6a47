// Stand-in for the maker's com.garvilia.tims.DrivingRestriction (driving restriction record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;
import java.util.Date;

public class DrivingRestriction implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String text;
	private Date endDate;

	public DrivingRestriction(String code, String description, String text, Date endDate) {
		this.code = code;
		this.description = description;
		this.text = text;
		this.endDate = endDate;
	}
}
