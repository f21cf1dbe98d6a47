/*
 * Holds the state shared by the inquiry classes: the field delimiter, selection values such as
 * choice47_SOS and the choice52 reason and insight, flags for extra tags, and the query buffer.
 * Subclasses fill bufQueryStr in their own getQueryString and then call
 * appendAdditionalInfoToQueryString, which adds the optional query id and response format tags at
 * the end.
 */
package com.garvilia.leaccess.domain;

abstract class BaseInquiry {

    protected String delimiter;
    protected String choice47_SOS;
    protected String choice52_Reason;
    protected String choice52_Insight;
    protected boolean cancelled_43 = false;
    protected boolean addQueryIdToQueryString = false;
    protected boolean addTPResponseFormatToQueryString = false;
    protected String queryID;
    protected char tpResponseFormat = '2';
    /**
     * Created by each subclass's getQueryString and null until then, so
     * appendAdditionalInfoToQueryString must not run with a tag flag set before a query has been
     * built.
     */
    protected StringBuilder bufQueryStr;

    public void appendAdditionalInfoToQueryString() {
        // A delimiter is added first only when a tag will follow and the buffer does not already
        // end with one; with delimiter "|", buffer "NIC=X|" and query id "7", the result is
        // "NIC=X|@QUERYID=7|" with no doubled separator.
        if ((isAddQueryIdToQueryString() || isAddTPResponseFormatToQueryString()) && delimiter != null
                && !bufQueryStr.toString().endsWith(delimiter)) {
            bufQueryStr.append(delimiter);
        }
        if (isAddQueryIdToQueryString()) {
            bufQueryStr.append("@QUERYID=");
            bufQueryStr.append(getQueryID());
            bufQueryStr.append(delimiter);
        }
        if (isAddTPResponseFormatToQueryString()) {
            bufQueryStr.append("@TPRESPFORMAT=");
            bufQueryStr.append(getTpResponseFormat());
            bufQueryStr.append(delimiter);
        }
    }

    public boolean isCancelled_43() {
        return cancelled_43;
    }

    public void setCancelled_43(boolean cancelled_43) {
        this.cancelled_43 = cancelled_43;
    }

    public String getChoice47_SOS() {
        return choice47_SOS;
    }

    public void setChoice47_SOS(String choice47_SOS) {
        this.choice47_SOS = choice47_SOS;
    }

    public String getChoice52_Insight() {
        return choice52_Insight;
    }

    public void setChoice52_Insight(String choice52_Insight) {
        this.choice52_Insight = choice52_Insight;
    }

    public String getChoice52_Reason() {
        return choice52_Reason;
    }

    public void setChoice52_Reason(String choice52_Reason) {
        this.choice52_Reason = choice52_Reason;
    }

    public boolean isAddQueryIdToQueryString() {
        return addQueryIdToQueryString;
    }

    public void setAddQueryIdToQueryString(boolean addQueryIdToQueryString) {
        this.addQueryIdToQueryString = addQueryIdToQueryString;
    }

    public boolean isAddTPResponseFormatToQueryString() {
        return addTPResponseFormatToQueryString;
    }

    public void setAddTPResponseFormatToQueryString(boolean addTPResponseFormatToQueryString) {
        this.addTPResponseFormatToQueryString = addTPResponseFormatToQueryString;
    }

    public String getQueryID() {
        return queryID;
    }

    public void setQueryID(String queryID) {
        this.queryID = queryID;
    }

    public char getTpResponseFormat() {
        return tpResponseFormat;
    }

    public void setTpResponseFormat(char tpResponseFormat) {
        this.tpResponseFormat = tpResponseFormat;
    }

    /**
     * The base version returns null; each concrete inquiry overrides it to build its own string.
     */
    public String getQueryString() {
        return null;
    }
}
