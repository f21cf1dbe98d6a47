/*
 * Feeds XML replies through ParserFactory.parseXml and checks the responses it returns. A person
 * document in the NLETS namespaces becomes a text message followed by one image response for each
 * embedded photo. Vehicle and article documents become one message whose domain object is a list
 * of the tims objects read from them. The parse helper adds the XML declaration and passes one
 * random query ID, so image responses can be checked against it. The last test uses a log4j
 * appender to run a second parse in the middle of a first one, and checks that the first keeps its
 * own person.
 */
package com.garvilia.leaccess.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.tims.Incident;
import com.garvilia.tims.Name;
import com.garvilia.tims.Property;
import com.garvilia.tims.Vehicle;

import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ParserFactoryXmlTest {
	/**
	 * One ID per test, since JUnit 4 creates a new instance for each test method.
	 */
	private final UUID queryID = UUID.randomUUID();

	private List<LEAResponseI> parse(String xml) throws Exception {
		// Prepends the XML declaration, so each test literal starts at its root element.
		return ParserFactory.getInstance().parseXml("<?xml version=\"1.0\"?>" + xml, queryID, 0, "officer1");
	}

	@Test
	public void nletsPersonGivesTextAndImage() throws Exception {
		// Arbitrary bytes; the image response must return them byte for byte.
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// A MIME encoder with line length 8 puts CRLF breaks inside the base64 text: 12 bytes
		// become 16 characters on two lines. The parser must therefore decode wrapped base64.
		String b64 = Base64.getMimeEncoder(8, "\r\n".getBytes()).encodeToString(photo);
		List<LEAResponseI> results = parse("<niem:NLETSResponseData xmlns:niem=\"http://www.nlets.org/niem/1.0\""
				+ " xmlns:nc=\"" + Utils.NIEM_CORE + "\" xmlns:n2c=\"" + Utils.NLETS_CORE + "\">"
				+ "<niem:ResponseText>MI DRIVER RECORD</niem:ResponseText>"
				+ "<n2c:Driver><nc:PersonBirthDate>01/15/1980</nc:PersonBirthDate>"
				+ "<nc:PersonName><nc:PersonGivenName>JOHN</nc:PersonGivenName><nc:PersonMiddleName>A</nc:PersonMiddleName>"
				+ "<nc:PersonSurName>DOE</nc:PersonSurName><nc:PersonFullName>JOHN A DOE</nc:PersonFullName></nc:PersonName>"
				+ "<nc:PersonSexCode>M</nc:PersonSexCode><nc:PersonEyeColorText>BRO</nc:PersonEyeColorText></n2c:Driver>"
				+ "<nc:PersonDigitalImage><nc:BinaryBase64Object>" + b64 + "</nc:BinaryBase64Object>"
				+ "<nc:BinaryCaptureDate><nc:Date>2024-03-02</nc:Date></nc:BinaryCaptureDate></nc:PersonDigitalImage>"
				+ "</niem:NLETSResponseData>");

		// One text response from the driver fields, then one image response.
		assertEquals(2, results.size());
		String text = ((LEAMessageResponse) results.get(0)).getMessageText();
		// The full name is written surname first, with a comma, from the separate name parts
		// rather than copied from PersonFullName.
		assertTrue(text, text.contains("Full Name: DOE, JOHN A"));
		assertTrue(text, text.contains("SEX: M"));
		assertTrue(text, text.contains("EYE COLOR: BRO"));
		LEAImageResponse image = (LEAImageResponse) results.get(1);
		// The title joins PersonFullName and the capture date with a spaced dash. The description
		// is the ResponseText.
		assertEquals("JOHN A DOE - 2024-03-02", image.getTitle());
		assertEquals("MI DRIVER RECORD", image.getDescription());
		assertEquals(queryID, image.getQueryId());
		assertArrayEquals(photo, image.getImage());
	}

	@Test
	public void vehicleDocumentGivesVehicle() throws Exception {
		List<LEAResponseI> results = parse("<VehicleResponse><Vehicle><VehicleMakeCode>HOND</VehicleMakeCode>"
				+ "<VehicleModelCodeText>ACCORD</VehicleModelCodeText><VehicleModelYearDate>2003</VehicleModelYearDate>"
				+ "<VehicleLicensePlateID>XYZ789</VehicleLicensePlateID><VehicleID><ID>1HGCM82633A004352</ID></VehicleID>"
				+ "<VehicleRegistration><RegistrationJurisdictionName>MI</RegistrationJurisdictionName></VehicleRegistration>"
				+ "</Vehicle><Person><PersonSurName>ROE</PersonSurName><PersonGivenName>RICHARD</PersonGivenName></Person>"
				+ "</VehicleResponse>");

		assertEquals(1, results.size());
		LEAMessageResponse response = (LEAMessageResponse) results.get(0);
		assertTrue(response.getMessageText(), response.getMessageText().contains("VIN: 1HGCM82633A004352"));
		assertTrue(response.getMessageText(), response.getMessageText().contains("ROE,RICHARD"));
		// The domain object is a list, and the vehicle comes first.
		Vehicle vehicle = (Vehicle) ((List<?>) response.getDomainObject()).get(0);
		assertEquals("HOND", vehicle.getMake());
		assertEquals("XYZ789", vehicle.getPlatetag());
		assertEquals("MI", vehicle.getStatecode());
		assertEquals("2003", vehicle.getVehicleyear());
	}

	@Test
	public void articleDocumentGivesProperty() throws Exception {
		List<LEAResponseI> results = parse("<ArticleResponse><Property>"
				+ "<PropertyDescriptionText>CORDLESS DRILL</PropertyDescriptionText>"
				+ "<PropertyAssignedIDDetails><PropertySerialID>SN12345</PropertySerialID></PropertyAssignedIDDetails>"
				+ "<PropertyDisposition><PropertyDispostionCode>7</PropertyDispostionCode></PropertyDisposition>"
				+ "<PropertyPhysicalDetails><PropertyBrandName>DEWALT</PropertyBrandName><PropertyModelName>DCD771</PropertyModelName>"
				+ "<PropertyCategoryCode.nibrsPropertyCategory>36</PropertyCategoryCode.nibrsPropertyCategory></PropertyPhysicalDetails>"
				+ "<PropertyValueDetails><PropertyOtherValue><PropertyValueAmount>129.99</PropertyValueAmount></PropertyOtherValue></PropertyValueDetails>"
				+ "</Property></ArticleResponse>");

		LEAMessageResponse response = (LEAMessageResponse) results.get(0);
		String text = response.getMessageText();
		// Category and disposition codes appear as words in the text, not as the raw codes.
		assertTrue(text, text.contains("CATEGORY: Tools"));
		assertTrue(text, text.contains("DISPOSITION: Stolen"));
		Property property = (Property) ((List<?>) response.getDomainObject()).get(0);
		assertEquals("SN12345", property.getSerialnumber());
		assertEquals("DEWALT", property.getMake());
		// The amount string becomes a numeric value whose toString keeps both decimals.
		assertEquals("129.99", property.getValue().toString());
	}

	@Test
	public void nletsPersonWithoutBirthDateKeepsNameAndEachImage() throws Exception {
		List<LEAResponseI> results = parse("<niem:NLETSResponseData xmlns:niem=\"http://www.nlets.org/niem/1.0\""
				+ " xmlns:nc=\"" + Utils.NIEM_CORE + "\" xmlns:n2c=\"" + Utils.NLETS_CORE + "\"><n2c:Driver>"
				+ "<nc:PersonName><nc:PersonGivenName>JOHN</nc:PersonGivenName><nc:PersonSurName>DOE</nc:PersonSurName>"
				+ "<nc:PersonFullName>JOHN DOE</nc:PersonFullName></nc:PersonName></n2c:Driver>"
				+ "<nc:PersonDigitalImage><nc:BinaryBase64Object>AQID</nc:BinaryBase64Object>"
				+ "<nc:BinaryCaptureDate><nc:Date>2020-01-01</nc:Date></nc:BinaryCaptureDate></nc:PersonDigitalImage>"
				+ "<nc:PersonDigitalImage><nc:BinaryBase64Object>BAUG</nc:BinaryBase64Object>"
				+ "<nc:BinaryCaptureDate><nc:Date>2024-03-02</nc:Date></nc:BinaryCaptureDate></nc:PersonDigitalImage>"
				+ "</niem:NLETSResponseData>");

		String text = ((LEAMessageResponse) results.get(0)).getMessageText();
		assertTrue(text, text.contains("Full Name: DOE, JOHN"));
		// With no birth date, the name still comes through. Each PersonDigitalImage gives its own
		// image response after the text, in document order: text, first image, second image.
		assertEquals(3, results.size());
		LEAImageResponse second = (LEAImageResponse) results.get(2);
		assertEquals("JOHN DOE - 2024-03-02", second.getTitle());
		// The second image keeps its own capture date in the title and its own bytes.
		assertArrayEquals(new byte[] { 4, 5, 6 }, second.getImage());
	}

	@Test
	public void articleWithMissingPartsKeepsEachPropertyAndIncident() throws Exception {
		List<LEAResponseI> results = parse("<ArticleResponse><Property><PropertyDescriptionText>LAPTOP</PropertyDescriptionText>"
				+ "<PropertyValueDetails><PropertyOtherValue><PropertyValueAmount>800</PropertyValueAmount></PropertyOtherValue></PropertyValueDetails>"
				+ "</Property><Property><PropertyDescriptionText>CORDLESS DRILL</PropertyDescriptionText>"
				+ "<PropertyAssignedIDDetails><PropertySerialID>SN12345</PropertySerialID></PropertyAssignedIDDetails>"
				+ "<PropertyDisposition><PropertyDispostionCode>7</PropertyDispostionCode></PropertyDisposition>"
				+ "<PropertyPhysicalDetails><PropertyBrandName>DEWALT</PropertyBrandName></PropertyPhysicalDetails>"
				+ "<PropertyValueDetails><PropertyOtherValue/></PropertyValueDetails></Property>"
				+ "<Incident><ActivityDate>2024-03-01</ActivityDate><ActivityTypeText>THEFT</ActivityTypeText></Incident>"
				+ "</ArticleResponse>");

		String text = ((LEAMessageResponse) results.get(0)).getMessageText();
		// A property with no category or disposition must not print a fallback label in the text,
		// such as the two checked here.
		assertFalse(text, text.contains("Aircraft") || text.contains("None"));
		List<?> objects = (List<?>) ((LEAMessageResponse) results.get(0)).getDomainObject();
		// Two properties and the incident go into one list, in document order.
		assertEquals(3, objects.size());
		assertEquals("800", ((Property) objects.get(0)).getValue().toString());
		assertEquals("SN12345", ((Property) objects.get(1)).getSerialnumber());
		// An empty PropertyOtherValue gives a value of zero instead of leaving it unset.
		assertEquals("0", ((Property) objects.get(1)).getValue().toString());
		assertEquals("THEFT", ((Incident) objects.get(2)).getIncidentType());
	}

	@Test
	public void prefixedArticleAndVehicleGoToTheirParsers() throws Exception {
		// Every element carries a prefix, so dispatch and field lookup must work on local names.
		String ns = " xmlns:j=\"http://www.it.ojp.gov/jxdm/3.0.3\"";
		List<?> objects = (List<?>) ((LEAMessageResponse) parse("<j:ArticleResponse" + ns + "><j:Property>"
				+ "<j:PropertyAssignedIDDetails><j:PropertySerialID>SN12345</j:PropertySerialID></j:PropertyAssignedIDDetails>"
				+ "</j:Property></j:ArticleResponse>").get(0)).getDomainObject();
		assertEquals("SN12345", ((Property) objects.get(0)).getSerialnumber());

		objects = (List<?>) ((LEAMessageResponse) parse("<j:VehicleResponse" + ns + "><j:Vehicle><j:VehicleMakeCode>HOND</j:VehicleMakeCode>"
				+ "</j:Vehicle><j:Person><j:PersonSurName>ROE</j:PersonSurName></j:Person></j:VehicleResponse>").get(0)).getDomainObject();
		assertEquals("HOND", ((Vehicle) objects.get(0)).getMake());
		// The vehicle document's person follows the vehicle in the list.
		assertEquals("ROE", ((Name) objects.get(1)).getLastname());
	}

	@Test
	public void vehicleParsedDuringAnotherKeepsItsOwnPerson() throws Exception {
		// Sets the parser's logger to INFO so its messages reach the hook. Turning additivity off
		// keeps them from also reaching parent appenders.
		Logger log = Logger.getLogger(VehicleXMLParser.class);
		log.setLevel(Level.INFO);
		log.setAdditivity(false);
		log.addAppender(new AppenderSkeleton() {	// the second parse runs while the first is in its person section
			private boolean started;
			protected void append(LoggingEvent event) {
				// The started flag makes the hook fire only once. The nested parse logs the same
				// message, and without the flag it would start another parse.
				if (!started && "getting ssn".equals(event.getMessage())) {
					started = true;
					try {
						parse("<VehicleResponse><Vehicle><VehicleMakeCode>FORD</VehicleMakeCode></Vehicle>"
								+ "<Person><PersonSurName>DOE</PersonSurName></Person></VehicleResponse>");
					} catch (Exception e) {
						// append cannot throw checked exceptions, so they are wrapped.
						throw new RuntimeException(e);
					}
				}
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
		try {
			List<?> objects = (List<?>) ((LEAMessageResponse) parse("<VehicleResponse><Vehicle><VehicleMakeCode>HOND</VehicleMakeCode>"
					+ "</Vehicle><Person><PersonSurName>ROE</PersonSurName></Person></VehicleResponse>").get(0)).getDomainObject();
			// The outer result must hold the person from its own document, not the person read by
			// the nested parse.
			assertEquals("ROE", ((Name) objects.get(1)).getLastname());
		} finally {
			// Restores the logger's appenders, additivity and inherited level, so later tests see
			// it unchanged.
			log.removeAllAppenders();
			log.setAdditivity(true);
			log.setLevel(null);
		}
	}
}
