/*
 * Builds inquiry objects by hand and compares each query string they produce with a whole literal,
 * so field order, delimiters, upper-casing and left-out fields are all fixed exactly. The
 * withOperator and ohio helpers set the delimiter and the operator identity, the plate, VIN, name
 * and date helpers build the searched subject, and each test then calls getQueryString,
 * getQHITQueryString or getDescription. The two constants are the operator tail expected after the
 * search fields, in the numbered-key form and in the three-letter-key form. Inquiries that cannot
 * be formed are expected to return null rather than a partial string.
 */
package com.garvilia.leaccess.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.garvilia.tims.Name;
import com.garvilia.tims.Vehicle;

/**
 * The query strings the inquiries send to LEIN/NCIC (and LEADS for the OH forms), asserted whole.
 */
public class InquiryQueryStringTest {

	/**
	 * Expected tail of every numbered-key query built through withOperator: the lower-case values
	 * set there come back upper-cased, requestor and agency are joined by a slash, and each pair
	 * ends with the tilde delimiter.
	 */
	private static final String OPERATOR_INFO = "55=JONES~56=SMITH/MSP~@ORI=MI3300100~";
	/**
	 * The same operator tail as the numbered form, with the three-letter keys that the
	 * NCIC-prefixed inquiries use.
	 */
	private static final String NCIC_OPERATOR_INFO = "OPR=JONES~FOR=SMITH/MSP~@ORI=MI3300100~";

	/**
	 * Sets every identity field in lower case, so the expected constants also check upper-casing.
	 * The method is generic so each inquiry comes back as its own type for further setters.
	 */
	private static <T extends LEAccessI> T withOperator(T inquiry) {
		inquiry.setDelimiter("~");
		inquiry.setOperator("jones");
		inquiry.setRequestor("smith");
		inquiry.setAgency("msp");
		inquiry.setORI("mi3300100");
		return inquiry;
	}

	/**
	 * Sets no operator fields, so callers wrap the result in withOperator, except the placeholder
	 * test. A null plateDate means no plate year is set.
	 */
	private static VehicleInquiry plateInquiry(String state, String plate, String plateDate) {
		Vehicle vehicle = new Vehicle();
		vehicle.setStatecode(state);
		vehicle.setPlatetag(plate);
		VehicleInquiry inquiry = new VehicleInquiry(vehicle, null);
		inquiry.setSearchType(inquiry.SEARCH_BY_PLATE);
		inquiry.setPlatedate(plateDate);
		return inquiry;
	}

	/**
	 * Always uses the same VIN and applies withOperator itself. The state and year arguments
	 * decide whether state and year/make/model fields follow the VIN.
	 */
	private static VehicleInquiry vinInquiry(String state, String year, String make, String model) {
		Vehicle vehicle = new Vehicle();
		vehicle.setVin("1G1ZT51806F100001");
		vehicle.setStatecode(state);
		vehicle.setVehicleyear(year);
		vehicle.setMake(make);
		vehicle.setModel(model);
		VehicleInquiry inquiry = withOperator(new VehicleInquiry(vehicle, null));
		inquiry.setSearchType(inquiry.SEARCH_BY_VIN);
		return inquiry;
	}

	private static Date date(int year, int month, int day) {
		// GregorianCalendar counts months from zero, so the one-based month argument is reduced by
		// one: month 1 becomes calendar month 0, January.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/**
	 * A person with a middle initial and birth date but no race, sex, licence number or state, so
	 * each test adds only the fields it checks.
	 */
	private static Name doeJohn() {
		Name name = new Name();
		name.setLastname("DOE");
		name.setFirstname("JOHN");
		name.setMiddlename("Q");
		name.setDob(date(1980, 1, 2));
		return name;
	}

	@Test
	public void vehiclePlateGoesIn13ForMichiganWithoutDateElseIn31WithDateAndState() {
		// A Michigan plate with no year goes alone in field 13. Once a year is set, or the state
		// is not Michigan, the state goes in field 10 and field 31 carries year/state/plate, with
		// an empty slot for a missing year. A null state also drops field 10, giving 31=//ABC123.
		assertEquals("Q.~47=11~13=ABC123~" + OPERATOR_INFO,
			withOperator(plateInquiry("MI", "ABC123", null)).getQueryString());
		assertEquals("Q.~47=11~10=MI~31=2024/MI/ABC123~" + OPERATOR_INFO,
			withOperator(plateInquiry("MI", "ABC123", "2024")).getQueryString());
		assertEquals("Q.~47=11~10=OH~31=/OH/ABC123~" + OPERATOR_INFO,
			withOperator(plateInquiry("OH", "ABC123", null)).getQueryString());
		assertEquals("Q.~47=11~31=//ABC123~" + OPERATOR_INFO,
			withOperator(plateInquiry(null, "ABC123", null)).getQueryString());
	}

	@Test
	public void vehicleVinSearchSendsVinAndYearMakeModelWhenYearIsSet() {
		// With a year set, the state and year/make/model follow the VIN. With a null year, make
		// and model are not sent even though they are set, and the empty state adds no field 10.
		assertEquals("Q.~47=53~32=1G1ZT51806F100001~10=MI~33=2006/CHEV/MALIBU~" + OPERATOR_INFO,
			vinInquiry("MI", "2006", "CHEV", "MALIBU").getQueryString());
		assertEquals("Q.~47=53~32=1G1ZT51806F100001~" + OPERATOR_INFO,
			vinInquiry("", null, "CHEV", "MALIBU").getQueryString());
	}

	@Test
	public void vehicleOperatorInfoFallsBackToPlaceholdersWithoutNames() {
		VehicleInquiry inquiry = plateInquiry("MI", "ABC123", null);
		// Only the delimiter is set, so operator, requestor and agency fall back to placeholder
		// tokens, and no ORI pair is written at all.
		inquiry.setDelimiter("~");
		assertEquals("Q.~47=11~13=ABC123~55=@ONAME~56=@RNAME_ANAME~", inquiry.getQueryString());
	}

	@Test
	public void queryIdAndResponseFormatAreAppendedWhenFlagged() {
		VehicleInquiry inquiry = withOperator(plateInquiry("MI", "ABC123", null));
		// The ID pair and the response-format pair appear only because both flags are true. They
		// follow the operator tail in that order, each ended by the delimiter.
		inquiry.setQueryID("Q42");
		inquiry.setAddQueryIdToQueryString(true);
		inquiry.setAddTPResponseFormatToQueryString(true);
		assertEquals("Q.~47=11~13=ABC123~" + OPERATOR_INFO + "@QUERYID=Q42~@TPRESPFORMAT=2~",
			inquiry.getQueryString());
	}

	@Test
	public void articleSendsNcicFieldsWithZTypeForSafetyOrInfrastructure() {
		ArticleInquiry plain = withOperator(new ArticleInquiry());
		plain.setType("TTELEVI");
		plain.setSerialnumber("SN12345");
		assertEquals("NCIC.QA.~TYP=TTELEVI~SER=SN12345~" + NCIC_OPERATOR_INFO, plain.getQueryString());

		ArticleInquiry safety = withOperator(new ArticleInquiry());
		safety.setType("TTELEVI");
		safety.setSerialnumber("SN12345");
		// The flag swaps the leading T of the type for Z. Clearing it again restores T, so the
		// stored type is not rewritten; the swap happens on each call.
		safety.setSafetyOrInfrastructure(true);
		assertEquals("NCIC.QA.~TYP=ZTELEVI~SER=SN12345~" + NCIC_OPERATOR_INFO, safety.getQueryString());
		safety.setSafetyOrInfrastructure(false);
		assertEquals("NCIC.QA.~TYP=TTELEVI~SER=SN12345~" + NCIC_OPERATOR_INFO, safety.getQueryString());
	}

	@Test
	public void ohioArticleGoesByNicElseByTypeAndSerial() {
		ArticleInquiryOH byNic = ohioArticle();
		byNic.setNic("A123456789");
		// With a NIC set, type and serial are not sent, but both indicator pairs still follow.
		assertEquals("OP1~QA~OH0123400~NIC/A123456789~IND/N~RSH/N", byNic.getQueryString());

		ArticleInquiryOH bySerial = ohioArticle();
		assertEquals("OP1~QA~OH0123400~TYP/TTELEVI~SER/SN12345~IND/N~RSH/N", bySerial.getQueryString());
		bySerial.setQueryID("Q42");
		bySerial.setAddQueryIdToQueryString(true);
		// In this slash form the query ID pair is appended after the last field, with a delimiter
		// on both sides.
		assertEquals("OP1~QA~OH0123400~TYP/TTELEVI~SER/SN12345~IND/N~RSH/N~@QUERYID=Q42~", bySerial.getQueryString());
	}

	@Test
	public void ohioFieldsLeftUnsetAreNotSentAsNull() {
		ArticleInquiryOH article = ohioArticle();
		// Nulling both indicators drops their pairs entirely instead of sending a null value.
		article.setImageindicator(null);
		article.setRelatedsearchhit(null);
		assertEquals("OP1~QA~OH0123400~TYP/TTELEVI~SER/SN12345", article.getQueryString());

		Name licensed = new Name();
		licensed.setOln("D1234");
		licensed.setOlnState("OH");
		PersonInquiryOH byOln = ohio(new PersonInquiryOH(licensed));
		// A licence search with no SSN gives a licence query and an image query joined by
		// underscores, with no SSN query between them. The empty SSN and the unset requestor still
		// appear in the image query as empty pairs.
		assertEquals("OP1~DL~OH0123400~D1234_OP1~BMVIMG~OH0123400~REA/VERIFY IDENTITY~OLN/D1234~SSN/~REQ/",
			byOln.getQueryString());

		GunInquiryOH gun = ohio(new GunInquiryOH());
		gun.setSerialnumber("K123456");
		gun.setMake("SW");
		// Unset caliber and related-search fields still go out as empty pairs rather than as null.
		assertEquals("OP1~QG~OH0123400~SER/K123456~MAK/SW~CAL/~RSH/", gun.getQueryString());

		Vehicle vehicle = new Vehicle();
		vehicle.setStatecode("PA");
		vehicle.setPlatetag("ABC1234");
		VehicleInquiryOH outOfState = ohio(new VehicleInquiryOH());
		outOfState.setVehicle(vehicle);
		outOfState.setSearchType(outOfState.SEARCH_BY_PLATE);
		outOfState.setPlatedate("2025");
		// A plate from another state uses a different transaction, with the state after the ORI
		// and a CRLF before the keyed fields. The unset plate type leaves LIT empty.
		assertEquals("OP1~RQG~OH0123400~PA~TXT\r\nLIC/ABC1234~LIY/2025~LIT/", outOfState.getQueryString());
	}

	@Test
	public void queriesThatCannotBeBuiltAreNullNotPartial() {
		// No search type is set, so the person query cannot be formed and getQueryString returns
		// null.
		PersonInquiry noSearchType = withOperator(new PersonInquiry(doeJohn()));
		assertNull(noSearchType.getQueryString());

		VehicleInquiry vehicleNoSearchType = withOperator(plateInquiry("MI", "ABC123", null));
		vehicleNoSearchType.setSearchType(null);
		assertNull(vehicleNoSearchType.getQueryString());

		Name noState = new Name();
		noState.setOln("D1234");
		noState.setOlnState(null);
		// A licence number without a licence state gives null.
		assertNull(ohio(new PersonInquiryOH(noState)).getQueryString());

		BoatInquiryOH boat = new BoatInquiryOH();
		boat.setDelimiter("~");
		boat.setRegistrationnumber("OH1234AB");
		// Only the delimiter and a registration are set here, and the result is null rather than a
		// partial query.
		assertNull(boat.getQueryString());

		VehicleInquiryOH plate = ohio(new VehicleInquiryOH());
		// A vehicle with no plate and no search type gives null.
		plate.setVehicle(new Vehicle());
		assertNull(plate.getQueryString());
	}

	/**
	 * Ohio identity: operator and ORI only, already in upper case, with no requestor or agency.
	 */
	private static <T extends LEAccessI> T ohio(T inquiry) {
		inquiry.setDelimiter("~");
		inquiry.setOperator("OP1");
		inquiry.setORI("OH0123400");
		return inquiry;
	}

	/**
	 * An article with type and serial set and both indicators at N, which tests may null or
	 * override.
	 */
	private static ArticleInquiryOH ohioArticle() {
		ArticleInquiryOH inquiry = new ArticleInquiryOH();
		inquiry.setDelimiter("~");
		inquiry.setOperator("OP1");
		inquiry.setORI("OH0123400");
		inquiry.setType("TTELEVI");
		inquiry.setSerialnumber("SN12345");
		inquiry.setImageindicator("N");
		inquiry.setRelatedsearchhit("N");
		return inquiry;
	}

	@Test
	public void personGoesByNameRaceSexAndDobElseByOln() {
		Name name = doeJohn();
		name.setRace("W");
		name.setSex("M");
		name.setOlnState("MI");
		PersonInquiry byName = withOperator(new PersonInquiry(name));
		byName.setSearchType(byName.SEARCH_PERSON);
		// Name search: last/first/middle with a trailing slash, race and sex joined by a space in
		// field 2, birth date as yyyyMMdd in field 7, then the licence state in field 10.
		assertEquals("Q.~1=DOE/JOHN/Q/~2=W M~7=19800102~10=MI~" + OPERATOR_INFO, byName.getQueryString());

		// Setting a licence number on the same person switches to the licence form. Name, race and
		// sex are dropped, while birth date and state stay before field 11.
		name.setOln("D123456789012");
		PersonInquiry byOln = withOperator(new PersonInquiry(name));
		byOln.setSearchType(byOln.SEARCH_PERSON);
		assertEquals("Q.~7=19800102~10=MI~11=D123456789012~" + OPERATOR_INFO, byOln.getQueryString());
	}

	@Test
	public void personHitQueryLeavesOutAnUnsetSexLikeTheMainQuery() {
		Name name = doeJohn();
		name.setRace("W");
		PersonInquiry inquiry = withOperator(new PersonInquiry(name));
		// Sex is unset, so field 2 carries the race alone with no trailing space. The hit query
		// has its own prefix and needs no search type.
		assertEquals("QHIT ~1=DOE/JOHN/Q/~2=W~7=19800102~" + OPERATOR_INFO, inquiry.getQHITQueryString());
	}

	@Test
	public void descriptionsLeaveOutWhatIsUnset() {
		Name lastOnly = new Name();
		lastOnly.setLastname("DOE");
		// Missing first and middle names leave empty slots with their separators in place. The two
		// person classes use different formats.
		assertEquals("Person Query: DOE,  ", new PersonInquiryOH(lastOnly).getDescription());
		assertEquals("DOE, , ", new PersonInquiry(lastOnly).getDescription());

		VehicleInquiry loJack = new VehicleInquiry();
		loJack.setLoJack("1234567");
		// A vehicle with only a LoJack code describes as the bare prefix.
		assertEquals("Vehicle Query: ", loJack.getDescription());
	}

	@Test
	public void boatSendsNcicBoatQueryWithoutStateOfSearch() {
		BoatInquiry inquiry = withOperator(new BoatInquiry());
		inquiry.setRegistrationnumber("MC1234AB");
		inquiry.setBoathullnumber("ABC12345D404");
		// No state field is sent, only registration and hull number.
		assertEquals("NCIC.QB.~REG=MC1234AB~BHN=ABC12345D404~" + NCIC_OPERATOR_INFO, inquiry.getQueryString());
	}

	@Test
	public void gunSendsNcicGunQueryBySerialMakeCaliberTypeAndModel() {
		GunInquiry inquiry = withOperator(new GunInquiry());
		inquiry.setSerialnumber("K123456");
		inquiry.setMake("SW");
		inquiry.setCaliber("38");
		inquiry.setType("RV");
		inquiry.setModel("10");
		assertEquals("NCIC.QG.~SER=K123456~MAK=SW~CAL=38~TYP=RV~MOD=10~" + NCIC_OPERATOR_INFO,
			inquiry.getQueryString());
	}

	@Test
	public void ohioLeadsFormsStartWithOperatorTransactionAndOri() {
		Vehicle vehicle = new Vehicle();
		vehicle.setStatecode("OH");
		vehicle.setPlatetag("ABC1234");
		VehicleInquiryOH plate = new VehicleInquiryOH();
		plate.setVehicle(vehicle);
		plate.setSearchType(plate.SEARCH_BY_PLATE);
		plate.setPlatetype("PC");
		plate.setDelimiter("~");
		plate.setOperator("OP1");
		plate.setORI("OH0123400");
		// In-state plate: operator, transaction and ORI, then plate and plate type as bare values
		// in that order, with no keys.
		assertEquals("OP1~RP~OH0123400~ABC1234~PC", plate.getQueryString());
		plate.setQueryID("Q42");
		plate.setAddQueryIdToQueryString(true);
		assertEquals("OP1~RP~OH0123400~ABC1234~PC~@QUERYID=Q42~", plate.getQueryString());

		PersonInquiryOH person = new PersonInquiryOH(doeJohn());
		person.setDelimiter("~");
		person.setOperator("OP1");
		person.setORI("OH0123400");
		// Name search written as LAST,FIRST MIDDLE:yyyyMMdd.
		assertEquals("OP1~DN~OH0123400~DOE,JOHN Q:19800102", person.getQueryString());

		Name licensed = new Name();
		licensed.setOln("D1234");
		licensed.setOlnState("OH");
		licensed.setSsn("123456789");
		PersonInquiryOH byOln = new PersonInquiryOH(licensed);
		byOln.setDelimiter("~");
		byOln.setOperator("OP1");
		byOln.setRequestor("SMITH");
		byOln.setORI("OH0123400");
		// With an SSN set, an SSN query is placed between the licence query and the image query,
		// and the image query repeats the SSN and the requestor.
		assertEquals("OP1~DL~OH0123400~D1234_OP1~DS~OH0123400~123456789_OP1~BMVIMG~OH0123400~REA/VERIFY IDENTITY"
			+ "~OLN/D1234~SSN/123456789~REQ/SMITH", byOln.getQueryString());

		BoatInquiryOH boat = new BoatInquiryOH();
		boat.setState("OH");
		boat.setRegistrationnumber("OH1234AB");
		boat.setDelimiter("~");
		boat.setOperator("OP1");
		boat.setOri("OH0123400");
		// The boat query is produced once state, registration, operator and ORI are all set.
		assertEquals("OP1~QB~OH0123400~REG/OH1234AB", boat.getQueryString());

		GunInquiryOH gun = new GunInquiryOH();
		gun.setSerialnumber("K123456");
		gun.setMake("SW");
		gun.setCaliber("38");
		gun.setRelatedsearchhit("N");
		gun.setDelimiter("~");
		gun.setOperator("OP1");
		gun.setORI("OH0123400");
		// Every field is set here, so no pair is empty.
		assertEquals("OP1~QG~OH0123400~SER/K123456~MAK/SW~CAL/38~RSH/N", gun.getQueryString());
	}
}
