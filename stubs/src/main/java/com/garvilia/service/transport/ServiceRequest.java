// Stand-in for the maker's service request (com.garvilia.service.transport.ServiceRequest): a command name
// and its items.
package com.garvilia.service.transport;

import java.io.Serializable;
import java.util.List;

public class ServiceRequest implements Serializable {
	private String requestType;
	private List<Object> requestData;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public List<Object> getRequestData() {
		return requestData;
	}

	public void setRequestData(List<Object> requestData) {
		this.requestData = requestData;
	}
}
