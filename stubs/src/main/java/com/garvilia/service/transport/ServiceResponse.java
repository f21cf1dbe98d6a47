// Stand-in for the maker's service response (com.garvilia.service.transport.ServiceResponse): the answer.
package com.garvilia.service.transport;

import java.io.Serializable;

public class ServiceResponse implements Serializable {
	private Object responseData;

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}
}
