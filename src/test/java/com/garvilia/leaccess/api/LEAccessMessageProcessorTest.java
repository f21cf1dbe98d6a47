/*
 * Drives LEAccessMessageProcessor through login, queued inquiries, reconnects, reply splitting in
 * the consumer, image replies and MAP destination settings, mostly through the processor's own 1 s
 * timer rather than direct calls. Results reach the test in two ways: the consumer posts each
 * result as a serialized ServiceRequest to the loopback HttpServer started in setUp, whose handler
 * puts it on posted, while RecordingConsumer also keeps the text of every message handed to it.
 * The timer runs on another thread, so tests wait with 15 s polling loops instead of fixed checks.
 * tearDown closes every processor made through configure() and puts officer1's TPHHDestinations
 * value back.
 */
package com.garvilia.leaccess.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MultiBridge;
import com.garvilia.leaccess.domain.ArticleInquiry;
import com.garvilia.leaccess.domain.ArticleInquiryOH;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.leaccess.domain.LETPImageInquiry;
import com.garvilia.leaccess.domain.PersonInquiry;
import com.garvilia.leaccess.domain.VehicleInquiry;
import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.tims.Name;
import com.garvilia.tims.Property;
import com.garvilia.tims.Vehicle;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * LEAccessMessageProcessor's jobs, driven as the host drives it (its 1 s timer does the work), against the
 * Application Miner stand-in (AMCLIENT) and the MultiBridge data in stubs/data. The consumer posts to a small
 * HTTP listener here.
 */
public class LEAccessMessageProcessorTest {
	/**
	 * Every processor configure() has set up, so tearDown can close each one's connection and
	 * session even when a test fails.
	 */
	private final List<LEAccessMessageProcessor> processors = new ArrayList<LEAccessMessageProcessor>();
	/**
	 * Filled by the HTTP handler, one request for each post the consumer makes, in arrival order.
	 */
	private final BlockingQueue<ServiceRequest> posted = new LinkedBlockingQueue<ServiceRequest>();
	private HttpServer http;
	private String url;
	/**
	 * officer1's TPHHDestinations as it was before the test; the destination tests change it, so
	 * tearDown writes it back.
	 */
	private String selected;

	/** The host's consumer, also keeping each message the processor hands it (once the consumer is done with it). */
	static class RecordingConsumer extends TalonMobileMessageConsumerImpl {
		/**
		 * Holds the string form of each object passed to consume; the add sits in finally, so it
		 * happens after super.consume is done, and also when it throws.
		 */
		final BlockingQueue<String> handed = new LinkedBlockingQueue<String>();

		@Override
		public synchronized boolean consume(Object object) throws Exception {
			try {
				return super.consume(object);
			} finally {
				handed.add(String.valueOf(object));
			}
		}
	}

	@Before
	public void setUp() throws IOException {
		selected = MultiBridge.getInstance().getUserValue("officer1", "TPHHDestinations");
		// Port 0 lets the system pick a free port, and backlog 0 keeps the system default; the
		// real port is read back when the URL is built.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			ServiceRequest request;
			// The body is a Java-serialized ServiceRequest; ClassNotFoundException is wrapped
			// because the handler may only throw IOException.
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				request = (ServiceRequest) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			posted.add(request);	// after the answer, so the poster is done when a test sees it
		});
		http.start();
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort()
				+ "/TalonMobile/TalonMobileQueryRequestHandler";
	}

	@After
	public void tearDown() {
		for (LEAccessMessageProcessor p : processors) {
			// true closes the session as well as the connection.
			p.closeConnection(true);
		}
		http.stop(0);
		MultiBridge.getInstance().setUserValue("officer1", "TPHHDestinations", selected);
	}

	private LEAccessMessageProcessor configure(LEAccessMessageProcessor p, TalonMobileMessageConsumerImpl consumer, String password) {
		consumer.setDelimiter("~");
		consumer.setMessageProcessor(p);
		p.setAMIP("127.0.0.1");
		p.setAMPort("8443");
		p.setUsercode("officer1");
		p.setPassword(password);
		processors.add(p);
		return p;
	}

	private LEAccessMessageProcessor processor(TalonMobileMessageConsumerImpl consumer) {
		// A random session ID, so no two processors in the run share one.
		return configure(new LEAccessMessageProcessor(UUID.randomUUID().toString(), consumer, new TalonMobileQueryProcessorImpl()),
				consumer, "Secret1");
	}

	/** officer1 logged in as the host does it: requirements; the timer then asks for them and logs in. */
	private LEAccessMessageProcessor loggedIn(TalonMobileMessageConsumerImpl consumer) throws InterruptedException {
		LEAccessMessageProcessor p = processor(consumer);
		// Only asks for the requirements; the timer logs in afterwards, and a non-empty agency
		// name is the sign that it has.
		p.getAuthenticateRequirements();
		await("login", () -> p.getAgencyName().length() > 0);
		return p;
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Checks every 50 ms until the deadline 15 s away; fail() throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " within 15 s");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Asks for the MAP destinations until the timer has read a reply selecting these; asks again after 5 s, as the
	 * processor sends nothing while its login is not through.
	 */
	private static void awaitSelected(LEAccessMessageProcessor p, String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Each pass sends the request once, then checks 100 times at 50 ms, so the request is sent
		// again about every 5 s until 15 s are up.
		while (System.currentTimeMillis() < end) {
			p.doGetMAPDests();
			for (int i = 0; i < 100; i++) {
				if (expected.equals(p.getMAPDestinations().get("Selected"))) {
					return;
				}
				Thread.sleep(50);
			}
		}
		fail("Selected never became \"" + expected + "\": " + p.getMAPDestinations());
	}

	/** The next result the consumer posted: request type sendQueryResult, data ["", result]. */
	private LEAResponseI nextPosted() throws InterruptedException {
		// poll() gives null after 15 s, which the next assert reports.
		ServiceRequest request = posted.poll(15, TimeUnit.SECONDS);
		assertNotNull("nothing posted within 15 s", request);
		assertEquals("sendQueryResult", request.getRequestType());
		assertEquals(2, request.getRequestData().size());
		assertEquals("", request.getRequestData().get(0));
		return (LEAResponseI) request.getRequestData().get(1);
	}

	/** The processor's Application Miner client, to drop its session or connection as the Application Miner would. */
	private static AMCLIENT amClient(LEAccessMessageProcessor p) throws ReflectiveOperationException {
		// AMClient is a private field, read by reflection so tests can drop the session or the
		// connection from outside.
		Field f = LEAccessMessageProcessor.class.getDeclaredField("AMClient");
		f.setAccessible(true);
		return (AMCLIENT) f.get(p);
	}

	private static ArticleInquiry article(String serial, UUID queryID) {
		ArticleInquiry inquiry = new ArticleInquiry();
		inquiry.setSerialnumber(serial);
		inquiry.setDelimiter("~");
		inquiry.setQueryID(queryID.toString());
		// The query ID goes into the query string, and the tests then expect the posted reply to
		// carry the same ID back.
		inquiry.setAddQueryIdToQueryString(true);
		return inquiry;
	}

	private static PersonInquiry person(String last, String first, UUID queryID) {
		Name name = new Name();
		name.setLastname(last);
		name.setFirstname(first);
		PersonInquiry inquiry = new PersonInquiry(name);
		inquiry.setSearchType(inquiry.SEARCH_PERSON);
		inquiry.setDelimiter("~");
		inquiry.setQueryID(queryID.toString());
		inquiry.setAddQueryIdToQueryString(true);
		return inquiry;
	}

	@Test
	public void loginTakesOriAndNamesFromTheAuthReply() throws Exception {
		LEAccessMessageProcessor p = loggedIn(new TalonMobileMessageConsumerImpl());
		assertEquals("MI3300100", p.getORI());
		assertEquals("JONES", p.getOperatorName());
		assertEquals("SMITH", p.getRequestorName());
		assertEquals("LANSING PD", p.getAgencyName());
	}

	@Test
	public void wrongPasswordsLeaveTheSessionUnauthenticatedAndTheThirdInARowClosesIt() throws Exception {
		// Copy-on-write, because closeConnection may be called from the timer thread while the
		// test reads the list.
		List<Boolean> closes = new CopyOnWriteArrayList<Boolean>();
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		// The anonymous subclass records the closeSession flag of each closeConnection call before
		// doing the usual close.
		LEAccessMessageProcessor p = configure(new LEAccessMessageProcessor("s1", consumer, new TalonMobileQueryProcessorImpl()) {
			@Override
			public void closeConnection(boolean closeSession) {
				closes.add(closeSession);
				super.closeConnection(closeSession);
			}
		}, consumer, "wrong");
		// the login step the timer runs after the requirements, called here so each attempt is over when it returns
		p.doAuthenticateUser();
		p.doAuthenticateUser();
		// After two failed logins the ORI is still empty.
		assertEquals("", p.getORI());
		ArticleInquiry inquiry = article("SN12345", UUID.randomUUID());
		p.addToRequestQ(inquiry);
		Thread.sleep(1500);	// the timer (1 s) would have sent it in an authenticated session
		// The inquiry is still on the queue after one timer tick, and no close has happened yet
		// after two failures.
		assertSame(inquiry, p.takeFromRequestQ());
		assertTrue(closes.isEmpty());

		p.setPassword("Secret1");
		p.doAuthenticateUser();
		// A good login between failures starts the count again: two more failures do not close,
		// the third closes with true.
		assertEquals("MI3300100", p.getORI());	// a login in between starts the count again
		p.setPassword("wrong");
		p.doAuthenticateUser();
		p.doAuthenticateUser();
		Thread.sleep(300);
		assertTrue(closes.isEmpty());
		p.doAuthenticateUser();
		// Waited for, not asserted at once, because the close may run on another thread.
		await("close after the third failure", () -> closes.contains(Boolean.TRUE));
	}

	@Test
	public void inquiryRepliesInTextAndXmlArePostedWithTheirQueryIds() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);
		LEAccessMessageProcessor p = loggedIn(consumer);
		UUID articleID = UUID.randomUUID();
		UUID vinID = UUID.randomUUID();
		Vehicle vehicle = new Vehicle();
		vehicle.setVin("1HGCM82633A004352");
		VehicleInquiry vin = new VehicleInquiry(vehicle, null);
		vin.setSearchType(vin.SEARCH_BY_VIN);
		vin.setDelimiter("~");
		vin.setQueryID(vinID.toString());
		vin.setAddQueryIdToQueryString(true);
		p.addToRequestQ(article("SN12345", articleID));
		p.addToRequestQ(vin);

		// Posted in queue order: the article's text reply first, then the VIN query's XML reply
		// parsed into a Vehicle.
		LEAResponseI text = nextPosted();
		assertEquals(articleID, text.getQueryId());
		assertTrue(text.getMessageText(), text.getMessageText().contains("SER/SN12345 BRA/DEWALT"));
		assertEquals("SN12345", ((Property) ((List<?>) text.getDomainObject()).get(0)).getSerialnumber());
		LEAResponseI xml = nextPosted();
		assertEquals(vinID, xml.getQueryId());
		assertEquals("1HGCM82633A004352", ((Vehicle) ((List<?>) xml.getDomainObject()).get(0)).getVin());
	}

	@Test
	public void queriesGoOutAfterTheSessionOrTheConnectionIsLost() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);
		LEAccessMessageProcessor p = loggedIn(consumer);
		// a login that finds the session gone ("Session number invalid") opens a new one and logs in again
		amClient(p).ClearSessionHandle();
		p.authenticateUser();
		UUID first = UUID.randomUUID();
		p.addToRequestQ(article("SN12345", first));
		assertEquals(first, nextPosted().getQueryId());

		// a query the timer takes while the connection cannot be made again waits for it
		p.setAMIP("");
		amClient(p).disconnect(false);
		UUID second = UUID.randomUUID();
		p.addToRequestQ(article("SN12345", second));
		Thread.sleep(1500);	// the timer (1 s) has tried to send it
		p.setAMIP("127.0.0.1");
		assertEquals(second, nextPosted().getQueryId());
	}

	@Test
	public void partsWithoutTheirQueryIdAreSkippedAndTheRestIsHandled() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);
		LEAccessMessageProcessor p = processor(consumer);
		UUID id = UUID.randomUUID();
		// a reply closed by iac eor and then 0x03: its last part is empty
		assertTrue(consumer.consume("NO WANTS OR WARRANTS~@QUERYID=" + id + "\377\357\003"));
		assertEquals(id, nextPosted().getQueryId());
		// an image request from the PDA without its query id
		assertTrue(consumer.consume("GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg\">DOE JOHN BOOKING</a>~"));
		assertNull(p.takeFromRequestQ());
		assertTrue(posted.isEmpty());
	}

	@Test
	public void withoutAUrlTheConsumerPrintsTheReply() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setDelimiter("~");
		UUID id = UUID.randomUUID();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// No URL is set on this consumer, so the reply is printed instead of posted; System.out is
		// swapped and put back in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			consumer.consume("NO WANTS OR WARRANTS~@QUERYID=" + id);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("CONSUMER MESSAGE IS: \n--------------------\nNO WANTS OR WARRANTS\nQuery ID is: " + id));
		assertTrue(posted.isEmpty());
	}

	@Test
	public void queriesStartingWithPNOrAButNotNcicGoOutAsNDISSess() throws Exception {
		// the stand-in's "no record" reply echoes the transaction it was sent
		RecordingConsumer consumer = new RecordingConsumer();
		consumer.setURL(url);
		LEAccessMessageProcessor p = loggedIn(consumer);
		ArticleInquiryOH ohio = new ArticleInquiryOH();
		ohio.setOperator("NELSON");
		ohio.setORI("OH0250000");
		ohio.setType("ZTOOLS");
		ohio.setSerialnumber("XX0000");
		ohio.setDelimiter("~");
		p.addToRequestQ(article("XX0000", UUID.randomUUID()));
		p.addToRequestQ(ohio);
		p.addToRequestQ(person("NOBODY", "JOHN", UUID.randomUUID()));

		// Each echo shows the wrapper the query went out with: the NCIC article and the Q. person
		// query as LESessAccess, the Ohio article as NDISSess.
		assertTrue(consumer.handed.poll(15, TimeUnit.SECONDS).startsWith("NO RECORD FOUND FOR LESessAccess NCIC.QA. SER=XX0000"));
		assertTrue(consumer.handed.poll(15, TimeUnit.SECONDS).startsWith("NO RECORD FOUND FOR NDISSess NELSON QA OH0250000"));
		assertTrue(consumer.handed.poll(15, TimeUnit.SECONDS).startsWith("NO RECORD FOUND FOR LESessAccess Q. 1=NOBODY/JOHN"));
	}

	@Test
	public void accessPointImageIsAskedForAgainAndPostedWithItsBytes() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);	// without one the consumer writes images to a C:\ folder
		LEAccessMessageProcessor p = loggedIn(consumer);
		UUID id = UUID.randomUUID();
		p.addToRequestQ(person("DOE", "JOHN", id));

		// Three posts in order: the host record, the access point's record, then the image, which
		// carries the person query's ID.
		assertTrue(nextPosted().getMessageText().contains("NAM:DOE,JOHN A"));
		assertTrue(nextPosted().getMessageText().contains("AP1 COUNTY JAIL BOOKING RECORD"));
		LEAImageResponse image = (LEAImageResponse) nextPosted();
		assertEquals(id, image.getQueryId());
		assertEquals("DOE JOHN BOOKING", image.getTitle());
		assertEquals("AP1", image.getResultSource());
		assertEquals("doe.jpg", image.getFileName());
		// The posted bytes must equal the file in the access point's data folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/accesspoints/AP1/mugshots/doe.jpg")), image.getImage());
	}

	@Test
	public void imageUnder50BytesIsAskedForAgainAnd50ArePosted() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);
		LEAccessMessageProcessor p = processor(consumer);
		UUID id = UUID.randomUUID();
		consumer.setQueryID(id.toString());	// as a text reply to the query sets it
		String uri = "GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg~@QUERYID=" + id + "~";
		// A reply is the URI, the title after CTCTitle:, then the image bytes after CTCImage:.
		String reply = uri + "CTCTitle:DOE JOHN BOOKINGCTCImage:";

		// 49 bytes is too short: nothing is posted and an image inquiry is queued again, its query
		// string being the URI followed by the query ID and @TPRESPFORMAT=2.
		consumer.consume(reply + "x".repeat(49));
		assertTrue(posted.isEmpty());
		LETPImageInquiry again = (LETPImageInquiry) p.takeFromRequestQ();
		assertEquals(uri + "@QUERYID=" + id + "~@TPRESPFORMAT=2~", again.getQueryString());

		// 50 bytes is accepted: the image is posted and nothing is queued again.
		consumer.consume(reply + "x".repeat(50));
		assertNull(p.takeFromRequestQ());
		LEAImageResponse image = (LEAImageResponse) nextPosted();
		assertEquals(id, image.getQueryId());
		assertEquals("DOE JOHN BOOKING", image.getTitle());
		assertEquals("AP1", image.getResultSource());
		assertEquals("doe.jpg", image.getFileName());
		// ISO-8859-1 maps each byte to one char, so the 50 bytes compare as 50 x's.
		assertEquals("x".repeat(50), new String(image.getImage(), "ISO-8859-1"));
	}

	@Test
	public void getImageRequestFromThePdaQueuesAnImageInquiry() throws Exception {
		TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
		consumer.setURL(url);
		LEAccessMessageProcessor p = processor(consumer);
		String request = "GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg\">DOE JOHN BOOKING</a>~";
		UUID id = UUID.randomUUID();
		UUID bareID = UUID.randomUUID();

		// One request has the @QUERYID= marker and one has just the ID; each is queued in order as
		// an image inquiry, the first with the href tail dropped and the query ID added.
		consumer.consume(request + "@QUERYID=" + id);
		consumer.consume(request + bareID);
		LETPImageInquiry inquiry = (LETPImageInquiry) p.takeFromRequestQ();
		assertEquals(id.toString(), inquiry.getQueryID());
		assertEquals("GetImage~@IMGSRC=AP1~@IMGTITLE=DOE JOHN BOOKING~@IMGDIR=mugshots~@IMGFILE=doe.jpg~@QUERYID=" + id + "~",
				inquiry.getQueryString());
		assertEquals(bareID.toString(), ((LETPImageInquiry) p.takeFromRequestQ()).getQueryID());
		assertTrue(posted.isEmpty());
	}

	@Test
	public void mapDestinationsAreReadAndChanged() throws Exception {
		RecordingConsumer consumer = new RecordingConsumer();
		LEAccessMessageProcessor p = loggedIn(consumer);
		// The timer reads the GDEST| reply, so the test has to poll until Selected shows the
		// stored value.
		awaitSelected(p, "LEIN,AP1");
		assertEquals("AP1,AP2", p.getMAPDestinations().get("Destinations"));
		assertEquals("LEIN,JAILS", p.getMAPDestinations().get("Groups"));

		p.setMAPDests("AP1");
		p.doSetMAPDests();
		awaitSelected(p, "AP1");
		// Setting the TPHHDestinations config option changes the same selection that doSetMAPDests
		// sets.
		p.doSetConfigOption("TPHHDestinations", "String", "AP2");
		awaitSelected(p, "AP2");
		// None of the destination or config replies may be handed to the consumer.
		assertTrue("DEST|, CONFIGOPT| and GDEST| replies are not for the consumer: " + consumer.handed, consumer.handed.isEmpty());
	}

	@Test
	public void emptySelectionIsReadAndTheTimerGoesOn() throws Exception {
		LEAccessMessageProcessor p = loggedIn(new TalonMobileMessageConsumerImpl());
		p.setMAPDests("");
		p.doSetMAPDests();
		// An empty selection is read back as "", and the later change shows the timer still goes
		// on after it.
		awaitSelected(p, "");
		p.setMAPDests("LEIN,AP1");
		p.doSetMAPDests();
		awaitSelected(p, "LEIN,AP1");
	}
}
