// Stand-in for the maker's com.garvilia.tims.Vehicle (vehicle record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;

public class Vehicle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String platetag;
	private String platetype;
	private String vin;
	private String vehicleyear;
	private String make;
	private String model;
	private String bodystyle;
	private String statecode = "";
	private String color1;
	private String color2;
	private String notes;
	private String registrationjurisdictionname;
	private String registrationexpirationdate;
	private String registrationeffectivedate;

	public void setPlatetag(String platetag) {
		this.platetag = platetag;
	}

	public String getPlatetag() {
		return platetag;
	}

	public void setPlatetype(String platetype) {
		this.platetype = platetype;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getVin() {
		return vin;
	}

	public void setVehicleyear(String vehicleyear) {
		this.vehicleyear = vehicleyear;
	}

	public String getVehicleyear() {
		return vehicleyear;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getMake() {
		return make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setBodystyle(String bodystyle) {
		this.bodystyle = bodystyle;
	}

	public String getBodystyle() {
		return bodystyle;
	}

	public void setStatecode(String statecode) {
		this.statecode = statecode;
	}

	public String getStatecode() {
		return statecode;
	}

	public void setColor1(String color1) {
		this.color1 = color1;
	}

	public String getColor1() {
		return color1;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public String getColor2() {
		return color2;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setRegistrationjurisdictionname(String registrationjurisdictionname) {
		this.registrationjurisdictionname = registrationjurisdictionname;
	}

	public void setRegistrationexpirationdate(String registrationexpirationdate) {
		this.registrationexpirationdate = registrationexpirationdate;
	}

	public void setRegistrationeffectivedate(String registrationeffectivedate) {
		this.registrationeffectivedate = registrationeffectivedate;
	}
}
