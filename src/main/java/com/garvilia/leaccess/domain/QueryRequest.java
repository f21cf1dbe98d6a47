/*
 * Holds one inquiry request and what came back for it: the LEAccessI query, its id, source map,
 * user, request type, send count, completion flag, timestamps and the list of responses. Every
 * accessor is synchronized on the instance, so one thread can add results while another polls
 * isSearchComplete or reads the header. setDate and setTime stamp the current time instead of
 * taking a value. setResultHeader needs setDate to have run first, because it formats getDate into
 * the header.
 */
package com.garvilia.leaccess.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QueryRequest implements Serializable{
    
   
    private UUID queryID;
    private Map<String, String> source;
    private LEAccessI query; //Object that holds the query
    private String userID;
    private Date date;
    private Timestamp time;
    private String reqType;
    private boolean searchComplete;
    private String resultHeader;
    private int requestsSent;
    private List<LEAResponseI> results;
    /**
     * Used only inside the synchronized setResultHeader, so two threads never use this one
     * SimpleDateFormat at the same time.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    public QueryRequest() {
       
        // Starts with an empty list so addToResults works without a prior setResults.
        results = new ArrayList<>();
    }

    public synchronized Date getDate() {
        return date;
    }

    /**
     * Stamps the current time; there is no setter that takes a date.
     */
    public synchronized void setDate() {
        this.date = new Date();
    }

    public synchronized LEAccessI getQuery() {
        return query;
    }

    public synchronized void setQuery(LEAccessI query) {
        this.query = query;
    }

    public synchronized UUID getQueryID() {
        return queryID;
    }

    public synchronized void setQueryID(UUID queryID) {
        this.queryID = queryID;
    }

    public synchronized Map<String, String> getSource() {
        return source;
    }

    public synchronized void setSource(Map<String, String> source) {
        this.source = source;
    }

    public synchronized  Timestamp getTime() {
        return time;
    }

    public synchronized void setTime() {
        Date date= new Date();
        this.time = new java.sql.Timestamp(date.getTime());
    }

    public synchronized String getUserID() {
        return userID;
    }

    public synchronized void setUserID(String userID) {
        this.userID = userID;
    }

    public synchronized void addToResults(LEAResponseI data) {
        this.results.add(data);
    }

    /**
     * Returns the same list that addToResults appends to, not a copy.
     */
    public synchronized   List<LEAResponseI> getResults() {
        return results;
    }

    public synchronized  void setResults(List<LEAResponseI> results) {
        this.results = results;
    }

    public synchronized String getReqType() {
        return reqType;
    }

    public synchronized  void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public synchronized  String getResultHeader() {
        return resultHeader;
    }

    /**
     * Appends a newline and the request date, formatted as MM/dd/yyyy HH:mm:ss inside parentheses,
     * to the given text. Because it formats getDate, setDate must have been called first.
     */
    public synchronized  void setResultHeader(String resultHeader) {
        this.resultHeader = resultHeader;
        this.resultHeader += "\n ( " + dateFormat.format(getDate()) + " ) ";
    }

    public synchronized boolean isSearchComplete() {
        return searchComplete;
    }

    public synchronized void setSearchComplete(boolean searchComplete) {
        this.searchComplete = searchComplete;
    }

    public synchronized int getRequestsSent() {
        return requestsSent;
    }

    public synchronized void setRequestsSent(int requestsSent) {
        this.requestsSent = requestsSent;
    }

    
    
}
