// Stand-in for the maker's service-command handler (com.garvilia.client.BaseCommandHandler): hands a client's
// request, in this JVM, to the service registered under the handler's name, and returns the answer.
package com.garvilia.client;

import com.garvilia.service.transport.ServiceRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseCommandHandler {
	/** A service that answers commands. */
	public interface Service {
		Object processRequest(ServiceRequest request) throws Exception;
	}

	private static final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

	private final String serviceName;
	private final BaseClient client;

	public BaseCommandHandler(String serviceName, BaseClient client) {
		this.serviceName = serviceName;
		this.client = client;
	}

	/** Registers the service under its name; null takes the name's service away. */
	public static void register(String serviceName, Service service) {
		if (service == null) {
			services.remove(serviceName);
		} else {
			services.put(serviceName, service);
		}
	}

	synchronized Object sendCommand(String command, List<Object> items) throws BaseException {
		Service service = services.get(serviceName);
		if (service == null) {
			throw new BaseException("No service " + serviceName + " for " + command);
		}
		client.serviceRequest.setRequestType(command);
		client.serviceRequest.setRequestData(items);
		try {
			client.serviceResponse.setResponseData(service.processRequest(client.serviceRequest));
		} catch (Exception e) {
			throw new BaseException(command + " failed: " + e.getMessage());
		}
		return client.serviceResponse.getResponseData();
	}
}
