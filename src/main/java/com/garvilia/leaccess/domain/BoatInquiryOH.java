/*
 * Builds up to two boat queries in a slash-field format: a registration query and a hull number
 * query. Each starts with the operator and the delimiter, and the two are joined by "*" when both
 * are present. The registration query uses QB for state "OH" (case-insensitive), and otherwise BQ
 * with the state code and a TXT line. The ORI that is sent comes only from setOri, since getORI
 * and setORI throw. After the queries, BaseInquiry.appendAdditionalInfoToQueryString adds the
 * optional tags.
 */
package com.garvilia.leaccess.domain;

import org.apache.log4j.Logger;

public class BoatInquiryOH extends BaseInquiry implements LEAccessI {

    private static Logger log = Logger.getLogger(BoatInquiryOH.class);
    private String registrationnumber; //REG
    private String boathullnumber; // BHN
    /**
     * Read only when a registration number is given; a null state then throws inside the try
     * block, and getQueryString returns null.
     */
    private String state;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;

    @Override
    public String getQueryString() {

        bufQueryStr = new StringBuilder();
        try {
            // A blank registration or hull value, including one made only of spaces, skips that
            // query; if both are blank, the result holds only what
            // appendAdditionalInfoToQueryString adds, which may be nothing.
            if (registrationnumber != null && !registrationnumber.trim().equals("")) {
                bufQueryStr.append(operator);
                bufQueryStr.append(delimiter);


                // Ohio registrations use QB; other states use BQ with the state code
                if (this.state.equalsIgnoreCase("OH")) {
                    bufQueryStr.append("QB");
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(ori);
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append("REG/");
                    bufQueryStr.append(registrationnumber);
                } else {

                    bufQueryStr.append("BQ");
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(ori);
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(state);
                    bufQueryStr.append(delimiter);
                    // Example with operator "OP1", delimiter ".", ori "X", state "MI" and
                    // registration "R1": "OP1.BQ.X.MI.TXT\r\nREG/R1".
                    bufQueryStr.append("TXT\r\n");
                    bufQueryStr.append("REG/");
                    bufQueryStr.append(registrationnumber);
                }
            }
            if (boathullnumber != null && !boathullnumber.trim().equals("")) {

                // Separate the hull number query from a preceding registration query
                if (registrationnumber != null && !registrationnumber.trim().equals("")) {

                    // With the registration example above and hull "H1", the full string becomes
                    // "OP1.BQ.X.MI.TXT\r\nREG/R1*OP1.QB.X.BHN/H1".
                    bufQueryStr.append("*");
                }
                bufQueryStr.append(operator);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("QB");
                bufQueryStr.append(delimiter);
                bufQueryStr.append(ori);
                bufQueryStr.append(delimiter);

                bufQueryStr.append("BHN/");
                bufQueryStr.append(boathullnumber);

            }
        } catch (Exception e) {
            log.error("Could not build OH boat query string: " + e);
            // Unlike the other inquiries, a failure here returns null and skips the optional tags,
            // so callers must handle a null query string.
            return null;
        }
        appendAdditionalInfoToQueryString();
        return bufQueryStr.toString();
    }

    /**
     * @return the registrationnumber
     */
    public String getRegistrationnumber() {
        return registrationnumber;
    }

    /**
     * @param registrationnumber the registrationnumber to set
     */
    public void setRegistrationnumber(String registrationnumber) {
        this.registrationnumber = registrationnumber;
    }

    /**
     * @return the boathullnumber
     */
    public String getBoathullnumber() {
        return boathullnumber;
    }

    /**
     * @param boathullnumber the boathullnumber to set
     */
    public void setBoathullnumber(String boathullnumber) {
        this.boathullnumber = boathullnumber;
    }

    /**
     * @return the ori
     */
    public String getOri() {
        return ori;
    }

    /**
     * @param ori the ori to set
     */
    public void setOri(String ori) {
        this.ori = ori;
    }

    /**
     * @return the operator
     */
    @Override
    public String getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    @Override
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
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }
    
    @Override
    public String getQHITQueryString(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public String getORI(){
        // Throws; getOri returns the value that is sent in the query.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public String getDescription(){
        // A non-blank registration number takes priority in the description, matching the order in
        // which the queries are built.
        if(this.registrationnumber != null && !registrationnumber.trim().equals("")){
            return "Boat Reg Query: " + registrationnumber;
        } else {
            return "Boat HullID Query: " + boathullnumber;
        }
    }    
    public String getQueryTypeDescr(){
        return "Boat Query";
    }
    
    public void setORI(String ori) {
        // Throws; the ORI must be set through setOri to reach the query.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setDescription(String description){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void setQueryTypeDescr(String querydescription){
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
