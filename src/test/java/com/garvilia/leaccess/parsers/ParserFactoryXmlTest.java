package com.garvilia.leaccess.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.tims.Property;
import com.garvilia.tims.Vehicle;

import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class ParserFactoryXmlTest {
	private final UUID queryID = UUID.randomUUID();

	private List<LEAResponseI> parse(String xml) throws Exception {
		return ParserFactory.getInstance().parseXml("<?xml version=\"1.0\"?>" + xml, queryID, 0, "officer1");
	}

	@Test
	public void nletsPersonGivesTextAndImage() throws Exception {
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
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

		assertEquals(2, results.size());
		String text = ((LEAMessageResponse) results.get(0)).getMessageText();
		assertTrue(text, text.contains("Full Name: DOE, JOHN A"));
		assertTrue(text, text.contains("SEX: M"));
		assertTrue(text, text.contains("EYE COLOR: BRO"));
		LEAImageResponse image = (LEAImageResponse) results.get(1);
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
		assertTrue(text, text.contains("CATEGORY: Tools"));
		assertTrue(text, text.contains("DISPOSITION: Stolen"));
		Property property = (Property) ((List<?>) response.getDomainObject()).get(0);
		assertEquals("SN12345", property.getSerialnumber());
		assertEquals("DEWALT", property.getMake());
		assertEquals("129.99", property.getValue().toString());
	}
}
