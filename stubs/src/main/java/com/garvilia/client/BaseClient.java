// Stand-in for the maker's service-command client (com.garvilia.client.BaseClient): a command and its items go,
// through the client's command handler, to the service registered under the handler's name, in this JVM.
package com.garvilia.client;

import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.service.transport.ServiceResponse;

import java.util.List;

public abstract class BaseClient {
	protected static BaseCommandHandler cmdHandler;
	protected static boolean isInitalized = false;

	protected ServiceRequest serviceRequest;
	protected ServiceResponse serviceResponse;

	protected static Object serviceInteraction(String command, List<Object> items) throws BaseException {
		return cmdHandler.sendCommand(command, items);
	}
}
