/*
 * Collects the responses returned for a query in a list.
 */
package com.garvilia.leaccess.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryResult implements Serializable {

	private List<LEAResponseI> responses;
	
	public QueryResult() {
		responses = new ArrayList<LEAResponseI>();
	}
	
	public List<LEAResponseI> getResponses() {
		return responses;
	}
	
	/**
	 * Recreates the list if it is null, then returns List.add's result, which for ArrayList is
	 * always true.
	 */
	public boolean addResponse(LEAResponseI response) {
		if (responses == null) {
			responses = new ArrayList<LEAResponseI>();
		}
		return responses.add(response);
	}

}
