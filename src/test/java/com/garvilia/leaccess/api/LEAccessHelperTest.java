/*
 * Drives LEAccessHelper through login checks, LEIN, XML and LEADS queries, image fetches, password
 * changes, profile lookups, destination settings and raw message splitting, then checks what it
 * returns or puts on a queue. helper() builds each helper on the test's shared queue and query ID,
 * with "~" as both the request and the reply delimiter. query() logs in, sets the request and
 * calls run() on the test thread, so everything, ending with the DONE message, is queued when it
 * returns. Tests that change stored values (passwords, destination selections) set them back
 * before they end, so later tests see the first values.
 */
package com.garvilia.leaccess.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.VehicleInquiryOH;
import com.garvilia.talonmobile.TalonMobileExample;
import com.garvilia.tims.Vehicle;
import com.garvilia.tk.TKLEADS;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.junit.Test;

/** LEAccessHelper's jobs against the MultiBridge stand-in and its data in stubs/data. */
public class LEAccessHelperTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so every test starts with an empty queue,
	 * but each helper in one test shares it; allowedOriIsSentAndOtherOriIsRefused clears it
	 * between two queries for that reason.
	 */
	private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	/**
	 * Every queued response is expected to carry this ID back, as
	 * leinPlateQueryReturnsTheRecordThenDone checks.
	 */
	private final UUID queryID = UUID.randomUUID();

	private LEAccessHelper helper(String user, String password, String computerPassword) {
		LEAccessHelper h = new LEAccessHelper();
		h.setTheQueue(queue);
		h.setUser(user);
		h.setPassword(password);
		h.setComputerpassword(computerPassword);
		h.setRequestDelimiter("~");
		h.setDelimiter("~");
		h.setQueryID(queryID);
		h.setMOREMSGDELAY("0.2");
		return h;
	}

	/** Runs the request as the server's pool does and returns what it queued, DONE last. */
	private List<Object> query(LEAccessHelper h, String processMsg) throws Exception {
		// The result is ignored; the call only has to put the helper in a logged-in state, since
		// without it run() answers "Err;Invalid authentication", as unauthenticatedQueryIsRefused
		// shows.
		h.isValidUser();
		h.setProcessMsg(processMsg);
		h.run();
		// Copies the queue without emptying it, so the items stay in order for the asserts while
		// the queue itself still holds them.
		return new ArrayList<Object>(queue);
	}

	/**
	 * Throws ClassCastException when the item at that place is an image response, which the tests
	 * use as a check on the order of items.
	 */
	private static String text(Object item) {
		return ((LEAMessageResponse) item).getMessageText();
	}

	private static String plateQuery(String plate) {
		return TalonMobileExample.plateInquiry(plate).getQueryString();
	}

	@Test
	public void validUserPassesAndWrongPasswordThrows() throws Exception {
		// Failures come back as exceptions whose message is "Authentication error: " followed by a
		// code and its text: 2 for the password, 3 for the computer password.
		assertTrue(helper("officer1", "Secret1", "Pc1").isValidUser());
		try {
			helper("officer1", "wrong", "Pc1").isValidUser();
			fail("wrong password accepted");
		} catch (Exception e) {
			assertEquals("Authentication error: 2 Invalid password", e.getMessage());
		}
		try {
			helper("officer2", "Secret2", "wrong").isValidUser();
			fail("wrong computer password accepted");
		} catch (Exception e) {
			assertEquals("Authentication error: 3 Invalid computer password", e.getMessage());
		}
		// A LEADS user is checked without a computer password, through isValidLEADSUser once a
		// TKLEADS is set.
		LEAccessHelper leads = helper("ohio1", "Buckeye1", null);
		leads.setTkLEADS(new TKLEADS());
		assertTrue(leads.isValidLEADSUser());
	}

	@Test
	public void leinPlateQueryReturnsTheRecordThenDone() throws Exception {
		List<Object> items = query(helper("officer1", "Secret1", "Pc1"), plateQuery("ABC123"));

		// Exactly two items: the record, then the DONE message that ends every run().
		assertEquals(2, items.size());
		assertTrue(text(items.get(0)), text(items.get(0)).startsWith("A LEIN MI3300100 VEHICLE REGISTRATION"));
		assertFalse("trailer left on", text(items.get(0)).endsWith("\377\357"));
		assertEquals(queryID, ((LEAMessageResponse) items.get(0)).getQueryId());
		assertEquals("DONE", text(items.get(1)));
	}

	@Test
	public void unknownPlateGetsNoRecordNamingTheLeinMessage() throws Exception {
		List<Object> items = query(helper("officer1", "Secret1", "Pc1"), plateQuery("NOPE1"));

		assertEquals(2, items.size());
		// The reply echoes the request as sent: the tilde fields rewritten into dotted form, with
		// the ORI put in after the transaction code.
		assertEquals("NO RECORD FOUND FOR Q.MI3300100.47:11.13:NOPE1.55:JONES.56:SMITH/LANSING PD.", text(items.get(0)));
		assertEquals("DONE", text(items.get(1)));
	}

	@Test
	public void allowedOriIsSentAndOtherOriIsRefused() throws Exception {
		// MI3300200 is on this user's ORIsAllowed list (see oriAndNamesComeFromTheProfile), so the
		// @ORI option takes the place of the default ORI.
		List<Object> items = query(helper("officer1", "Secret1", "Pc1"), "Q.~13=NOPE2~@ORI=MI3300200~");
		assertEquals("NO RECORD FOUND FOR Q.MI3300200.13:NOPE2.", text(items.get(0)));

		queue.clear();
		// MI9999999 is not on the list, so the query still goes out, but with the default ORI
		// MI3300100 in its place.
		items = query(helper("officer1", "Secret1", "Pc1"), "NCIC.QA.~SER=NOPE3~@ORI=MI9999999~");
		assertEquals("NO RECORD FOUND FOR NCIC.QA.MI3300100.SER/NOPE3.", text(items.get(0)));
	}

	@Test
	public void accessPointRecordAlsoGivesItsImageLink() throws Exception {
		List<Object> items = query(helper("officer1", "Secret1", "Pc1"), "Q.~1=DOE/JOHN//~");

		// Four items in this order: the host record, an image link for the access point, the
		// access point's own record, then DONE.
		assertEquals(4, items.size());
		assertTrue(text(items.get(0)), text(items.get(0)).startsWith("A LEIN MI3300100 NAME INQUIRY"));
		LEAImageResponse link = (LEAImageResponse) items.get(1);
		assertEquals("GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg", link.getURI());
		// The link's result source is the IMGSRC value taken from its URI.
		assertEquals("AP1", link.getResultSource());
		assertTrue(text(items.get(2)), text(items.get(2)).startsWith("AP1 COUNTY JAIL BOOKING RECORD"));
		assertEquals("DONE", text(items.get(3)));
	}

	@Test
	public void userWithoutAccessPointsGetsHostRecordOnly() throws Exception {
		List<Object> items = query(helper("officer2", "Secret2", "Pc2"), "Q.~1=DOE/JOHN//~");

		// officer2 has no access points, so only the host record and DONE are queued.
		assertEquals(2, items.size());
		assertTrue(text(items.get(0)), text(items.get(0)).startsWith("A LEIN MI3300100 NAME INQUIRY"));
	}

	@Test
	public void xmlRecordIsParsedOntoTheQueue() throws Exception {
		// The reply to this VIN query is XML; the test expects a Vehicle as the first entry of the
		// domain object list.
		List<Object> items = query(helper("officer1", "Secret1", "Pc1"), "Q.~47=53~32=1HGCM82633A004352~");

		assertEquals(2, items.size());
		LEAMessageResponse response = (LEAMessageResponse) items.get(0);
		assertTrue(response.getMessageText(), response.getMessageText().contains("VIN: 1HGCM82633A004352"));
		Vehicle vehicle = (Vehicle) ((List<?>) response.getDomainObject()).get(0);
		assertEquals("ACCORD", vehicle.getModel());
		assertEquals("DONE", text(items.get(1)));
	}

	@Test
	public void unauthenticatedQueryIsRefused() throws Exception {
		LEAccessHelper h = helper("officer1", "Secret1", "Pc1");
		// isValidUser is not called first, so the helper stays unauthenticated.
		h.setProcessMsg(plateQuery("ABC123"));
		h.run();

		// take() cannot block here, because run() has already queued both items before returning.
		assertEquals("Err;Invalid authentication", text(queue.take()));
		assertEquals("DONE", text(queue.take()));
	}

	@Test
	public void leadsQueryReturnsAckRecordAndDone() throws Exception {
		Vehicle vehicle = new Vehicle();
		vehicle.setPlatetag("OHB1234");
		vehicle.setStatecode("OH");
		VehicleInquiryOH inquiry = new VehicleInquiryOH();
		inquiry.setVehicle(vehicle);
		inquiry.setSearchType(inquiry.SEARCH_BY_PLATE);
		inquiry.setPlatetype("PC");
		inquiry.setOperator("WILSON");
		inquiry.setORI("OH0250000");
		inquiry.setDelimiter(".");

		// The helper is built with a TKLEADS; this query uses "." as its delimiter and also needs
		// setQueryString, which the LEIN queries do not.
		LEAccessHelper h = new LEAccessHelper(new TKLEADS());
		h.setTheQueue(queue);
		h.setUser("ohio1");
		h.setPassword("Buckeye1");
		h.setRequestDelimiter(".");
		assertTrue(h.isValidLEADSUser());
		h.setProcessMsg(inquiry.getQueryString());
		h.setQueryString(inquiry.getQueryString());
		h.run();

		List<Object> items = new ArrayList<Object>(queue);
		// Three items: an ACK echoing the request, the record, then DONE.
		assertEquals(3, items.size());
		assertEquals("ACK WILSON.RP.OH0250000.OHB1234.PC", text(items.get(0)));
		assertTrue(text(items.get(1)), text(items.get(1)).startsWith("OHIO BMV REGISTRATION"));
		assertEquals("DONE", text(items.get(2)));
	}

	@Test
	public void imageRequestReturnsAThumbnail() throws Exception {
		File cache = Files.createTempDirectory("imagecache").toFile();
		// Points the ImageIO cache at a fresh folder so that delete() at the end, which only
		// removes an empty folder, shows every cache file was closed.
		ImageIO.setCacheDirectory(cache);
		LEAccessHelper h = helper("officer1", "Secret1", "Pc1");
		LEAImageResponse imageReq = new LEAImageResponse();
		h.setImageReq(imageReq);
		h.isValidUser();
		h.setProcessMsg("GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg");

		// processMessageRequest fills in the same image request object it was given and returns
		// it.
		assertTrue(imageReq == h.processMessageRequest());
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(imageReq.getImage()));
		assertNotNull("not a JPEG", thumb);
		// The thumbnail is expected to be 186 wide by 140 high.
		assertEquals(140, thumb.getHeight());
		assertEquals(186, thumb.getWidth());
		// Resets the cache to ImageIO's default before the folder is deleted.
		ImageIO.setCacheDirectory(null);
		assertTrue("image cache file left open", cache.delete());
	}

	@Test
	public void passwordsChangeOnlyWithTheOldOne() throws Exception {
		LEAccessHelper h = helper("officer2", "Secret2", "Pc2");
		h.setNewpassword("Changed2");
		h.setNewcomputerpassword("NewPc2");
		assertTrue(h.processPasswordChange());
		assertTrue(helper("officer2", "Changed2", "NewPc2").isValidUser());

		// After the change, the old password Secret2 is refused, with code 2 under "Password
		// Change Error: ".
		h = helper("officer2", "Secret2", null);
		h.setNewpassword("Other2");
		try {
			h.processPasswordChange();
			fail("old password not checked");
		} catch (Exception e) {
			assertEquals("Password Change Error: 2 Invalid password", e.getMessage());
		}

		// Sets the first passwords back so other tests can still log in as officer2.
		h = helper("officer2", "Changed2", "NewPc2");
		h.setNewpassword("Secret2");
		h.setNewcomputerpassword("Pc2");
		assertTrue(h.processPasswordChange());
	}

	@Test
	public void oriAndNamesComeFromTheProfile() throws Exception {
		LEAccessHelper h = helper("officer1", "Secret1", "Pc1");
		h.isValidUser();
		Map info = h.getOriAndNameInfo();

		assertEquals("MI3300100", info.get("ORI"));
		// The allowed ORIs come back as one comma-separated string.
		assertEquals("MI3300100,MI3300200", info.get("ORIsAllowed"));
		assertEquals("SMITH", info.get("RNAME"));
		assertEquals("LANSING PD", info.get("ANAME"));
		assertEquals("JONES", info.get("ONAME"));
	}

	@Test
	public void tpDestinationsSaveAndReadBack() throws Exception {
		LEAccessHelper h = helper("officer1", "Secret1", "Pc1");
		h.isValidUser();
		Map<String, String> dests = h.getTPDestinations();
		assertEquals("AP1,AP2", dests.get("Destinations"));
		assertEquals("LEIN,JAILS", dests.get("Groups"));
		assertEquals("LEIN,AP1", dests.get("Selected"));
		assertTrue(h.setTPDestinations("LEIN,AP2"));
		assertEquals("LEIN,AP2", h.getTPDestinations().get("Selected"));
		// Sets the first selection back; awaitSelected in LEAccessMessageProcessorTest expects
		// "LEIN,AP1" for this user.
		h.setTPDestinations("LEIN,AP1");

		LEAccessHelper leads = new LEAccessHelper(new TKLEADS());
		leads.setUser("ohio1");
		leads.setPassword("Buckeye1");
		leads.isValidLEADSUser();
		// LEADS users keep their own groups and selection, read and written through the LEADS
		// methods.
		assertEquals("LEADS,JAILS", leads.getLEADSTPDestinations().get("Groups"));
		assertEquals("AP2", leads.getLEADSTPDestinations().get("Selected"));
		assertTrue(leads.setLEADSTPDestinations("AP1,AP2"));
		assertEquals("AP1,AP2", leads.getLEADSTPDestinations().get("Selected"));
		leads.setLEADSTPDestinations("AP2");
	}

	@Test
	public void rawMessagesSplitAndSanitize() throws Exception {
		LEAccessHelper h = helper("officer1", "Secret1", "Pc1");
		// Splits on each of the two separator byte runs in the input, giving three parts; CRLF
		// inside a part becomes <BR>.
		List<String> msgs = h.parseMessages("FIRST\r\nLINE\377\357SECOND\003\313\003THIRD", true);
		assertEquals(3, msgs.size());
		assertEquals("FIRST<BR>LINE", msgs.get(0));
		assertEquals("THIRD", msgs.get(2));
		assertEquals("A<BR>B", h.sanitizeMessage("A\r\nB"));

		// One LEAImageResponse goes on the queue for each GetImage href, in document order; the
		// poll() returning null shows nothing else was queued.
		h.parseHrefTags("<a href=\"GetImage~@IMGSRC=AP1~@IMGTITLE=MUG\">x</a> <a href=\"GetImage~@IMGSRC=AP2~@IMGTITLE=TAT\">y</a>");
		LEAImageResponse first = (LEAImageResponse) queue.take();
		assertEquals("GetImage~@IMGSRC=AP1~@IMGTITLE=MUG", first.getURI());
		assertEquals("AP1", first.getResultSource());
		assertEquals("TAT", ((LEAImageResponse) queue.take()).getTitle());
		assertNull(queue.poll());

		// Markup that is not an anchor, such as the font tag, does not stop the href after it from
		// being found.
		h.parseHrefTags("<font color=\"red\">WANTED</font> <a href=\"GetImage~@IMGSRC=AP1~@IMGTITLE=MUG\">x</a>");
		assertEquals("GetImage~@IMGSRC=AP1~@IMGTITLE=MUG", ((LEAImageResponse) queue.take()).getURI());
	}
}
