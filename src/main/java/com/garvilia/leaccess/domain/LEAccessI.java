package com.garvilia.leaccess.domain;

import java.io.Serializable;

/**
 * An inquiry that can be sent to LEIN, NCIC or LEADS.
 */
public interface LEAccessI extends Serializable {

    /**
     * Returns the inquiry as a delimited request: the transaction code, then the fields.
     *
     * @return query string, or null when the inquiry can't be built
     */
    public String getQueryString();

    /**
     * Returns the query string of a QHIT inquiry.
     *
     * @return QHIT query string
     */
    public String getQHITQueryString();

    /**
     * Separator written between the transaction code and each field of getQueryString, as "~" in
     * "Q.~13=NOPE2~".
     */
    public String getDelimiter();

    public void setDelimiter(String delimiter);

    public String getORI();

    public void setORI(String ori);

    public String getOperator();

    public void setOperator(String operator);

    public String getAgency();

    public void setAgency(String agency);

    public String getRequestor();

    public void setRequestor(String requestor);

    public String getDescription();

    public void setDescription(String description);

    public String getQueryTypeDescr();

    public void setQueryTypeDescr(String querydescription);
}
