/*
 * Builds the NCIC article query string for one inquiry from fields set through its setters, and
 * supplies short labels for display. getQueryString starts a fresh buffer inherited from
 * BaseInquiry. It appends each non-empty field as a KEY=value pair followed by the shared
 * delimiter, then adds the operator block from LeinInfo.getOperatorInfoNCIC. Last, it lets
 * BaseInquiry append the optional query id and response format tags. The string is rebuilt from
 * the current field values on each call, so the setters must run before getQueryString.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.leaccess.util.LeinInfo;

import org.apache.log4j.Logger;

public class ArticleInquiry extends BaseInquiry implements LEAccessI {

    private static Logger log = Logger.getLogger(ArticleInquiry.class);
    private String type;
    private String serialnumber;
    private String oan;
    private String nic;
    private String imageindicator;
    private String relatedsearchhit;
    private String canadianarticletype;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;
    /**
     * When true, getQueryString sends the type with its first character replaced by Z; the flag
     * has no other effect in this class.
     */
    private boolean SafetyOrInfrastructure;
    private String description;
    private String queryTypeDescr;

    public String getCanadianarticletype() {
        return canadianarticletype;
    }

    public void setCanadianarticletype(String canadianarticletype) {
        this.canadianarticletype = canadianarticletype;
    }

    public String getImageindicator() {
        return imageindicator;
    }

    public void setImageindicator(String imageindicator) {
        this.imageindicator = imageindicator;
    }

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getOan() {
        return oan;
    }

    public void setOan(String oan) {
        this.oan = oan;
    }

    public String getRelatedsearchhit() {
        return relatedsearchhit;
    }

    public void setRelatedsearchhit(String relatedsearchhit) {
        this.relatedsearchhit = relatedsearchhit;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getQHITQueryString() {
        // Returns a fixed message instead of a query, so callers get no QHIT string from an
        // article inquiry.
        return "Query type does not use QHIT";
    }


    public String getQueryString() {
        // A new buffer on each call keeps repeated calls from stacking output;
        // appendAdditionalInfoToQueryString appends to this same buffer, so it must run after the
        // buffer is built.
        bufQueryStr = new StringBuilder();

        try {
            bufQueryStr.append("NCIC.QA.");
            bufQueryStr.append(delimiter);

            // Null or empty fields are left out entirely; with delimiter "|" and type "AB", this
            // block adds "TYP=AB|".
            if (this.type != null && type.length() > 0) {
                bufQueryStr.append("TYP=");
                String queryType = type;

                // Safety or infrastructure articles replace the first type character with Z
                if(SafetyOrInfrastructure){
                    // Example: type "AB" becomes "ZB"; the length check above keeps substring(1)
                    // from failing, and a one-character type becomes just "Z".
                    queryType = "Z"+type.substring(1);
                    
                }
               
                bufQueryStr.append(queryType);
                bufQueryStr.append(delimiter);
            }
            if (this.serialnumber != null && serialnumber.length() > 0) {
                bufQueryStr.append("SER=");
                bufQueryStr.append(this.serialnumber);
                // The OAN rides in the SER field after a comma, so serial "123" with OAN "456"
                // becomes "SER=123,456"; without a serial number the OAN is not sent at all.
                if (this.oan != null && this.oan.length() > 0) {
                    bufQueryStr.append(",");
                    bufQueryStr.append(oan);
                }
                bufQueryStr.append(delimiter);
            }

            if (this.canadianarticletype != null && this.canadianarticletype.length() > 0) {
                // The three CN fields go out only when both the Canadian type and the reason
                // inherited from BaseInquiry are non-empty; CNPPS falls back to "N" when no
                // insight value is set.
                if (this.choice52_Reason != null && this.choice52_Reason.length() > 0) {

                    bufQueryStr.append("CNTYP=");
                    bufQueryStr.append(this.canadianarticletype);
                    bufQueryStr.append(delimiter);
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
            }
            if (this.nic != null && nic.length() > 0) {
                bufQueryStr.append("NIC=");
                bufQueryStr.append(this.nic);
                bufQueryStr.append(delimiter);
            }
            if (this.imageindicator != null && imageindicator.length() > 0) {
                bufQueryStr.append("IND=");
                bufQueryStr.append(this.imageindicator);
                bufQueryStr.append(delimiter);
            }
            if (this.relatedsearchhit != null && relatedsearchhit.length() > 0) {
                bufQueryStr.append("RSH=");
                bufQueryStr.append(this.relatedsearchhit);
                bufQueryStr.append(delimiter);
            }

            // Operator, requestor, agency and ORI are formatted by LeinInfo with the same
            // delimiter and always follow the query fields.
            bufQueryStr.append(LeinInfo.getOperatorInfoNCIC(this.delimiter, this.operator, this.requestor,
                    this.agency, this.ori));
            appendAdditionalInfoToQueryString();
        } catch (Exception e) {
            // Any exception is only logged, so the caller still gets whatever was appended before
            // the failure.
            log.error("Could not build article query string: " + e);
        }

        return bufQueryStr.toString();
    }

    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * @param delimiter the delimiter to set
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setORI(String ori) {
        this.ori = ori;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getORI() {
        return this.ori;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getAgency() {
        return this.agency;
    }

    public String getRequestor() {
        return this.requestor;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Unset fields appear as the text "null", since StringBuilder appends a null reference
        // that way.
        sb.append("Article Query: ");
        sb.append("Type=");
        sb.append(type);
        sb.append(", Serial Number=");
        sb.append(serialnumber);
        sb.append(", Canadian Type=");
        sb.append(canadianarticletype);
        return sb.toString();
    }

    /**
     * @return the SafetyOrInfrastructure
     */
    public boolean isSafetyOrInfrastructure() {
        return SafetyOrInfrastructure;
    }

    /**
     * @param SafetyOrInfrastructure the SafetyOrInfrastructure to set
     */
    public void setSafetyOrInfrastructure(boolean SafetyOrInfrastructure) {
        this.SafetyOrInfrastructure = SafetyOrInfrastructure;
    }

    public String getQueryTypeDescr() {
        // Returns the fixed label whatever the object's state.
        return "Article Query";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQueryTypeDescr(String querydescription) {
        this.queryTypeDescr = querydescription;
    }
}
