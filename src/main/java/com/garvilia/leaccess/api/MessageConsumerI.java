/*
 * Defines what a reply consumer offers: consume takes a raw reply object, and parseMessage turns
 * one message into response objects. It also holds settings for the delimiter, post URL, user,
 * current query id and sanitizing, plus a link back to the message processor.
 */
package com.garvilia.leaccess.api;

import com.garvilia.leaccess.domain.LEAResponseI;

import java.util.List;

public interface MessageConsumerI {
	public boolean consume (Object object) throws Exception;

	public List<LEAResponseI> parseMessage(String message) throws Exception;
	
	public void setURL(String url);

	public String getURL();

	public void setDelimiter (String delimiter);

	public String getDelimiter ();

	public void setUser(String user);

	public String getUser();

	public void setQueryID(String queryID);

	public String getQueryID();

	public void setMessageNeedsSanitizing(boolean messageNeedsSanitizing);

	public boolean getMessageNeedsSanitizing();

	public String sanitizeMessage(String unsanitizedMsg);

	public LEAccessMessageProcessor getMessageProcessor();

	public void setMessageProcessor(LEAccessMessageProcessor messageProcessor);
}
