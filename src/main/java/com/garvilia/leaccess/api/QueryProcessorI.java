/*
 * Holds one query object and yields the query string built from it.
 */
package com.garvilia.leaccess.api;

public interface QueryProcessorI {
	public String getQueryString();

	public void setQueryObject(Object leAccessObj);

	public Object getQueryObject();
}
