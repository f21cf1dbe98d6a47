/*
 * Carries a request whose query text is supplied whole through setQueryStr rather than built from
 * separate fields. getQueryString copies that text into the inherited buffer bufQueryStr and adds
 * the delimiter once if the text does not already end with it. It then lets
 * appendAdditionalInfoToQueryString from BaseInquiry extend the buffer before returning it.
 * setQueryStr must run before getQueryString, because the StringBuilder constructor throws
 * NullPointerException on a null string.
 */
package com.garvilia.leaccess.domain;

/**
 * A request for an access point (TP) image, sent as the image URI of an image response.
 */
public class LETPImageInquiry extends BaseInquiry implements LEAccessI {

    /**
     * Raw query text used verbatim as the start of every built query string.
     */
    private String queryStr;

    public LETPImageInquiry() {
    }

    public String getQueryStr() {
        return queryStr;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    @Override
    public String getQueryString() {
        // A fresh builder on each call, so repeated calls do not stack the delimiter or extra info
        // onto earlier output.
        bufQueryStr = new StringBuilder(queryStr);
        // Checks the stored text, not the buffer: with queryStr "ABC" and delimiter "." the buffer
        // becomes "ABC.", while "ABC." stays unchanged; a null delimiter skips this step.
        if (delimiter != null && !queryStr.endsWith(delimiter)) {
            bufQueryStr.append(delimiter);
        }
        appendAdditionalInfoToQueryString();
        return bufQueryStr.toString();
    }

    @Override
    public String getQHITQueryString() {
        // Returns fixed explanatory text instead of a query, so callers of this type get a message
        // string, never a QHIT query.
        return "Query type does not use QHIT";
    }

    @Override
    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public void setDelimiter(String delimiter) {
        // Writes the field inherited from BaseInquiry, which getQueryString reads on its next
        // call.
        this.delimiter = delimiter;
    }

    @Override
    public String getORI() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setORI(String ori) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getOperator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setOperator(String operator) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getAgency() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAgency(String agency) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getRequestor() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRequestor(String requestor) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDescription(String description) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getQueryTypeDescr() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setQueryTypeDescr(String querydescription) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
