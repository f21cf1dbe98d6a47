package com.garvilia.leaccess.domain;

import org.apache.log4j.Logger;

/**
 * Builds the Ohio article query in KEY/value form. The header is operator, QA and ORI, each
 * followed by the delimiter. Optional entries put the delimiter before themselves, so the body
 * does not end with one.
 */
public class ArticleInquiryOH extends BaseInquiry implements LEAccessI {
    
    private static Logger log = Logger.getLogger(ArticleInquiryOH.class);
    private String type;
    private String serialnumber;
    private String oan;
    private String nic;
    private String imageindicator;
    private String relatedsearchhit;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;
    private String description;



 @Override
    public String getQHITQueryString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public String getQueryString() {
        bufQueryStr = new StringBuilder();

        try {
            bufQueryStr.append(operator);
            bufQueryStr.append(delimiter);
            bufQueryStr.append("QA");
            bufQueryStr.append(delimiter);
            bufQueryStr.append(ori);
            bufQueryStr.append(delimiter);

            // A NIC identifies the article on its own; otherwise query by type and serial
            if (this.nic != null && !nic.trim().equals("")) {
                bufQueryStr.append("NIC/");
                bufQueryStr.append(this.nic);

            } else {
                // In this branch TYP and SER are always written, whether or not type and serial
                // are set.
                bufQueryStr.append("TYP/");
                bufQueryStr.append(this.type);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("SER/");
                bufQueryStr.append(this.serialnumber);
                // OAN is joined to the serial with a comma, for example "SER/123,A9".
                if (this.oan != null && !oan.equals("")) {
                    bufQueryStr.append(",");
                    bufQueryStr.append(oan);
                }
            }
            // IND and RSH are added in both branches, after NIC or after TYP/SER.
            if (this.imageindicator != null && !imageindicator.equals("")) {
                bufQueryStr.append(delimiter);
                bufQueryStr.append("IND/");
                bufQueryStr.append(this.imageindicator);
            }
            if (this.relatedsearchhit != null && !relatedsearchhit.equals("")) {
                bufQueryStr.append(delimiter);
                bufQueryStr.append("RSH/");
                bufQueryStr.append(this.relatedsearchhit);
            }
            
        } catch (Exception e) {
            // The partial string is kept. Because appendAdditionalInfoToQueryString sits after the
            // catch, the @ entries are still added after a failure.
            log.error("Could not build OH article query string: " + e);
        }

        // The body ends without a delimiter, so the base method adds one before any @ entry.
        appendAdditionalInfoToQueryString();
        return bufQueryStr.toString();
    }
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the serialnumber
     */
    public String getSerialnumber() {
        return serialnumber;
    }

    /**
     * @param serialnumber the serialnumber to set
     */
    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    /**
     * @return the oan
     */
    public String getOan() {
        return oan;
    }

    /**
     * @param oan the oan to set
     */
    public void setOan(String oan) {
        this.oan = oan;
    }

    /**
     * @return the nic
     */
    public String getNic() {
        return nic;
    }

    /**
     * @param nic the nic to set
     */
    public void setNic(String nic) {
        this.nic = nic;
    }

    /**
     * @return the imageindicator
     */
    public String getImageindicator() {
        return imageindicator;
    }

    /**
     * @param imageindicator the imageindicator to set
     */
    public void setImageindicator(String imageindicator) {
        this.imageindicator = imageindicator;
    }

    /**
     * @return the relatedsearchhit
     */
    public String getRelatedsearchhit() {
        return relatedsearchhit;
    }

    /**
     * @param relatedsearchhit the relatedsearchhit to set
     */
    public void setRelatedsearchhit(String relatedsearchhit) {
        this.relatedsearchhit = relatedsearchhit;
    }

    /**
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @return the agency
     */
    public String getAgency() {
        return agency;
    }

    /**
     * @param agency the agency to set
     */
    public void setAgency(String agency) {
        this.agency = agency;
    }

    /**
     * @return the requestor
     */
    public String getRequestor() {
        return requestor;
    }

    /**
     * @param requestor the requestor to set
     */
    public void setRequestor(String requestor) {
        this.requestor = requestor;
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

     public String getDescription(){
        String desc;
        // Unlike getQueryString, this check does not trim. A NIC of only spaces is described by
        // NIC here, while the query falls back to type and serial.
        if(nic != null && !nic.equals("")){
            desc  = "Article Query: " + this.getNic();
        } else {
            desc = "Article Query: " + this.getSerialnumber();
        }
        return desc;
    }
    
    public String getQueryTypeDescr(){
        return "Article Query";
    }
    
    public void setDescription(String description){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setQueryTypeDescr(String querydescription){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @return the ori
     */
    public String getORI() {
        return ori;
    }

    /**
     * @param ori the ori to set
     */
    public void setORI(String ori) {
        this.ori = ori;
    }
}
