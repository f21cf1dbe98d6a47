/*
 * Holds one text reply to a query as a mutable bean. It stores the query's UUID, where the result
 * came from, the user, a numeric message id, the message text, a description and one parsed object
 * of any type. Every stored field starts null or zero and is filled only through its setter, so
 * readers must allow for values that were never set.
 */
package com.garvilia.leaccess.domain;

import java.util.UUID;

/**
 * A text response to an inquiry, with the domain objects parsed from it.
 */
public class LEAMessageResponse implements LEAResponseI {
    /**
     * Links the reply back to the inquiry that produced it; it stays null until setQueryId is
     * called.
     */
    private UUID queryId;
    private String resultSource;
    private String userId;
    /**
     * Exposed as getMessageId and setMessageId; as an int it reads 0 when never set, so an unset
     * id cannot be told apart from an id of 0.
     */
    private int messId;
    /**
     * Typed as Object so any parsed result fits here; callers must cast to the type they expect,
     * and a wrong cast fails with ClassCastException at that point.
     */
    private Object domainObject;
    private String password;
    private String messageText;
    private String description;

    /**
     * Leaves every field at its default, so the object starts empty and is filled afterwards
     * through the setters.
     */
    public LEAMessageResponse() {
    }

    public UUID getQueryId() {
        return queryId;
    }

    public void setQueryId(UUID queryId) {
        this.queryId = queryId;
    }

    public String getResultSource() {
        return resultSource;
    }

    public void setResultSource(String source) {
        resultSource = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMessageId() {
        return messId;
    }

    public void setMessageId(int messId) {
        this.messId = messId;
    }

    public Object getDomainObject() {
        return domainObject;
    }

    public void setDomainObject(Object domainObject) {
        this.domainObject = domainObject;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String msg) {
        messageText = msg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public byte[] getImage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setImage(byte[] image) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean getShowImage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setShowImage(boolean showImage) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getURI() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setURI(String URI) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getTitle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setTitle(String title) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getFileName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setFileName(String fileName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
