/*
 * Exercises LEAccessServer end to end: each test sends commands through LEAccessClient's static
 * methods, and the server answers some directly while query results arrive later as
 * LEAMessageResponse objects posted to an HTTP listener. The listener puts each posted item on the
 * shared posted queue, and nextPosted takes them off in order, with a DONE message closing each
 * query. Every test starts with a fresh listener and a started server, and ends with both stopped
 * and MultiBridge reset. The reset matters because several tests change user records, such as the
 * password, email or disabled flag, that other tests read.
 */
package com.garvilia.leaccess.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.client.BaseException;
import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.leaccess.api.LEMessageConsumer;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAccessClient;
import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.talonmobile.TalonMobileExample;
import com.garvilia.tk.TKTalon;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LEAccessClient's commands answered by LEAccessServer, results posted to a TalonMobile listener. */
public class LEAccessServerTest {
	/**
	 * Unbounded and shared by all tests; the listener adds to it and nextPosted drains it, so an
	 * unread item left by one test would be read by the next test's nextPosted.
	 */
	private final BlockingQueue<Object> posted = new LinkedBlockingQueue<Object>();
	private HttpServer listener;
	private LEAccessServer server;

	@Before
	public void startServer() throws Exception {
		// Started before the server so that posted results have somewhere to go.
		listener = TalonMobileExample.listen(posted);
		// The properties are set before the server starts; filesDownloadAndConfiguration expects
		// moremsgdelay=0.2 to show up in the configuration data.
		System.setProperty("moremsgdelay", "0.2");
		System.setProperty("mbadminuser", "mbadmin");
		System.setProperty("mbadminpassword", "Admin1");
		// filesDownloadAndConfiguration looks for the downloaded files under this directory, for
		// example target/downloads/tp/AP1.tp.
		System.setProperty("downloaddir", "target/downloads");
		server = LEAccessServer.getInstance();
		server.startUp(2);
	}

	@After
	public void stopServer() throws Exception {
		// Shuts the server down before stopping the listener it posts to.
		server.shutDown();
		listener.stop(0);
		MultiBridge.reset();
	}

	/**
	 * Waits up to 20 seconds for each posted item and fails the test on a timeout. An item of any
	 * other type than LEAMessageResponse ends in a ClassCastException.
	 */
	private LEAMessageResponse nextPosted() throws InterruptedException {
		Object item = posted.poll(20, TimeUnit.SECONDS);
		assertNotNull("nothing posted", item);
		return (LEAMessageResponse) item;
	}

	@Test
	public void authorizeAndOperatorInfo() throws Exception {
		// Element 0 is the Boolean outcome; element 1 is a map of user values on success, or the
		// error text on failure.
		List<Object> ok = LEAccessClient.sendAuthorizeUser("officer1", "Secret1");
		assertEquals(Boolean.TRUE, ok.get(0));
		assertEquals("MI3300100", ((Map) ok.get(1)).get("ORI"));

		List<Object> refused = LEAccessClient.sendAuthorizeUser("officer1", "wrong");
		assertEquals(Boolean.FALSE, refused.get(0));
		assertEquals("Authentication error: 2 Invalid password", refused.get(1));

		Map info = LEAccessClient.sendOperatorInfoRequest("officer1", "Secret1");
		assertEquals("JONES", info.get("ONAME"));
		assertEquals("LANSING PD", info.get("ANAME"));
	}

	@Test
	public void queryResultsArePostedUntilDone() throws Exception {
		UUID queryID = UUID.randomUUID();
		// The call returns the query ID it was given, while the matching records come later
		// through the listener.
		assertEquals(queryID, LEAccessClient.sendLEINQueryRequest("officer1", "Secret1", TalonMobileExample.plateInquiry("ABC123"), queryID));

		LEAMessageResponse record = nextPosted();
		assertTrue(record.getMessageText(), record.getMessageText().startsWith("A LEIN MI3300100 VEHICLE REGISTRATION"));
		assertEquals(queryID, record.getQueryId());
		assertEquals("officer1", record.getUserId());
		// After the single matching record, a DONE message marks the end of the query.
		assertEquals("DONE", nextPosted().getMessageText());
	}

	@Test
	public void queryRunsOnTheCallersToolkit() throws Exception {
		TKTalon tk = LEAccessClient.sendGetTK();
		tk.setUserName("officer1");
		tk.setPassword("Secret1");
		// The toolkit is authenticated first; a return of 0 means success.
		assertEquals(0, tk.AuthenticateConnection(false));
		UUID queryID = UUID.randomUUID();
		LEAccessClient.sendLEINQueryRequest(tk, TalonMobileExample.plateInquiry("NOPE9"), queryID);

		LEAMessageResponse reply = nextPosted();
		// With no match, the reply echoes the plate and the operator fields, ORI, JONES and
		// SMITH/LANSING PD.
		assertEquals("NO RECORD FOUND FOR Q.MI3300100.47:11.13:NOPE9.55:JONES.56:SMITH/LANSING PD.", reply.getMessageText());
		assertEquals(queryID, reply.getQueryId());
		assertEquals("DONE", nextPosted().getMessageText());
	}

	@Test
	public void tpDestinationsSetAndReadBack() throws Exception {
		// Setting the destinations changes only the Selected list, while Destinations stays
		// AP1,AP2.
		assertEquals("LEIN,AP1", LEAccessClient.sendGetTPDestinationsRequest("officer1", "Secret1").get("Selected"));
		assertTrue(LEAccessClient.sendSetTPDestinationsRequest("officer1", "Secret1", "LEIN,AP2"));
		Map<String, String> dests = LEAccessClient.sendGetTPDestinationsRequest("officer1", "Secret1");
		assertEquals("LEIN,AP2", dests.get("Selected"));
		assertEquals("AP1,AP2", dests.get("Destinations"));
	}

	@Test
	public void tpImageComesBackAsThumbnail() throws Exception {
		LEAImageResponse request = new LEAImageResponse();
		// The request URI carries the source, title, directory and file as ~@ separated NAME=value
		// fields.
		request.setURI("GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg");
		LEAImageResponse image = LEAccessClient.sendGetTPImage("officer1", "Secret1", request);

		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(image.getImage()));
		// The returned bytes must decode as an image of at most 200 by 140 pixels.
		assertTrue(thumb.getWidth() <= 200 && thumb.getHeight() <= 140);
	}

	@Test
	public void passwordResetChecksTheOldPassword() throws Exception {
		// An empty new password leaves the password unchanged, so Secret1 still authorizes on the
		// next line.
		assertEquals("Password not changed for officer1", LEAccessClient.sendResetUserPassword("officer1", "Secret1", ""));
		assertEquals(Boolean.TRUE, LEAccessClient.sendAuthorizeUser("officer1", "Secret1").get(0));
		assertEquals("Password changed for officer1", LEAccessClient.sendResetUserPassword("officer1", "Secret1", "Changed1"));
		assertEquals(Boolean.TRUE, LEAccessClient.sendAuthorizeUser("officer1", "Changed1").get(0));
		try {
			// After the change Secret1 is no longer the current password, so this attempt must
			// fail; the message is prefixed with the command name.
			LEAccessClient.sendResetUserPassword("officer1", "Secret1", "Other1");
			fail("old password not checked");
		} catch (BaseException e) {
			assertEquals("ResetUserPassword failed: Password Change Error: 2 Invalid password", e.getMessage());
		}
	}

	@Test
	public void multiBridgeUserAdministration() throws Exception {
		// With Boolean.TRUE and null, all of the user's groups come back and the password key is
		// left out; the call with "JAILS" narrows groups to that one group.
		Map user = (Map) LEAccessClient.sendGetMBUser("officer1", Boolean.TRUE, null);
		assertEquals("LEIN,JAILS", user.get("groups"));
		assertFalse(user.containsKey("password"));
		assertEquals("JAILS", ((Map) LEAccessClient.sendGetMBUser("officer1", "JAILS")).get("groups"));

		LEAccessClient.sendResetUserEmail("officer1", "j.jones@lansingpd.example");
		assertEquals("j.jones@lansingpd.example", ((Map) LEAccessClient.sendGetMBUser("officer1", null)).get("email"));
		assertTrue(LEAccessClient.sendSetMatrixPattern("officer1", "A1B2C3", "LEIN"));
		// The same pattern is accepted for LEIN but refused for LEADS.
		assertFalse(LEAccessClient.sendSetMatrixPattern("officer1", "A1B2C3", "LEADS"));

		try {
			LEAccessClient.sendResetUserPasswordAuto("officer1", "someone@else.example");
			fail("password reset mailed to a stranger");
		} catch (BaseException expected) {
		}
		LEAccessClient.sendResetUserPasswordAuto("officer1", "j.jones@lansingpd.example");
		assertEquals(Boolean.FALSE, LEAccessClient.sendAuthorizeUser("officer1", "Secret1").get(0));

		assertTrue(LEAccessClient.sendDisableUser("officer2"));
		List<Object> refused = LEAccessClient.sendAuthorizeUser("officer2", "Secret2");
		assertEquals(Boolean.FALSE, refused.get(0));
		assertEquals("Authentication error: 5 User is disabled", refused.get(1));
	}

	@Test
	public void filesDownloadAndConfiguration() throws Exception {
		assertEquals("Downloaded: [AP1.tp, AP2.tp]", LEAccessClient.sendDownloadTPFilesFromMB());
		assertTrue(new File("target/downloads/tp/AP1.tp").isFile());
		assertEquals("Downloaded: [28.txt, 47.txt]", LEAccessClient.sendDownloadLEINChoicesFilesFromMB());
		assertTrue(LEAccessClient.sendGetConfigurationData().contains("moremsgdelay=0.2"));
	}

	@Test
	public void consumerPostsItsQueryID() throws Exception {
		BlockingQueue<List<Object>> requests = new LinkedBlockingQueue<List<Object>>();
		// This context reads one serialized ServiceRequest from each posted body, keeps its
		// request data, and answers 200 with no body, since a length of -1 means none.
		listener.createContext("/withid", exchange -> {
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				requests.add(((ServiceRequest) in.readObject()).getRequestData());
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		LEMessageConsumer consumer = new LEMessageConsumer(results, "Q-42", "http://127.0.0.1:" + listener.getAddress().getPort() + "/withid");
		consumer.start();
		results.add(new LEAMessageResponse());

		List<Object> data = requests.poll(20, TimeUnit.SECONDS);
		// The consumer thread is interrupted and joined, so it has ended before the assertion
		// runs.
		consumer.interrupt();
		consumer.join();
		assertEquals("Q-42", data.get(0));
	}

	@Test
	public void interruptedShutDownStillStopsAndStartsAgain() throws Exception {
		// The interrupt flag is set before shutDown, and the test expects shutDown to complete and
		// leave the flag set. Thread.interrupted then clears the flag, so startUp and the query
		// run uninterrupted.
		Thread.currentThread().interrupt();
		server.shutDown();
		assertTrue("interrupt lost", Thread.interrupted());
		server.startUp(2);

		LEAccessClient.sendLEINQueryRequest("officer1", "Secret1", TalonMobileExample.plateInquiry("ABC123"), UUID.randomUUID());
		assertTrue(nextPosted().getMessageText().startsWith("A LEIN MI3300100 VEHICLE REGISTRATION"));
	}

	@Test
	public void shutDownEndsTheConsumerAndCommandsThenFail() throws Exception {
		server.shutDown();
		// Every live thread is checked, so a consumer left over from shutDown fails the test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse("consumer still running", t instanceof LEMessageConsumer && t.isAlive());
		}
		try {
			LEAccessClient.sendAuthorizeUser("officer1", "Secret1");
			fail("command answered with no server");
		} catch (BaseException e) {
			// With the server down, the command finds no service registered under LEAccessServer.
			assertEquals("No service LEAccessServer for AuthorizeUser", e.getMessage());
		}
		// Restarts the server so that stopServer has a running server to shut down.
		server.startUp(2);
	}
}
