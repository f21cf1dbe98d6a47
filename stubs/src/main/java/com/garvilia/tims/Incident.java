// Stand-in for the maker's com.garvilia.tims.Incident (incident record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;
import java.util.Date;

public class Incident implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date fromDate;
	private Date toDate;
	private String incidentType;
	private String description;
	private String incidentNumber;
	private String ori;

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public void setIncidentType(String incidentType) {
		this.incidentType = incidentType;
	}

	public String getIncidentType() {
		return incidentType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setIncidentNumber(String incidentNumber) {
		this.incidentNumber = incidentNumber;
	}

	public String getIncidentNumber() {
		return incidentNumber;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}

	public String getOri() {
		return ori;
	}
}
