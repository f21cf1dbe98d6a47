// Stand-in for the TalonMobile server that loads this back end: an example host. It listens on a loopback port
// at /TalonMobile/TalonMobileQueryRequestHandler, points "configservice" at it, starts LEAccessServer, sends a few
// commands through LEAccessClient and prints each result the back end posts, until DONE.
package com.garvilia.talonmobile;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.leaccess.domain.LEAccessClient;
import com.garvilia.leaccess.domain.VehicleInquiry;
import com.garvilia.leaccess.server.LEAccessServer;
import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.tims.Vehicle;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TalonMobileExample {

	/** Listens for posted results; each one goes on the queue. */
	public static HttpServer listen(BlockingQueue<Object> posted) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/TalonMobile/TalonMobileQueryRequestHandler", exchange -> {
			Object item;
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				item = ((ServiceRequest) in.readObject()).getRequestData().get(1);
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			posted.add(item);
		});
		http.start();
		System.setProperty("configservice", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ http.getAddress().getPort() + "/TalonMobile");
		return http;
	}

	/** A Michigan plate inquiry, fields delimited by ~, with the operator's names left to the back end. */
	public static VehicleInquiry plateInquiry(String plate) {
		Vehicle vehicle = new Vehicle();
		vehicle.setPlatetag(plate);
		vehicle.setStatecode("MI");
		VehicleInquiry inquiry = new VehicleInquiry(vehicle, null);
		inquiry.setSearchType(inquiry.SEARCH_BY_PLATE);
		inquiry.setDelimiter("~");
		return inquiry;
	}

	public static void main(String[] args) throws Exception {
		String user = (args.length > 0) ? args[0] : "officer1";
		String password = (args.length > 1) ? args[1] : "Secret1";
		String plate = (args.length > 2) ? args[2] : "ABC123";
		System.setProperty("moremsgdelay", System.getProperty("moremsgdelay", "1"));

		BlockingQueue<Object> posted = new LinkedBlockingQueue<Object>();
		HttpServer http = listen(posted);
		LEAccessServer server = LEAccessServer.getInstance();
		server.startUp(2);
		try {
			System.out.println("AuthorizeUser " + user + ": " + LEAccessClient.sendAuthorizeUser(user, password));
			System.out.println("TP destinations: " + LEAccessClient.sendGetTPDestinationsRequest(user, password));

			VehicleInquiry inquiry = plateInquiry(plate);
			System.out.println("Vehicle query " + inquiry.getQueryString() + " -> query id "
					+ LEAccessClient.sendLEINQueryRequest(user, password, inquiry, UUID.randomUUID()));

			for (Object item = posted.poll(60, TimeUnit.SECONDS); item != null; item = posted.poll(60, TimeUnit.SECONDS)) {
				LEAResponseI result = (LEAResponseI) item;
				if (result instanceof LEAImageResponse) {
					System.out.println("POSTED IMAGE: " + result.getTitle() + " " + result.getURI());
				} else {
					System.out.println("POSTED: " + result.getMessageText());
					if ("DONE".equals(result.getMessageText())) {
						break;
					}
				}
			}
		} finally {
			server.shutDown();
			http.stop(0);
		}
	}
}
