/*
 * Holds gun search fields and builds a slash-tagged, delimiter-separated query string in a layout
 * unlike GunInquiry's. getQueryString writes the operator, the literal QG and the ORI. It then
 * writes either the NIC with the related-search-hit tag, or the serial, make, caliber and
 * related-search-hit tags, each present with an empty value when unset. The base class's
 * additional info follows. getDescription labels the inquiry by NIC or serial number, and three
 * interface methods throw UnsupportedOperationException on this type.
 */
package com.garvilia.leaccess.domain;

import org.apache.log4j.Logger;

public class GunInquiryOH extends BaseInquiry implements LEAccessI {
    private static Logger log = Logger.getLogger(GunInquiryOH.class);

    private String serialnumber;
    private String make;
    private String caliber;
    private String nic;
    private String relatedsearchhit;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;

    public GunInquiryOH() {
    }

    public String getQueryString() {
        bufQueryStr = new StringBuilder();
        try {
            // operator and ori are appended without checks, so a null value is written as the text
            // null.
            bufQueryStr.append(operator);
            bufQueryStr.append(delimiter);
            bufQueryStr.append("QG");
            bufQueryStr.append(delimiter);
            bufQueryStr.append(ori);
            bufQueryStr.append(delimiter);

            // A NIC of only spaces counts as absent here, so the serial branch is used. Example:
            // delimiter "|", operator "OP", ori "O1" and nic "N5" give "OP|QG|O1|NIC/N5|RSH/",
            // with no trailing delimiter.
            if (nic != null && !nic.trim().equals("")) {
                bufQueryStr.append("NIC/");
                bufQueryStr.append(nic);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("RSH/");
                bufQueryStr.append(relatedsearchhit == null ? "" : relatedsearchhit);
            } else {
                // All four tags are written even when empty, so a lone serial "S9" yields
                // "SER/S9|MAK/|CAL/|RSH/" after the header, again with no trailing delimiter.
                bufQueryStr.append("SER/");
                bufQueryStr.append(serialnumber == null ? "" : serialnumber);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("MAK/");
                bufQueryStr.append(make == null ? "" : make);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("CAL/");
                bufQueryStr.append(caliber == null ? "" : caliber);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("RSH/");
                bufQueryStr.append(relatedsearchhit == null ? "" : relatedsearchhit);
            }
        } catch (Exception e) {
            // Logged only; the partial buffer is kept and still returned.
            log.error("Could not build OH gun query string: " + e);
        }

        // Sits outside the try block, so it runs even after a build failure, and any exception it
        // throws reaches the caller.
        appendAdditionalInfoToQueryString();

        return bufQueryStr.toString();
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getCaliber() {
        return caliber;
    }

    public void setCaliber(String caliber) {
        this.caliber = caliber;
    }

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getRelatedsearchhit() {
        return relatedsearchhit;
    }

    public void setRelatedsearchhit(String relatedsearchhit) {
        this.relatedsearchhit = relatedsearchhit;
    }

    public String getDescription() {

        String description = "";
        // Unlike getQueryString, this test does not trim, so a NIC of spaces selects the NIC label
        // here; with no NIC and a null serial the result is "Gun Query: null".
        if (nic != null && !nic.equals("")) {
            description = "Gun Query: " + getNic();
        } else {
            description = "Gun Query: " + getSerialnumber();
        }
        return description;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getQHITQueryString() {
        // Callers must not ask this type for a QHIT string.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getQueryTypeDescr() {
        return "Gun Query";
    }

    public void setQueryTypeDescr(String querydescription) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getORI() {
        return (this.ori);
    }

    public void setORI(String ori) {
        this.ori = ori;
    }

    @Override
    public void setDescription(String description) {
        // This method and setQueryTypeDescr always throw, so generic code that sets these values
        // on any LEAccessI fails for this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
