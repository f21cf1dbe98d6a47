// Stand-in for the maker's com.garvilia.tims.Property (property (article) record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Property implements Serializable {
	private static final long serialVersionUID = 1L;

	private String propertytype;
	private String serialnumber;
	private String make;
	private String model;
	private String oannumber;
	private String datestolen;
	private String ocanumber;
	private String trackingnumber;
	private String description;
	private String propertylosstype;
	private String propertyclass;
	private BigDecimal value;
	private List<Propertygun> propertyGuns = new ArrayList<Propertygun>();

	public void setPropertytype(String propertytype) {
		this.propertytype = propertytype;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getSerialnumber() {
		return serialnumber;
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

	public void setOannumber(String oannumber) {
		this.oannumber = oannumber;
	}

	public void setDatestolen(String datestolen) {
		this.datestolen = datestolen;
	}

	public void setOcanumber(String ocanumber) {
		this.ocanumber = ocanumber;
	}

	public void setTrackingnumber(String trackingnumber) {
		this.trackingnumber = trackingnumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPropertylosstype(String propertylosstype) {
		this.propertylosstype = propertylosstype;
	}

	public String getPropertylosstype() {
		return propertylosstype;
	}

	public void setPropertyclass(String propertyclass) {
		this.propertyclass = propertyclass;
	}

	public String getPropertyclass() {
		return propertyclass;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void addPropertyGun(Propertygun propertyGun) {
		propertyGuns.add(propertyGun);
	}
}
