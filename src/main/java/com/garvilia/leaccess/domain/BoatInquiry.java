/*
 * Builds a boat query string in one of two formats chosen by the inherited choice47_SOS value, and
 * supplies short labels for display. A non-empty choice47_SOS produces a state query with numbered
 * fields and the operator block from LeinInfo.getOperatorInfo. Otherwise the result is an NCIC QB
 * query with named KEY=value fields, optional CN reason fields and the operator block from
 * LeinInfo.getOperatorInfoNCIC. Both formats end with the optional tags from
 * BaseInquiry.appendAdditionalInfoToQueryString. Fields are read only when getQueryString runs, so
 * all setters must be called first.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.leaccess.util.LeinInfo;

import org.apache.log4j.Logger;

public class BoatInquiry extends BaseInquiry implements LEAccessI {

    private static Logger log = Logger.getLogger(BoatInquiry.class);
    private String registrationnumber;
    private String boathullnumber;
    /**
     * NIC and OAN are sent only in the NCIC format; the state format also ignores the image
     * indicator and related search hit.
     */
    private String NIC;
    private String OAN;
    /**
     * Year, make and manufacturer are sent only in the state format, and only when choice47_SOS is
     * "22A".
     */
    private String year;
    private String make;
    private String manufacturer;
    private String imageindicator;
    private String relatedsearchhit;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;
    private String description;
    private String queryTypeDescr;

    public String getNIC() {
        return NIC;
    }

    public void setNIC(String NIC) {
        this.NIC = NIC;
    }

    public String getBoathullnumber() {
        return boathullnumber;
    }

    public void setBoathullnumber(String boathullnumber) {
        this.boathullnumber = boathullnumber;
    }

    public String getRegistrationnumber() {
        return registrationnumber;
    }

    public void setRegistrationnumber(String registrationnumber) {
        this.registrationnumber = registrationnumber;
    }

    public String getOAN() {
        return OAN;
    }

    public void setOAN(String OAN) {
        this.OAN = OAN;
    }

    /**
     * @return the make
     */
    public String getMake() {
        return make;
    }

    /**
     * @param make the make to set
     */
    public void setMake(String make) {
        this.make = make;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(String year) {
        this.year = year;
    }

    public String getImageindicator() {
        return imageindicator;
    }

    public void setImageindicator(String imageindicator) {
        this.imageindicator = imageindicator;
    }

    public String getRelatedsearchhit() {
        return relatedsearchhit;
    }

    public void setRelatedsearchhit(String relatedsearchhit) {
        this.relatedsearchhit = relatedsearchhit;
    }

    @Override
    public String getQHITQueryString() {
        // Returns a fixed message, not a query string.
        return "Query type does not use QHIT";
    }

    
    public String getQueryString() {
        // A fresh buffer on each call; appendAdditionalInfoToQueryString appends to this same
        // buffer at the end.
        bufQueryStr = new StringBuilder();
        try {

            // A state of search selection sends a state query; otherwise an NCIC boat query
            if (choice47_SOS != null && this.choice47_SOS.length() > 0) {
                // With delimiter "|" and choice47_SOS "X1", the string starts "Q.|47=X1|".
                bufQueryStr.append("Q.");
                bufQueryStr.append(delimiter);

                bufQueryStr.append("47=");
                bufQueryStr.append(choice47_SOS);
                bufQueryStr.append(delimiter);

                if (registrationnumber != null && registrationnumber.length() > 0) {
                    bufQueryStr.append("13=");
                    // Only this branch trims the registration number; the NCIC branch sends it as
                    // given.
                    bufQueryStr.append(registrationnumber.trim());
                    bufQueryStr.append(delimiter);
                }
                if (boathullnumber != null && boathullnumber.length() > 0) {
                    bufQueryStr.append("32=");
                    bufQueryStr.append(boathullnumber);
                    bufQueryStr.append(delimiter);
                }

                // Calling equals on choice47_SOS is safe here because the branch condition already
                // ensures it is non-null.
                if (choice47_SOS.equals("22A")) {
                    // The 33 field is written when at least one of the three parts is non-empty,
                    // and empty parts keep their slash so positions stay fixed: year "1999", no
                    // make and manufacturer "ABC" give "33=1999//ABC".
                    if (year != null && year.length() > 0 || make != null && make.length() > 0 || manufacturer != null && manufacturer.length() > 0) {
                        bufQueryStr.append("33=");
                        if (year != null && year.length() > 0) {
                            bufQueryStr.append(year);
                        }
                        bufQueryStr.append("/");
                        if (make != null && make.length() > 0) {
                            bufQueryStr.append(make);
                        }
                        bufQueryStr.append("/");
                        if (manufacturer != null && manufacturer.length() > 0) {
                            bufQueryStr.append(manufacturer);

                        }
                        bufQueryStr.append(delimiter);


                    }
                }

                // The state format uses getOperatorInfo rather than the NCIC variant used in the
                // other branch.
                bufQueryStr.append(LeinInfo.getOperatorInfo(this.delimiter, this.operator, this.requestor, this.agency, this.ori));

            } else {
                // Each field below is added only when non-null and non-empty, in the fixed order
                // REG, NIC, BHN, IND, RSH, OAN.
                bufQueryStr.append("NCIC.QB.");
                bufQueryStr.append(delimiter);

                if (registrationnumber != null && registrationnumber.length() > 0) {
                    bufQueryStr.append("REG=");
                    bufQueryStr.append(registrationnumber);
                    bufQueryStr.append(delimiter);
                }

                if (NIC != null && NIC.length() > 0) {
                    bufQueryStr.append("NIC=");
                    bufQueryStr.append(NIC);
                    bufQueryStr.append(delimiter);
                }
                if (boathullnumber != null && boathullnumber.length() > 0) {
                    bufQueryStr.append("BHN=");
                    bufQueryStr.append(boathullnumber);
                    bufQueryStr.append(delimiter);
                }
                if (imageindicator != null && imageindicator.length() > 0) {
                    bufQueryStr.append("IND=");
                    bufQueryStr.append(imageindicator);
                    bufQueryStr.append(delimiter);
                }
                if (relatedsearchhit != null && relatedsearchhit.length() > 0) {
                    bufQueryStr.append("RSH=");
                    bufQueryStr.append(relatedsearchhit);
                    bufQueryStr.append(delimiter);
                }

                if (OAN != null && OAN.length() > 0) {
                    bufQueryStr.append("OAN=");
                    bufQueryStr.append(OAN);
                    bufQueryStr.append(delimiter);
                }
				// Unlike the article query, the reason alone triggers CNRSN and CNPPS here, and a
				// reason made only of spaces counts as absent; CNPPS falls back to "N" when no
				// insight value is set.
				if (this.choice52_Reason != null && !this.choice52_Reason.trim().equals("")) {
					bufQueryStr.append("CNRSN=");
					bufQueryStr.append(this.choice52_Reason);
					bufQueryStr.append(delimiter);
					bufQueryStr.append("CNPPS=");
					if (this.choice52_Insight != null && !this.choice52_Insight.equals("")) {
						bufQueryStr.append(this.choice52_Insight);
					} else {
						bufQueryStr.append("N");
					}
					bufQueryStr.append(delimiter);
				}

                bufQueryStr.append(LeinInfo.getOperatorInfoNCIC(this.delimiter, this.operator, this.requestor, this.agency, this.ori));
            }
            // Runs for both formats, after the operator block.
            appendAdditionalInfoToQueryString();

        } catch (Exception e) {
            // Failures are only logged; the caller gets the partial string built so far.
            log.error("Could not build boat query string: " + e);
        }

        return bufQueryStr.toString();
    }

    /**
     * @return the delimiter
     */
    @Override
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * @param delimiter the delimiter to set
     */
    @Override
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * @param ori the ori to set
     */
    @Override
    public void setORI(String ori) {
        this.ori = ori;
    }

    /**
     * @param operator the operator to set
     */
    @Override
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @param agency the agency to set
     */
    @Override
    public void setAgency(String agency) {
        this.agency = agency;
    }

    /**
     * @param requestor the requestor to set
     */
    @Override
    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    @Override
    public String getORI() {
        return this.ori;
    }

    @Override
    public String getOperator() {
        return this.operator;
    }

    @Override
    public String getAgency() {
        return this.agency;
    }

    @Override
    public String getRequestor() {
        return this.requestor;
    }

    @Override
    public String getDescription() {
        // An unset make, manufacturer or hull number appears as "null" in the text.
        StringBuilder sb = new StringBuilder();
        sb.append("Boat Query: ");
        sb.append("Make=");
        sb.append(make);
        sb.append(", Manufacturer=");
        sb.append(manufacturer);
        sb.append(", Hull Number=");
        sb.append(boathullnumber);
        return sb.toString();
    }

    @Override
    public String getQueryTypeDescr() {
        // Fixed label; setQueryTypeDescr does not change what this returns.
        return "Boat Query";
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setQueryTypeDescr(String querydescription) {
        this.queryTypeDescr = querydescription;
    }
}
