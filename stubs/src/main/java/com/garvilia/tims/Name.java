// Stand-in for the maker's com.garvilia.tims.Name (person record): only the members this project calls.
package com.garvilia.tims;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Name implements Serializable {
	private static final long serialVersionUID = 1L;

	private String firstname = "";
	private String middlename;
	private String lastname = "";
	private String suffix;
	private String fullname;
	private String race;
	private String sex = "";
	private Date dob;
	private String eyecolor;
	private String haircolor;
	private String heightMax;
	private String heightMin;
	private String heightunitcode;
	private String weightMax;
	private String weightMin;
	private String weightunitcode;
	private String ssn;
	private String ssnjuris;
	private String sid;
	private String fbiid;
	private String correctionsid;
	private String otherid;
	private String otheridjuris;
	private String oln;
	private String olnState = "";
	private String olnstatus;
	private Date olnexpirationdate;
	private Date olneffectivedate;
	private String olncommercialclass;
	private String olncommercialstatus;
	private String olnnoncommercialclass;
	private String olnlocalclass;
	private String olnpermitquantity;
	private Date recordentrydate;
	private String driverlicenseendorsementtext;
	private String driverlicenseendorsementcode;
	private Date driverlicenseendorsemenetenddate;
	private String driverlicensehmethreatcode;
	private String driverlicensehmethreattext;
	private Date driverlicensehmethreatdate;
	private String driverlicensecommerciallicensedindicator;
	private String driverlicensenoncommerciallicensedindicator;
	private String personmedicalfileindicator;
	private String personorgandonator;
	private List<Address> addresses = new ArrayList<Address>();
	private List<DrivingRestriction> drivingRestrictions = new ArrayList<DrivingRestriction>();

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	public String getMiddlename() {
		return middlename;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getRace() {
		return race;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public Date getDob() {
		return dob;
	}

	public void setEyecolor(String eyecolor) {
		this.eyecolor = eyecolor;
	}

	public String getEyecolor() {
		return eyecolor;
	}

	public void setHaircolor(String haircolor) {
		this.haircolor = haircolor;
	}

	public String getHaircolor() {
		return haircolor;
	}

	public void setHeightMax(String heightMax) {
		this.heightMax = heightMax;
	}

	public String getHeightMax() {
		return heightMax;
	}

	public void setHeightMin(String heightMin) {
		this.heightMin = heightMin;
	}

	public String getHeightMin() {
		return heightMin;
	}

	public void setHeightunitcode(String heightunitcode) {
		this.heightunitcode = heightunitcode;
	}

	public String getHeightunitcode() {
		return heightunitcode;
	}

	public void setWeightMax(String weightMax) {
		this.weightMax = weightMax;
	}

	public String getWeightMax() {
		return weightMax;
	}

	public void setWeightMin(String weightMin) {
		this.weightMin = weightMin;
	}

	public String getWeightMin() {
		return weightMin;
	}

	public void setWeightunitcode(String weightunitcode) {
		this.weightunitcode = weightunitcode;
	}

	public String getWeightunitcode() {
		return weightunitcode;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsnjuris(String ssnjuris) {
		this.ssnjuris = ssnjuris;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setFbiid(String fbiid) {
		this.fbiid = fbiid;
	}

	public void setCorrectionsid(String correctionsid) {
		this.correctionsid = correctionsid;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

	public void setOtheridjuris(String otheridjuris) {
		this.otheridjuris = otheridjuris;
	}

	public void setOln(String oln) {
		this.oln = oln;
	}

	public String getOln() {
		return oln;
	}

	public void setOlnState(String olnState) {
		this.olnState = olnState;
	}

	public String getOlnState() {
		return olnState;
	}

	public void setOlnstatus(String olnstatus) {
		this.olnstatus = olnstatus;
	}

	public void setOlnexpirationdate(Date olnexpirationdate) {
		this.olnexpirationdate = olnexpirationdate;
	}

	public void setOlneffectivedate(Date olneffectivedate) {
		this.olneffectivedate = olneffectivedate;
	}

	public void setOlncommercialclass(String olncommercialclass) {
		this.olncommercialclass = olncommercialclass;
	}

	public void setOlncommercialstatus(String olncommercialstatus) {
		this.olncommercialstatus = olncommercialstatus;
	}

	public void setOlnnoncommercialclass(String olnnoncommercialclass) {
		this.olnnoncommercialclass = olnnoncommercialclass;
	}

	public void setOlnlocalclass(String olnlocalclass) {
		this.olnlocalclass = olnlocalclass;
	}

	public void setOlnpermitquantity(String olnpermitquantity) {
		this.olnpermitquantity = olnpermitquantity;
	}

	public void setRecordentrydate(Date recordentrydate) {
		this.recordentrydate = recordentrydate;
	}

	public void setDriverlicenseendorsementtext(String driverlicenseendorsementtext) {
		this.driverlicenseendorsementtext = driverlicenseendorsementtext;
	}

	public void setDriverlicenseendorsementcode(String driverlicenseendorsementcode) {
		this.driverlicenseendorsementcode = driverlicenseendorsementcode;
	}

	public void setDriverlicenseendorsemenetenddate(Date driverlicenseendorsemenetenddate) {
		this.driverlicenseendorsemenetenddate = driverlicenseendorsemenetenddate;
	}

	public void setDriverlicensehmethreatcode(String driverlicensehmethreatcode) {
		this.driverlicensehmethreatcode = driverlicensehmethreatcode;
	}

	public void setDriverlicensehmethreattext(String driverlicensehmethreattext) {
		this.driverlicensehmethreattext = driverlicensehmethreattext;
	}

	public void setDriverlicensehmethreatdate(Date driverlicensehmethreatdate) {
		this.driverlicensehmethreatdate = driverlicensehmethreatdate;
	}

	public void setDriverlicensecommerciallicensedindicator(String driverlicensecommerciallicensedindicator) {
		this.driverlicensecommerciallicensedindicator = driverlicensecommerciallicensedindicator;
	}

	public void setDriverlicensenoncommerciallicensedindicator(String driverlicensenoncommerciallicensedindicator) {
		this.driverlicensenoncommerciallicensedindicator = driverlicensenoncommerciallicensedindicator;
	}

	public void setPersonmedicalfileindicator(String personmedicalfileindicator) {
		this.personmedicalfileindicator = personmedicalfileindicator;
	}

	public String getPersonmedicalfileindicator() {
		return personmedicalfileindicator;
	}

	public void setPersonorgandonator(String personorgandonator) {
		this.personorgandonator = personorgandonator;
	}

	public String getPersonorgandonator() {
		return personorgandonator;
	}

	public void addAddress(Address address) {
		addresses.add(address);
	}

	public Collection<Address> getAddresses() {
		return addresses;
	}

	public void addDrivingRestriction(DrivingRestriction restriction) {
		drivingRestrictions.add(restriction);
	}
}
