/*
 * Sends plain-text LEIN, NCIC and SOS replies through ParserFactory.parseUnformattedText and
 * checks what was read from each. The parse helper asserts for every case that exactly one message
 * returns and that its text is the input unchanged. Each test then checks only the result source
 * and the domain list of Name, Address, Property and Vehicle objects. The cases cover name
 * paragraphs, fixed-column and token name lists, criminal history, stolen records, driver and
 * plate records, charge lists and looser layouts. A reply that no handler matches still returns
 * its text, with an empty list.
 */
package com.garvilia.leaccess.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.tims.Address;
import com.garvilia.tims.Name;
import com.garvilia.tims.Property;
import com.garvilia.tims.Vehicle;

/**
 * Unformatted LEIN and SOS replies through ParserFactory.parseUnformattedText: the reply comes back as one
 * message with the source of its header and the tims objects the matching handler found.
 */
public class UnformattedTextParserTest {

	private LEAMessageResponse parse(String text) throws Exception {
		// A random query ID is passed because no test here checks it.
		List<LEAResponseI> results = ParserFactory.getInstance().parseUnformattedText(text, UUID.randomUUID(), 0, "tester");
		assertEquals(1, results.size());
		LEAMessageResponse response = (LEAMessageResponse) results.get(0);
		assertEquals(text, response.getMessageText());
		return response;
	}

	@SuppressWarnings("unchecked")
	private List<Object> domain(LEAMessageResponse response) {
		return (List<Object>) response.getDomainObject();
	}

	/**
	 * Builds expected dates from the slashed form at midnight in the default time zone. Replies
	 * give dates either as yyyyMMdd or slashed, and both must yield an equal Date.
	 */
	private static Date date(String mmddyyyy) throws Exception {
		return new SimpleDateFormat("MM/dd/yyyy").parse(mmddyyyy);
	}

	private static Address onlyAddress(Name person) {
		// Fails the test unless the person has exactly one address.
		assertEquals(1, person.getAddresses().size());
		return person.getAddresses().iterator().next();
	}

	@Test
	public void leinNameResponseGivesOnePersonPerNamParagraph() throws Exception {
		// Each NAM paragraph, separated by a blank line, gives one person. The RE: line echoing
		// the inquiry and the OPR line give none, so the count is two.
		LEAMessageResponse response = parse(
			"A MI3300100 A LEIN 10:15 01/15/2020\n"
			+ "RE: QW.MI3300100.NAM:SMITH,JOHN ALLEN.SEX:M.DOB:19800115.\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "NAM:SMITH,JOHN ALLEN  RAC:W  SEX:M  DOB:19800115\n"
			+ "HGT:511  WGT:180  EYE:BLU  HAI:BRO\n"
			+ "OLN:S123456789012  SID:1234567A\n"
			+ "ADD:123 MAIN ST LANSING MI 48906\n"
			+ "ENTERED LEIN: 01/15/2020 10:15\n"
			+ "\n"
			+ "NAM:SMITH,JANE  SEX:W F  DOB:03/02/1982\n"
			+ "ADD:45 OAK AVE  CTY:EAST LANSING  STA:MI  ZIP:48823\n");
		assertEquals("LEIN", response.getResultSource());
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());

		Name john = (Name) objects.get(0);
		assertEquals("SMITH", john.getLastname());
		assertEquals("JOHN", john.getFirstname());
		assertEquals("ALLEN", john.getMiddlename());
		assertEquals("W", john.getRace());
		assertEquals("M", john.getSex());
		assertEquals(date("01/15/1980"), john.getDob());
		// In this form a single height and weight are stored as maximums.
		assertEquals("511", john.getHeightMax());
		assertEquals("180", john.getWeightMax());
		assertEquals("BLU", john.getEyecolor());
		assertEquals("BRO", john.getHaircolor());
		assertEquals("S123456789012", john.getOln());
		// The licence state is set to MI even though the reply gives no state beside the OLN.
		assertEquals("MI", john.getOlnState());
		Address home = onlyAddress(john);
		// The house number is split off, and only the street name is kept.
		assertEquals("MAIN ST", home.getStreetName());
		assertEquals("LANSING", home.getCity());
		assertEquals("MI", home.getStateCode());
		assertEquals("48906", home.getPostalCode());

		// race and sex given together under SEX; the address split over ADD, CTY, STA and ZIP
		Name jane = (Name) objects.get(1);
		assertEquals("SMITH", jane.getLastname());
		assertEquals("JANE", jane.getFirstname());
		// The two letters under SEX split into race first, then sex.
		assertEquals("W", jane.getRace());
		assertEquals("F", jane.getSex());
		assertEquals(date("03/02/1982"), jane.getDob());
		Address janes = onlyAddress(jane);
		assertEquals("OAK AVE", janes.getStreetName());
		assertEquals("EAST LANSING", janes.getCity());
		assertEquals("48823", janes.getPostalCode());
	}

	@Test
	public void leinNameListReadsTheFixedColumns() throws Exception {
		// Pads each column to a fixed width: 29 for the name, 2 each for race and sex, 11 for the
		// date, 5 each for height, hair and eye, then the SID. The parser reads rows by these
		// widths.
		String row = "%-29s%-2s%-2s%-11s%-5s%-5s%-5s%s\n";
		LEAMessageResponse response = parse(
			"A MI3300100 A LEIN 10:20 01/15/2020\n"
			+ "RECORDS MAY NOT MATCH EXACTLY THE NAME INQUIRED UPON\n"
			+ String.format(row, "NAME ON FILE", "R", "S", "DOB", "HGT", "HAI", "EYE", "SID")
			+ String.format(row, "----------------------------", "-", "-", "----------", "----", "----", "----", "----------")
			+ String.format(row, "SMITH,JOHN ALLEN", "W", "M", "01/15/1980", "511", "BRO", "BLU", "1234567A")
			+ String.format(row, "SMITH,JON", "B", "M", "03/22/1979", "510", "BLK", "BRO", "7654321B"));
		// The header and dashed rows give no person; each data row gives one.
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());
		Name first = (Name) objects.get(0);
		assertEquals("SMITH", first.getLastname());
		assertEquals("JOHN", first.getFirstname());
		assertEquals("ALLEN", first.getMiddlename());
		assertEquals("W", first.getRace());
		assertEquals("M", first.getSex());
		assertEquals(date("01/15/1980"), first.getDob());
		// In the list form the height goes to the minimum, unlike in the NAM paragraphs.
		assertEquals("511", first.getHeightMin());
		assertEquals("BRO", first.getHaircolor());
		assertEquals("BLU", first.getEyecolor());
		Name second = (Name) objects.get(1);
		assertEquals("JON", second.getFirstname());
		assertEquals("B", second.getRace());
		assertEquals(date("03/22/1979"), second.getDob());
	}

	@Test
	public void criminalHistoryGivesThePersonAfterTheNotice() throws Exception {
		LEAMessageResponse response = parse(
			"A MI3300100 A LEIN 10:19 01/15/2020\n"
			+ "CRIMINAL HISTORY RECORD RESPONSES ARE DEPENDENT ON THE INFORMATION\n"
			+ "SUPPLIED IN THE INQUIRY\n"
			+ "\n"
			+ "NAM:DOE,RICHARD ROE  SID:1234567A  FBI:123456AB7\n"
			+ "RAC:W  SEX:M  DOB:19750704  HGT:600  WGT:200\n"
			+ "HAI:BRO  EYE:GRN  SOC:123456789  DLN:MI/D123456789012\n");
		// The notice lines before the blank line give no person; the following paragraph gives
		// one.
		List<Object> objects = domain(response);
		assertEquals(1, objects.size());
		Name person = (Name) objects.get(0);
		assertEquals("DOE", person.getLastname());
		assertEquals("RICHARD", person.getFirstname());
		assertEquals("ROE", person.getMiddlename());
		// A yyyyMMdd DOB must give the same Date as the slashed form.
		assertEquals(date("07/04/1975"), person.getDob());
		// In this form height goes to the maximum but weight to the minimum.
		assertEquals("600", person.getHeightMax());
		assertEquals("200", person.getWeightMin());
		assertEquals("GRN", person.getEyecolor());
		assertEquals("123456789", person.getSsn());
		// DLN carries state/number, which is split into licence state and number.
		assertEquals("D123456789012", person.getOln());
		assertEquals("MI", person.getOlnState());
	}

	@Test
	public void ncicStolenRecordsGiveAnArticleAndAVehicle() throws Exception {
		LEAMessageResponse response = parse(
			"A MI3300100 A NCIC 10:18 01/15/2020\n"
			+ "MKE/STOLEN ARTICLE\n"
			+ "ORI/MI3300100 TYP/ZTOOLS SER/DW12345 BRA/DEWALT MOD/DCD771\n"
			+ "OAN/A998877 DOT/20191224 OCA/19-004512 NIC/A123456789\n"
			+ "MKE/STOLEN VEHICLE\n"
			+ "ORI/MI3300100 LIC/ABC1234 LIS/MI LIY/2021 LIT/PC\n"
			+ "VIN/1G1ZD5ST0JF123456 VYR/2018 VMA/CHEV VMO/MAL VST/4D\n");
		// Each MKE paragraph gives one object, in reply order. The source is the word after the
		// ORI in the header.
		assertEquals("NCIC", response.getResultSource());
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());
		Property article = (Property) objects.get(0);
		assertEquals("DW12345", article.getSerialnumber());
		assertEquals("DEWALT", article.getMake());
		assertEquals("DCD771", article.getModel());
		Vehicle vehicle = (Vehicle) objects.get(1);
		assertEquals("ABC1234", vehicle.getPlatetag());
		assertEquals("1G1ZD5ST0JF123456", vehicle.getVin());
		assertEquals("2018", vehicle.getVehicleyear());
		assertEquals("CHEV", vehicle.getMake());
		assertEquals("MAL", vehicle.getModel());
		assertEquals("4D", vehicle.getBodystyle());
	}

	@Test
	public void sosDriverRecordGivesTheDriver() throws Exception {
		LEAMessageResponse response = parse(
			"A MI3300100 A SOS 10:16 01/15/2020\n"
			+ "MSG 0042 FROM SOS\n"
			+ "43;S123456789012\n"
			+ "OPR: 1234  JONES\n"
			+ "S123456789012\n"
			+ "JOHN ALLEN SMITH 01/15/1980 M 511 180 BRO\n"
			+ "123 MAIN ST  LANSING 48906\n");
		assertEquals("SOS", response.getResultSource());
		List<Object> objects = domain(response);
		assertEquals(1, objects.size());
		Name driver = (Name) objects.get(0);
		assertEquals("S123456789012", driver.getOln());
		assertEquals("MI", driver.getOlnState());
		assertEquals("JOHN", driver.getFirstname());
		assertEquals("ALLEN", driver.getMiddlename());
		assertEquals("SMITH", driver.getLastname());
		assertEquals(date("01/15/1980"), driver.getDob());
		assertEquals("M", driver.getSex());
		// Here height goes to the minimum and weight to the maximum.
		assertEquals("511", driver.getHeightMin());
		assertEquals("180", driver.getWeightMax());
		assertEquals("BRO", driver.getEyecolor());
	}

	@Test
	public void sosPlateRecordGivesTheVehicleAndItsOwner() throws Exception {
		// Title, owner and registration blocks are separated by blank lines. The vehicle comes
		// first, with its plate from the registration block and its model from the line under the
		// title line.
		LEAMessageResponse response = parse(
			"A MI3300100 A SOS 10:17 01/15/2020\n"
			+ "MSG 0043 FROM SOS\n"
			+ "11;ABC1234\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "TITLE INFORMATION:\n"
			+ "2015 TOYOTA       4T1BF1FK5FU123456        4D SEDAN     BLK\n"
			+ "01/10/2018 T12345678  CAMRY\n"
			+ "\n"
			+ "JOHN A SMITH\n"
			+ "123 MAIN ST\n"
			+ "LANSING 48906\n"
			+ "\n"
			+ "REGISTRATION INFORMATION:\n"
			+ "ABC1234  PAS\n"
			+ "03/01/2021  S123456789012\n");
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());
		Vehicle vehicle = (Vehicle) objects.get(0);
		assertEquals("ABC1234", vehicle.getPlatetag());
		assertEquals("2015", vehicle.getVehicleyear());
		assertEquals("TOYOTA", vehicle.getMake());
		assertEquals("4T1BF1FK5FU123456", vehicle.getVin());
		// The body style keeps its internal space, because columns on the title line are split by
		// runs of spaces.
		assertEquals("4D SEDAN", vehicle.getBodystyle());
		assertEquals("CAMRY", vehicle.getModel());
		Name owner = (Name) objects.get(1);
		assertEquals("JOHN", owner.getFirstname());
		assertEquals("A", owner.getMiddlename());
		assertEquals("SMITH", owner.getLastname());
		// The owner's licence number comes from the second registration line, not from the owner
		// block.
		assertEquals("S123456789012", owner.getOln());
		Address address = onlyAddress(owner);
		assertEquals("MAIN ST", address.getStreetName());
		assertEquals("LANSING", address.getCity());
		assertEquals("48906", address.getPostalCode());
	}

	@Test
	public void headerSourceComesAfterTheOriAndTheMiPrefix() throws Exception {
		// a prosecutor's ORI ends in A
		assertEquals("LEIN", parse("A MI330013A A LEIN 10:24 01/15/2020\n"
			+ "LEIN HOST WILL BE UNAVAILABLE 0200-0400 FOR MAINTENANCE\n").getResultSource());
		// A reply that opens with the ORI takes the next word as its source.
		assertEquals("AP1", parse("MI3300100 AP1 has no sessions available at this time\n").getResultSource());
	}

	@Test
	public void nameListWithoutTheDashedLineReadsTheTokens() throws Exception {
		LEAMessageResponse response = parse(
			"A MI3300100 A LEIN 10:20 01/15/2020\n"
			+ "\n"
			+ "RECORDS MAY NOT MATCH EXACTLY THE NAME INQUIRED UPON\n"
			+ "NAME ON FILE                 R S DOB        HGT  HAI  EYE  SID\n"
			// no SID: the row is passed over, as one without a middle name is
			+ "SMITH,JON ALAN               B M 03/22/1979 510  BLK  BRO\n"
			+ "SMITH,JOHN ALLEN             W M 01/15/1980 511  BRO  BLU  1234567A\n");
		List<Object> objects = domain(response);
		// With no dashed line, rows are split into tokens instead of columns.
		assertEquals(1, objects.size());
		Name person = (Name) objects.get(0);
		assertEquals("SMITH", person.getLastname());
		assertEquals("JOHN", person.getFirstname());
		assertEquals("ALLEN", person.getMiddlename());
		assertEquals(date("01/15/1980"), person.getDob());
		assertEquals("BLU", person.getEyecolor());
	}

	@Test
	public void chargeListGivesEachPersonWithTheAddressBelowIt() throws Exception {
		// Each table row gives a person, and the line under it is that person's address. The line
		// ends with an ORI that must not become part of the address.
		LEAMessageResponse response = parse(
			"A MI3300100 A LEIN 10:22 01/15/2020\n"
			+ "NAME            SEX DOB         TYPE   CHRG           ORI        SYSIDNO\n"
			+ "--------------- --- ----------  ----   -------------  ---------  -------\n"
			+ "SMITH,JOHN      M   01/15/1980  WARR   RETAIL FRAUD   MI3300100  1234567\n"
			+ "123 MAIN ST LANSING MI 48906 MI3300100\n"
			+ "DOE,JANE        F   03/02/1982  WARR   FTA            MI3300200  7654321\n"
			+ "45 OAK AVE EAST LANSING MI 48823 MI3300200\n");
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());
		Name john = (Name) objects.get(0);
		assertEquals("JOHN", john.getFirstname());
		assertEquals("M", john.getSex());
		assertEquals(date("01/15/1980"), john.getDob());
		assertEquals("LANSING", onlyAddress(john).getCity());
		Name jane = (Name) objects.get(1);
		assertEquals("DOE", jane.getLastname());
		// A two-word city must stay whole even though the row gives no separate city field.
		assertEquals("EAST LANSING", onlyAddress(jane).getCity());
	}

	@Test
	public void inqCompleteGivesItsPersons() throws Exception {
		// One person per line after the count line, last name first. Name, street and city are
		// separated by two spaces.
		LEAMessageResponse response = parse(
			"A MI3300100 A SOS 10:23 01/15/2020\n"
			+ "MSG 0045 FROM SOS\n"
			+ "INQ COMPLETE  2 RECORDS\n"
			+ "SMITH JOHN A  123 MAIN ST  LANSING\n"
			+ "SMITH JANE  45 OAK AVE  EAST LANSING\n");
		List<Object> objects = domain(response);
		assertEquals(2, objects.size());
		Name john = (Name) objects.get(0);
		assertEquals("SMITH", john.getLastname());
		assertEquals("JOHN", john.getFirstname());
		assertEquals("A", john.getMiddlename());
		assertEquals("MAIN ST", onlyAddress(john).getStreetName());
		assertEquals("JANE", ((Name) objects.get(1)).getFirstname());
	}

	@Test
	public void personRepliesInLooserForms() throws Exception {
		// a space after the comma of LAST, FIRST MIDDLE
		Name doe = (Name) domain(parse(
			"A MI3300100 A LEIN 10:19 01/15/2020\n"
			+ "CRIMINAL HISTORY RECORD RESPONSES ARE DEPENDENT ON THE INFORMATION\n"
			+ "\n"
			+ "NAM:DOE, RICHARD ROE  SID:1234567A\n")).get(0);
		assertEquals("DOE", doe.getLastname());
		assertEquals("RICHARD", doe.getFirstname());
		assertEquals("ROE", doe.getMiddlename());

		// addresses without a house number: city, state and zip; the street alone
		List<Object> objects = domain(parse(
			"A MI3300100 A LEIN 10:15 01/15/2020\n"
			+ "RE: QW.MI3300100.NAM:SMITH,JOHN.SEX:M.\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "NAM:SMITH,JOHN  RAC:W  SEX:M  DOB:19800115\n"
			+ "ADD:HOMELESS LANSING MI 48933\n"
			+ "\n"
			+ "NAM:SMITH,JOHNNY  RAC:W  SEX:M  DOB:19850210\n"
			+ "ADD:TRANSIENT\n"));
		assertEquals(2, objects.size());
		Address homeless = onlyAddress((Name) objects.get(0));
		assertEquals("HOMELESS", homeless.getStreetName());
		assertEquals("LANSING", homeless.getCity());
		assertEquals("48933", homeless.getPostalCode());
		// An address with no house number and no city keeps the whole text as the street name.
		assertEquals("TRANSIENT", onlyAddress((Name) objects.get(1)).getStreetName());

		// a concealed weapon record whose name has no comma
		Name holder = (Name) domain(parse(
			"A MI3300100 A LEIN 10:25 01/15/2020\n"
			+ "CPL RECORD. EXCEPT FOR PURPOSES OF ACT 381 THIS INFORMATION IS CONFIDENTIAL\n"
			+ "\n"
			+ "NAM:JOHN ALLEN SMITH  DOB:01/15/1980  SEX:M\n"
			+ "OLN:S123456789012\n")).get(0);
		// The name without a comma is not checked here, only the licence number and the date.
		assertEquals("S123456789012", holder.getOln());
		assertEquals(date("01/15/1980"), holder.getDob());

		// a name change of a person without a licence number
		Name changed = (Name) domain(parse(
			"A MI3300100 A SOS 10:26 01/15/2020\n"
			+ "MSG 0046 FROM SOS\n"
			+ "\n"
			+ "PREV NAME: JANE ANN DOE\n"
			+ "CURRENT RECORD: JANE ANN SMITH  DOB: 03/02/1982\n")).get(0);
		// The current record gives the person; the previous name does not.
		assertEquals("SMITH", changed.getLastname());
		assertEquals(date("03/02/1982"), changed.getDob());
	}

	@Test
	public void sosDriverRepliesSetTheLicenceState() throws Exception {
		// 66: a one-word city, the address given once
		Name driver = (Name) domain(parse(
			"A MI3300100 A SOS 10:28 01/15/2020\n"
			+ "MSG 0048 FROM SOS\n"
			+ "66;S123456789012\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "S123456789012   JOHN ALLEN SMITH 01/15/1980 M\n"
			+ "JOHN ALLEN SMITH   123 MAIN ST\n"
			+ "LANSING MI 48906\n"
			+ "HGT:511  WGT:180 LBS  COLOR:BLU BRO\n")).get(0);
		assertEquals("S123456789012", driver.getOln());
		// The licence state is set to MI for this reply form as well.
		assertEquals("MI", driver.getOlnState());
		assertEquals(date("01/15/1980"), driver.getDob());
		Address address = onlyAddress(driver);
		assertEquals("MAIN ST", address.getStreetName());
		assertEquals("LANSING", address.getCity());
		// A state code written between city and zip is kept in the address.
		assertEquals("MI", address.getStateCode());
		assertEquals("48906", address.getPostalCode());

		// violations report
		Name violator = (Name) domain(parse(
			"A MI3300100 A SOS 10:29 01/15/2020\n"
			+ "MSG 0049 FROM SOS\n"
			+ "44;S123456789012\n"
			+ "OPR: 1234  JONES\n"
			+ "S123456789012 ACTIVE\n"
			+ "JOHN ALLEN SMITH 01/15/1980 M 511 180 BRO\n"
			+ "123 MAIN ST  ISSUED 01/15/2020\n"
			+ "LANSING MI 48906\n")).get(0);
		// The status word after the licence number must not stay in the OLN.
		assertEquals("S123456789012", violator.getOln());
		assertEquals("MI", violator.getOlnState());
		// The issue text after the street must not push the city out of place.
		assertEquals("LANSING", onlyAddress(violator).getCity());
	}

	@Test
	public void sosVehicleRepliesInShorterForms() throws Exception {
		// title line separated by tabs
		Vehicle tabbed = (Vehicle) domain(parse(
			"A MI3300100 A SOS 10:17 01/15/2020\n"
			+ "MSG 0043 FROM SOS\n"
			+ "11;ABC1234\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "TITLE INFORMATION:\n"
			+ "2015\tTOYOTA\t4T1BF1FK5FU123456\t\t4D SEDAN\tBLK\n"
			+ "01/10/2018 T12345678  CAMRY\n")).get(0);
		assertEquals("2015", tabbed.getVehicleyear());
		assertEquals("TOYOTA", tabbed.getMake());
		assertEquals("4T1BF1FK5FU123456", tabbed.getVin());
		// Empty fields between tabs are skipped, so the body style still comes after the VIN.
		assertEquals("4D SEDAN", tabbed.getBodystyle());
		assertEquals("CAMRY", tabbed.getModel());

		// no registration information, three lines after OPR
		assertTrue(domain(parse(
			"A MI3300100 A SOS 10:17 01/15/2020\n"
			+ "MSG 0043 FROM SOS\n"
			+ "11;ABC1234\n"
			+ "OPR: 1234  JONES\n"
			+ "03/01/2021  PAS\n"
			+ "JOHN A SMITH\n"
			+ "123 MAIN ST  LANSING 48906\n")).isEmpty());

		// no registration information, four lines after OPR, a post office box
		List<Object> objects = domain(parse(
			"A MI3300100 A SOS 10:17 01/15/2020\n"
			+ "MSG 0043 FROM SOS\n"
			+ "11;ABC1234\n"
			+ "OPR: 1234  JONES\n"
			+ "03/01/2021  PAS\n"
			+ "JOHN A SMITH                         S123456789012\n"
			+ "PO BOX 12  LANSING 48906\n"
			+ "2015 TOYOTA                          4T1BF1FK5FU123456\n"));
		// In the four-line layout the owner comes before the vehicle, the opposite of the blocked
		// layout. The three-line layout above gives no objects at all.
		assertEquals(2, objects.size());
		Name owner = (Name) objects.get(0);
		assertEquals("S123456789012", owner.getOln());
		// The post office box does not displace the city.
		assertEquals("LANSING", onlyAddress(owner).getCity());
		Vehicle vehicle = (Vehicle) objects.get(1);
		assertEquals("ABC1234", vehicle.getPlatetag());
		assertEquals("4T1BF1FK5FU123456", vehicle.getVin());
		assertEquals("TOYOTA", vehicle.getMake());

		// 21: a vehicle line without a VIN after the model
		objects = domain(parse(
			"A MI3300100 A SOS 10:27 01/15/2020\n"
			+ "MSG 0047 FROM SOS\n"
			+ "21;ABC1234\n"
			+ "OPR: 1234  JONES\n"
			+ "\n"
			+ "03/01/2021  FORD-FORD MOTOR CO\n"
			+ "JOHN A SMITH  S123456789012\n"
			+ "123 MAIN ST  LANSING 48906\n"
			+ "2019 FUSION\n"));
		// The vehicle comes first here. Its year and model come from the last line, and its plate
		// from the 21; line.
		assertEquals(2, objects.size());
		Vehicle fusion = (Vehicle) objects.get(0);
		assertEquals("ABC1234", fusion.getPlatetag());
		assertEquals("2019", fusion.getVehicleyear());
		assertEquals("FUSION", fusion.getModel());
		assertEquals("SMITH", ((Name) objects.get(1)).getLastname());
	}

	@Test
	public void unrecognisedReplyComesBackAsPlainText() throws Exception {
		LEAMessageResponse response = parse(
			"Window LEIN 10:21 01/15/2020\n"
			+ "LEIN HOST WILL BE UNAVAILABLE 0200-0400 FOR MAINTENANCE\n");
		assertEquals("LEIN", response.getResultSource());
		assertTrue(domain(response).isEmpty());
	}
}
