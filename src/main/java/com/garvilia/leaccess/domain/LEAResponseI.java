package com.garvilia.leaccess.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Responses are Serializable, so any field an implementation adds must itself be serializable or
 * transient, or serialization fails at runtime. getMessageId returns a primitive int, so an unset
 * id reads as 0 in LEAImageResponse, never null. LEAImageResponse hands back its own image array
 * from getImage without copying.
 */
public interface LEAResponseI extends Serializable {
    /**
     * Returns the query identifier (unique).
     * 
     * @return queryId unique query identifier.
     */
    public UUID getQueryId();

    /**
     * Returns the source that provided the inquiry data.
     *
     * @return query result source.
     */
    public String getResultSource();


    /**
     * Returns the user id.
     *
     * @return userId
     */
    public String getUserId();

    /**
     * Returns the message id.
     *
     * @return messId
     */
    public int getMessageId();
    
    /**
     * Returns the domain object.
     *
     * @return domainObject
     */
    public Object getDomainObject();
    
    /**
     * Returns the Password
     *
     * @return password
     */
    public String getPassword();

    /**
     * Returns the image in bytes.
     *
     * @return byte array containing the image.
     */
    public byte[] getImage();

    /**
     * Returns whether the image should be displayed.
     * 
     * @return true if image should be displayed.
     */
    public boolean getShowImage();

    /**
     * Returns the URI.
     *
     * @return URI
     */
    public String getURI();

    /**
     * Returns the title.
     *
     * @return title
     */
    public String getTitle();
    
    /**
     * Returns the filename.
     *
     * @return fileName
     */
    public String getFileName();

     /**
     * Returns the Message Text
     *
     * @return msgtext
     */
    public String getMessageText();

    /**
     * Returns description of file.
     *
     * @return description
     */
    public String getDescription();

    /**
     * Set the description of file.
     *
     * @param msg the description
     */
    public void setDescription(String msg);

    /**
     * Sets the Message Text
     *
     * @param msg the message text
     */
    public void setMessageText(String msg);

    /**
     * Sets the query identifier.
     * 
     * @param queryId query identifier.
     */
    public void setQueryId(UUID queryId);

    /**
     * Sets the resultSource.
     *
     * @param source the result source.
     */
    public void setResultSource(String source);

    /**
     * Sets the userId.
     *
     * @param userId user id.
     */
    public void setUserId(String userId);

    /**
     * Sets the messageId.
     *
     * @param messId message id.
     */
    public void setMessageId(int messId);

    /**
     * Set the domain object.
     *
     * @param domainObject the domain object.
     */
    public void setDomainObject(Object domainObject);
    
    /**
     * Sets the password.
     *
     * @param password the password.
     */
    public void setPassword(String password);

    /**
     * Sets the image.
     *
     * @param image image in bytes.
     */
    public void setImage(byte[] image);

    /**
     * Sets whether the image should be displayed.
     * 
     * @param showImage true if image should be displayed.
     */
     public void setShowImage(boolean showImage);

    /**
     * Sets the URI.
     * 
     * @param URI uri.
     */
    public void setURI(String URI);

    /**
     * Sets the title.
     * 
     * @param title title.
     */
    public void setTitle(String title);
    
    /**
     * Sets the filename.
     * 
     * @param fileName name of file.
     */
    public void setFileName(String fileName);

}
