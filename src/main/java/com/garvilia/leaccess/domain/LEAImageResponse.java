/*
 * Carries an image result and its metadata between client and server as a plain holder,
 * serializable because LEAResponseI extends Serializable. Each field is set and read through its
 * own accessor with no checks. The domain-object and message-text accessors throw
 * UnsupportedOperationException, so code handling LEAResponseI generically must not call them
 * here. LEAccessClient.sendGetTPImage sends one of these and receives one back.
 */
package com.garvilia.leaccess.domain;

import java.util.UUID;

public class LEAImageResponse implements LEAResponseI {

    private UUID queryId;
    private String resultSource;
    private String URI;
    /**
     * setImage stores and getImage returns this same array reference, so later changes to the
     * array are seen through both.
     */
    private byte[] imageData;
    /**
     * Stays false until setShowImage is called.
     */
    private boolean showImage;
    private String title;
    private String userId;
    /**
     * Backs getMessageId and setMessageId; it is 0 until set.
     */
    private int messId;
    private String password;
    private String fileName;
    private String description;

    public LEAImageResponse() {
    }

    public UUID getQueryId() {
        return queryId;
    }

    public String getResultSource() {
        return resultSource;
    }

    public String getURI() {
        return URI;
    }

    public byte[] getImage() {
        return (imageData);
    }

    public boolean getShowImage() {
        return showImage;
    }

    public String getTitle() {
        return title;
    }

    public void setQueryId(UUID queryId) {
        this.queryId = queryId;
    }

    public void setResultSource(String source) {
        resultSource = source;
    }

    public void setURI(String URI) {
        this.URI = URI;
    }

    public void setImage(byte[] image) {
        imageData = image;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public String getUserId() {
        return (this.userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMessageId() {
        return (this.messId);
    }

    public void setMessageId(int messId) {
        this.messId = messId;
    }

    public Object getDomainObject() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setDomainObject(Object obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getPassword() {
        return (this.password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMessageText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setMessageText(String msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
