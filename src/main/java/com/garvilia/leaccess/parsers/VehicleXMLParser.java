/*
 * Turns one vehicle inquiry response element into a text report with CRLF line endings. While
 * doing so it fills Vehicle, Name and Contactmethods objects and collects them in the inherited
 * domList. parseXml is the entry point: it gives each domain field a fresh object and resets
 * domList, then appends the vehicle, incident summary, person statistics (which include phone
 * contacts) and driver license sections in that order. The section methods write into the shared
 * fields, so they depend on parseXml having created those objects first. Every tag lookup uses the
 * any-namespace wildcard, so matching goes by local name only and searches all descendants.
 */
package com.garvilia.leaccess.parsers;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.tims.Contactmethods;
import com.garvilia.tims.Incident;
import com.garvilia.tims.Name;
import com.garvilia.tims.Vehicle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VehicleXMLParser extends BaseXMLParser implements XmlParserI {
	private static Logger log = Logger.getLogger(VehicleXMLParser.class);
	/**
	 * Per-call domain objects, replaced at the start of every parseXml; the section methods fill
	 * them and add them to domList.
	 */
	private Vehicle theVehicle;		//Domain object
	private Name theName;	//Domain object
	private Contactmethods theContactInfo;
	
	
	public VehicleXMLParser(){		
	}
	/**
	 * Fills theVehicle from the element's descendant tags and adds it to domList, then reads its
	 * fields back to build the vehicle section; each color line is left out when its value is null
	 * or empty.
	 */
	private String parseVehicleInfo(Element elem){
		StringBuilder sb = new StringBuilder();
		theVehicle.setBodystyle(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleStyleCode")));
		theVehicle.setMake(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleMakeCode")));
		theVehicle.setModel(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleModelCodeText")));
		theVehicle.setColor1(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleColorPrimaryText")));
		theVehicle.setColor2(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleColorSecondaryText")));
		theVehicle.setPlatetag(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleLicensePlateID")));
		theVehicle.setNotes(getNodeValue(elem.getElementsByTagNameNS("*", "PropertyDescriptionText")));
		NodeList nl = elem.getElementsByTagNameNS("*", "VehicleRegistration");
		Element eReg;
		String vRegEffDate = "";
		String vRegExpDate = "";
		// Only the first VehicleRegistration is read; without one, statecode stays unset and both
		// date lines print empty.
		if(nl!=null && nl.getLength()>0){
			eReg = (Element) nl.item(0);
			theVehicle.setStatecode(getNodeValue(eReg.getElementsByTagNameNS("*", "RegistrationJurisdictionName")));
			vRegEffDate = getNodeValue(eReg.getElementsByTagNameNS("*", "RegistrationEffectiveDate"));
			vRegExpDate = getNodeValue(eReg.getElementsByTagNameNS("*", "RegistrationExpirationDate"));
		}
		theVehicle.setVehicleyear(getNodeValue(elem.getElementsByTagNameNS("*", "VehicleModelYearDate")));
		
		///Get VIN

		Element eVIN;
		// The VIN is the ID nested in the first VehicleID element; nl is reused because the
		// registration list is no longer needed.
		nl = elem.getElementsByTagNameNS("*", "VehicleID");
		if(nl!=null && nl.getLength()>0){
			eVIN= (Element) nl.item(0);
			theVehicle.setVin(getNodeValue(eVIN.getElementsByTagNameNS("*", "ID")));
		}
		domList.add(theVehicle);
		
		
		sb.append("Vehicle Information: ");
		sb.append(getNodeValue(elem.getElementsByTagNameNS("*", "Description")));
		sb.append("\r\n");
		sb.append("Year: ");		sb.append(theVehicle.getVehicleyear());	sb.append("\r\n");
		sb.append("Make: ");	    sb.append(theVehicle.getMake());	sb.append("\r\n");
		sb.append("VIN: ");			sb.append(theVehicle.getVin());	sb.append("\r\n");
		sb.append("Style: ");		sb.append(theVehicle.getBodystyle());	sb.append("\r\n");
		sb.append("Model: ");    sb.append(theVehicle.getModel());	sb.append("\r\n");
		if(theVehicle.getColor1()!=null && !theVehicle.getColor1().isEmpty()){
			sb.append("Color:");
			sb.append(theVehicle.getColor1());
			sb.append("\r\n");
		}
		if(theVehicle.getColor2()!=null && !theVehicle.getColor2().isEmpty()){
			sb.append("Color 2:");
			sb.append(theVehicle.getColor2());
			sb.append("\r\n");
		}
		sb.append("Plate: ");		sb.append(theVehicle.getPlatetag() + " " +  theVehicle.getStatecode());sb.append("\r\n");
		sb.append("Effective: ");		sb.append(vRegEffDate);sb.append("\r\n");
		sb.append("Expiration: ");		sb.append(vRegExpDate);sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Fills theName from the person tags and writes a name line as Last,First Middle, then a
	 * two-column statistics block, the SSN line and the phone contacts. It adds theName to domList
	 * before parseOLNDetails sets the license fields on that same object.
	 */
	public String parseStatsSection(Element ePerson) {
		StringBuilder sb = new StringBuilder();
		
		NodeList driverSSN;
		
		theName.setLastname(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonSurName")));
		sb.append(theName.getLastname(	));sb.append(",");
		theName.setFirstname(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonGivenName")));
		sb.append(theName.getFirstname()); sb.append(" ");
		theName.setMiddlename(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonMiddleName")));
		sb.append(theName.getMiddlename());
		sb.append("\r\n\r\n");
		sb.append("Statistics Summary\r\n");	
		
		// A birth date that does not parse as MM/dd/yyyy is skipped without error, leaving dob
		// unset; the DOB line below prints the raw tag text either way.
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");  
		try{	theName.setDob(formatter.parse(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonBirthDate"))));		
		}catch(Exception e){}
		theName.setRace(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonRaceText")));
		theName.setSex(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonSexText")));
		theName.setHeightMax(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonHeightMeasure"))); //Min and Max are the same
		theName.setHeightMin(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonHeightMeasure")));
		theName.setWeightMax(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonWeightMeasure")));
		theName.setWeightMin(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonWeightMeasure")));

		theName.setEyecolor(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonEyeColorText")));
		theName.setHaircolor(getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonHairColorText")));
		
		// Each column is left-justified and padded to 20 characters, so "SEX: M" (6 characters)
		// gets 14 trailing spaces, then a separating space and the second column.
		String format = "%1$-20s %2$-20s\r\n";
		sb.append(String.format(format, "DOB: " + getNodeValue(ePerson.getElementsByTagNameNS("*", "PersonBirthDate")), "RACE: " + theName.getRace()));

		sb.append(String.format(format, "SEX: " + theName.getSex(), "SKIN TONE:"));
		sb.append(String.format(format, "HEIGHT: " + theName.getHeightMin(), "WEIGHT: " + theName.getWeightMin()));
		sb.append(String.format(format, "EYES: " + theName.getEyecolor(), "HAIR: " + theName.getHaircolor()));
		
		log.info("getting ssn");
		//Get Social Security Number
		String ssnStr = "";
		driverSSN = ePerson.getElementsByTagNameNS("*", "PersonSSNID");
		if(driverSSN!=null){
			// With several PersonSSNID elements each one overwrites the SSN, so the ID of the last
			// one wins.
			for(int i=0;i<driverSSN.getLength();i++){
				log.info("12");

				Element eSSN = (Element) driverSSN.item(i);	
				log.info("13");
				if( eSSN.getElementsByTagNameNS("*", "ID")!=null) {
					theName.setSsn(getNodeValue(eSSN.getElementsByTagNameNS("*", "ID")));
				}	
				log.info("14");

			}
			// An unset SSN still prints the label, with an empty value.
			if(theName.getSsn()!=null){
				ssnStr = "SSN: " + theName.getSsn() + "\r\n";
			}else{
				ssnStr = "SSN: \r\n";
			}
		}else{
				ssnStr = "SSN: \r\n";
		}
		log.info("ssn is good");
		sb.append(ssnStr);
		
		domList.add(theName);
		//Process ContactInformation 
		sb.append(parseContactInfo(ePerson));
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * Writes each phone as description: number, separated by tabs. A number already seen in this
	 * call is still printed but is not added to domList again. A fresh Contactmethods is created
	 * after every phone, so each list entry is its own object.
	 */
	public String parseContactInfo(Element ePerson){
		StringBuilder sb = new StringBuilder();
		ArrayList<String> alContacts = new ArrayList<String>();
		NodeList phones = ePerson.getElementsByTagNameNS("*", "ContactTelephoneNumber"); 
		if(phones!=null){
			for(int i=0;i<phones.getLength();i++){
				Element ePhone = (Element) phones.item(i);	
				theContactInfo.setDescription(getNodeValue(ePhone.getElementsByTagNameNS("*", "TelephoneNumberCommentText")));
				sb.append(theContactInfo.getDescription());
				sb.append(": ");
				theContactInfo.setMethodvalue( getNodeValue(ePhone.getElementsByTagNameNS("*", "TelephoneNumberFullID")));
				sb.append(theContactInfo.getMethodvalue());
				sb.append("\t");
				if(!alContacts.contains(theContactInfo.getMethodvalue())){
					alContacts.add(theContactInfo.getMethodvalue());
					domList.add(theContactInfo);
				}
				theContactInfo = new Contactmethods();
			}
		}
		sb.append("\r\n");

		return sb.toString();
	}
	/**
	 * Writes one OLN/STATE line per PersonDriverLicenseID; the values are stored on theName, so
	 * with several licenses the last one remains on it.
	 */
	public String parseOLNDetails(Element ePerson) {
		StringBuilder sb = new StringBuilder();

		sb.append("OLN Details\r\n");
		NodeList driverOLN = ePerson.getElementsByTagNameNS("*", "PersonDriverLicenseID");
		
		if(driverOLN!=null){
			for(int i=0;i<driverOLN.getLength();i++){
				Element eOLN = (Element) driverOLN.item(i);	
				sb.append("OLN: ");
				theName.setOln(getNodeValue(eOLN.getElementsByTagNameNS("*", "ID")));
				sb.append(theName.getOln());sb.append("\t");
				sb.append("STATE: ");
				theName.setOlnState(getNodeValue(eOLN.getElementsByTagNameNS("*", "IDJurisdictionCode")));
				sb.append(theName.getOlnState());sb.append("\r\n");
			}
		}else{
				sb.append("\r\n");
		}
		sb.append("\r\n");

		return sb.toString(); 
	}
	
	@Override
	public String parseXml(Object xmlElem) {
			// Fresh objects and a new domList on every call keep results of an earlier element out
			// of this one; theIncident and domList are inherited fields, and parseIncidentSummary
			// is inherited as well.
			theVehicle = new Vehicle(); theIncident=new Incident();
			theName = new Name(); theContactInfo = new Contactmethods();
			domList = new ArrayList<Object>();
			StringBuilder sbVehicle = new StringBuilder();
			
            //Parse Vehicle Stuff
			sbVehicle.append(parseVehicleInfo((Element)xmlElem));
      
            //Process Last Event
			sbVehicle.append(parseIncidentSummary((Element)xmlElem));
      
			// This call and the next both write to the same theName; it is already in domList when
			// the license fields are set, and they reach the list through that reference.
			sbVehicle.append(parseStatsSection((Element)xmlElem));

			sbVehicle.append(parseOLNDetails((Element)xmlElem));
			return sbVehicle.toString();
	}

	@Override
	public List<LEAImageResponse> getImages(Object ePerson, UUID queryID,
			int messageID, String user) {
		// No images are produced for a vehicle response; callers get null rather than an empty
		// list.
		return null;
	}
}
