// Stand-in for the maker's com.garvilia.tims.Contactmethods (contact method record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;

public class Contactmethods implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private String methodvalue;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setMethodvalue(String methodvalue) {
		this.methodvalue = methodvalue;
	}

	public String getMethodvalue() {
		return methodvalue;
	}
}
