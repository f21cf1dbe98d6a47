/*
 * Reads person and driver-license data out of a namespaced XML DOM with XPath and turns it into
 * CRLF-separated text summaries and image records. parseXml is the entry point: it resets the
 * shared Name and Address fields, makes sure an XPath exists, records which response wrapper
 * element the document contains, and then joins the stats summary with the license-number pass.
 * The other section methods fill those same shared fields, so they rely on parseXml, or at least
 * on the fields and XPath, being set up first. getImages walks the image elements and decodes
 * their base64 payloads. Most failures are caught and ignored, so a missing or badly formed value
 * leaves that field as it was instead of stopping the parse.
 */
package com.garvilia.leaccess.parsers;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.tims.Address;
import com.garvilia.tims.DrivingPermits;
import com.garvilia.tims.DrivingRestriction;
import com.garvilia.tims.Name;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import java.util.Base64;

/**
 * Results live in instance fields that every section method reads and writes, and the date
 * formatter is a shared SimpleDateFormat. Because SimpleDateFormat is not thread-safe and each
 * parseXml call replaces the fields, one instance should serve one parse at a time.
 */
public class NLETSXmlParser extends BaseXMLParser implements XmlParserI {

    /**
     * This is the record for the current parse and is replaced at the start of each parseXml call.
     * The stats, license-number, license and restriction methods all write into it, and
     * restrictions are appended rather than replaced until the next reset.
     */
    private Name theName;
    private Name theAlias;
    private Address theResidenceAddress;
    private Address theMailingAddress;
    private XPathFactory factory;
    private XPath xpath;
    /**
     * Both flags are set in parseXml and read only by parseStatsSection to pick the namespace
     * prefix for the given name. If their evaluation throws, they keep the values from the
     * previous parse.
     */
    private boolean isNISPResponseData = false;
    private boolean isNLETSResponseData = false;
    
    /**
     * Every date field goes through this single month/day/year pattern. An empty XPath result or
     * any other layout makes parse throw, and each caller catches that and leaves its date unset.
     */
    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

    public NLETSXmlParser() {
        
    }

    @Override
    public String parseXml(Object xmlElem) {

        // These fresh objects stop values from an earlier document from leaking into this one.
        // domList is an inherited field and is cleared here as well.
        theName = new Name();
        theAlias = new Name();
        theResidenceAddress = new Address();
        theMailingAddress = new Address();
        domList = new ArrayList<Object>();

        // The XPath is built lazily, so one passed in through setXPath is kept and its namespace
        // context is used as supplied.
        if (xpath == null) {
            createXPath();
        }


        StringBuilder sbData = new StringBuilder();


        if(this.xpath != null) {
         
            try {

                // A path that starts with "//" searches from the root of the whole document that
                // holds the node, not just the subtree under it. The two checks differ only in the
                // prefix, and both may be true at once.
                isNISPResponseData = xpath.evaluate("//niem:NLETSResponseData", (Node) xmlElem, XPathConstants.NODE) != null;
                isNLETSResponseData = xpath.evaluate("//nlets:NLETSResponseData", (Node) xmlElem, XPathConstants.NODE) != null;

            } catch(XPathExpressionException ex) {

            }
        
        }
       
        // The order matters only for the output text: the stats summary comes first.
        // parseOLNDetails adds nothing to sbData because it never appends to its builder; it only
        // stores license fields on theName.
        sbData.append(parseStatsSection((Node) xmlElem));

        sbData.append(parseOLNDetails((Node) xmlElem));

        return sbData.toString();

    }

    /**
     * parseXml does not call this method. When several aliases exist, each string-valued evaluate
     * returns only the first match in document order, so a single alias is reported.
     */
    public String parseAliasSection(Node theNode) {


        StringBuilder sb = new StringBuilder();
        if (theAlias == null) {
            theAlias = new Name();
        }

        try {

            try {
                // A missing birth date evaluates to an empty string, which fails to parse, so the
                // alias DOB stays unset and prints through the Date's toString or as "null".
                theAlias.setDob(formatter.parse(xpath.evaluate(".//n2c:PersonAlias/niemcore:PersonBirthDate", theNode)));
            } catch(Exception e) {}
            theAlias.setFirstname(xpath.evaluate(".//n2c:PersonAlias/niemcore:PersonName/niemcore:PersonGivenName", theNode));
            theAlias.setMiddlename(xpath.evaluate(".//n2c:PersonAlias/niemcore:PersonName/niemcore:PersonMiddleName", theNode));
            theAlias.setLastname(xpath.evaluate(".//n2c:PersonAlias/niemcore:PersonName/niemcore:PersonSurName", theNode));

        } catch (Exception ex) {

        }

        // The alias prints as "Last, First Middle". Parts that are missing still leave their
        // separators in the line.
        sb.append("Alias: ").append(theAlias.getLastname()).append(", ").append(theAlias.getFirstname()).append(" ").append(theAlias.getMiddlename()).append("\r\n");
        sb.append("DOB: ").append(theAlias.getDob()).append("\r\n");
        sb.append("\r\n");

        return sb.toString();

    }

    /**
     * Stores the license number, its issuing state and its two dates on theName. The outer catch
     * means an exception in an early lookup skips every later one.
     */
    public String parseOLNDetails(Node theNode) {
        StringBuilder sb = new StringBuilder();

        try {

            theName.setOln(xpath.evaluate(".//n2c:Driver/n2c:DriverLicense/niemcore:DriverLicenseIdentification/niemcore:IdentificationID", theNode));
            theName.setOlnState(xpath.evaluate(".//j41:IdentificationJurisdictionNCICLSTACode", theNode));
            
            // String-valued XPath evaluation yields an empty string rather than null when nothing
            // matches, so isEmpty is the test that triggers the fallback from the jurisdiction
            // code element to the free-text jurisdiction.
            if(theName.getOlnState().isEmpty()) {
                
                theName.setOlnState(xpath.evaluate(".//n2c:Driver/n2c:DriverLicense/niemcore:DriverLicenseIdentification/niemcore:IdentificationJurisdictionText", theNode));
                
            }
            
            try {

                // The expiration and issue dates each have their own catch, so a bad expiration
                // date does not stop the issue date from being read.
                theName.setOlnexpirationdate(formatter.parse(xpath.evaluate(".//niemcore:DriverLicenseExpirationDate/niemcore:Date", theNode)));

            } catch(Exception e) {}
            try {

                theName.setOlneffectivedate(formatter.parse(xpath.evaluate(".//niemcore:DriverLicenseIssueDate/niemcore:Date", theNode)));

            } catch(Exception e) {}
            

        } catch (Exception ex) {


        }


        return sb.toString();
    }

    /**
     * parseXml does not call this method. It restricts every lookup to the license element that
     * GetNodeFromXML returns. Restrictions are added first, and then endorsement,
     * hazardous-material threat, class, status and indicator fields are copied onto theName.
     */
    public void parseDriverLicense(Node theNode) {

        try {

            
            // The suffix-style argument ":DriverLicense" is matched by the inherited helper. Its
            // result may be null, which parseDrivingRestrictions handles by doing nothing.
            Node DLNode = GetNodeFromXML(theNode, ":DriverLicense");

            parseDrivingRestrictions(DLNode);

            theName.setDriverlicenseendorsementtext(this.xpath.evaluate(".//niemcore:DriverLicenseEndorsementText", DLNode));

            try {
                theName.setDriverlicenseendorsemenetenddate(formatter.parse(this.xpath.evaluate(".//niemcore:DriverLicenseEndorsementEndDate/niemcore:Date", DLNode)));
            } catch(Exception e) {}

            // The three class and endorsement-code fields go through GetMultipleItemsFromXML with
            // the document's own "nc:" prefix and a parent element name. The single-valued fields
            // go through XPath instead.
            theName.setDriverlicenseendorsementcode(GetMultipleItemsFromXML(DLNode, "nc:DriverLicenseEndorsementCode", "n2c:DriverLicense"));

            theName.setDriverlicensehmethreatcode(this.xpath.evaluate(".//j41:DriverLicenseEndorsement/j41:DriverLicenseHMEThreatCode", DLNode));

            theName.setDriverlicensehmethreattext(this.xpath.evaluate(".//j41:DriverLicenseEndorsement/j41:DriverLicenseHMEThreatText", DLNode));

            try {
                theName.setDriverlicensehmethreatdate(formatter.parse(this.xpath.evaluate(".//j41:DriverLicenseEndorsement/j41:DriverLicenseHMEThreatDate/niemcore:Date", DLNode)));
            } catch(Exception e) {}

            theName.setOlncommercialclass(GetMultipleItemsFromXML(DLNode, "nc:DriverLicenseCommercialClassText", "n2c:DriverLicense"));

            theName.setOlncommercialstatus(this.xpath.evaluate(".//niemcore:DriverLicenseCommercialStatusText", DLNode));

            theName.setOlnnoncommercialclass(GetMultipleItemsFromXML(DLNode, "nc:DriverLicenseNonCommercialClassText", "n2c:DriverLicense"));

            theName.setOlnstatus(this.xpath.evaluate(".//niemcore:DriverLicenseNonCommercialStatusText", DLNode));

            theName.setOlnlocalclass(this.xpath.evaluate(".//n2c:DriverLicenseNonCommercialLocalClassText", DLNode));

            theName.setOlnpermitquantity(this.xpath.evaluate(".//niemcore:DriverLicensePermitQuantity", DLNode));

            theName.setDriverlicensenoncommerciallicensedindicator(this.xpath.evaluate(".//n2c:DriverLicenseNonCommercialLicensedIndicator", DLNode));

            theName.setDriverlicensecommerciallicensedindicator(this.xpath.evaluate(".//n2c:DriverLicenseCommercialLicensedIndicator", DLNode));


        } catch (Exception ex) {

        }

    }

    /**
     * Reads the permit identifier from the first license identification under the node. A null
     * node skips the work entirely.
     */
    public void parseDrivingPermit(Node theNode) {

        if (theNode != null) {

            try {

                DrivingPermits thePermit = new DrivingPermits();
                thePermit.setPermitID(xpath.evaluate(".//niemcore:DriverLicenseIdentification/niemcore:IdentificationID", theNode));

            } catch (Exception ex) {

            }
        }

    }

    /**
     * Walks from the first matching restriction element across all of its following siblings. Each
     * sibling named nc:DriverLicenseRestriction adds one DrivingRestriction to theName. Text nodes
     * and other elements are stepped over.
     */
    public void parseDrivingRestrictions(Node theNode) {

        if (theNode != null) {

            Node DLRestrictionNode = GetNodeFromXML(theNode, ":DriverLicenseRestriction");
            DrivingRestriction drRestrict = null;

            while (DLRestrictionNode != null) {



                // This compares the literal qualified name as written in the document, so it
                // depends on the document using the "nc" prefix, while the XPath lookups below
                // resolve "niemcore" through the namespace context.
                if (DLRestrictionNode.getNodeName().equalsIgnoreCase("nc:DriverLicenseRestriction")) {

                    try {

                        String code = xpath.evaluate(".//niemcore:DrivingRestrictionCode", DLRestrictionNode);
                        String desc = xpath.evaluate(".//niemcore:DrivingRestrictionDescriptionText", DLRestrictionNode);
                        String text = xpath.evaluate(".//niemcore:DrivingRestrictionText", DLRestrictionNode);
                        Date enddate = null;
                        try {
                            // The end date is optional. An empty or unparseable value leaves it
                            // null, and the restriction is still added with its code and text.
                            enddate = formatter.parse(xpath.evaluate(".//niemcore:DrivingRestrictionEndDate", DLRestrictionNode));
                        } catch(Exception ex) {}
                        
                         drRestrict = new DrivingRestriction(code,desc,text,enddate);

                        if (drRestrict != null) {
                            theName.addDrivingRestriction(drRestrict);

                        }

                    } catch (Exception ex) {

                    }

                }

                // The sibling step happens outside the try, so a failure on one restriction does
                // not end the walk.
                DLRestrictionNode = DLRestrictionNode.getNextSibling();

            }

        }

    }

    /**
     * parseXml does not call this method. It fills the residential and mailing Address fields from
     * two different element paths and renders both into a fixed text block. It needs parseXml to
     * have created the Address objects first.
     */
    public String parseAddressSection(Node theNode) {

        StringBuilder sb = new StringBuilder();



        // All eight lookups share one try, so the first exception leaves the remaining fields at
        // their earlier values.
        try {

            theResidenceAddress.setStreetName(xpath.evaluate(".//n2c:PersonResidentialAddress/niemcore:LocationStreet/niemcore:StreetFullText", theNode));
            theResidenceAddress.setCity(xpath.evaluate(".//n2c:PersonResidentialAddress/niemcore:LocationCityName", theNode));
            theResidenceAddress.setStateCode(xpath.evaluate(".//n2c:PersonResidentialAddress/niemcore:LocationStateName", theNode));
            theResidenceAddress.setPostalCode(xpath.evaluate(".//n2c:PersonResidentialAddress/niemcore:LocationPostalCode", theNode));

            //parse mailing address section
            theMailingAddress.setStreetName(xpath.evaluate(".//niemcore:ContactMailingAddress/niemcore:StructuredAddress/niemcore:LocationStreet/niemcore:StreetFullText", theNode));
            theMailingAddress.setCity(xpath.evaluate(".//niemcore:ContactMailingAddress/niemcore:StructuredAddress/niemcore:LocationCityName", theNode));
            theMailingAddress.setStateCode(xpath.evaluate(".//niemcore:ContactMailingAddress/niemcore:StructuredAddress/niemcore:LocationStateName", theNode));
            theMailingAddress.setPostalCode(xpath.evaluate(".//niemcore:ContactMailingAddress/niemcore:StructuredAddress/niemcore:LocationPostalCode", theNode));


        } catch (Exception ex) {

        }

        // The block is a heading, then each address as a street line and a "City, State Postal"
        // line, then a blank line. Missing parts still leave their separators in place.
        sb.append("Address Summary").append("\r\n");
        sb.append("Residential:").append("\r\n");
        sb.append(theResidenceAddress.getStreetName()).append("\r\n");
        sb.append(theResidenceAddress.getCity()).append(", ").append(theResidenceAddress.getStateCode()).append(" ").append(theResidenceAddress.getPostalCode()).append("\r\n");
        sb.append("\r\n");
        sb.append("Mailing:").append("\r\n");
        sb.append(theMailingAddress.getStreetName()).append("\r\n");
        sb.append(theMailingAddress.getCity()).append(", ").append(theMailingAddress.getStateCode()).append(" ").append(theMailingAddress.getPostalCode()).append("\r\n");
        sb.append("\r\n");


        return sb.toString();

    }

    /**
     * Fills theName with demographic and identifier fields, then renders the "Full Name" line and
     * the statistics summary. parseXml calls it before parseOLNDetails, and it depends on the
     * response-type flags set there.
     */
    public String parseStatsSection(Node theNode) {

        StringBuilder sb = new StringBuilder();

        try {

            //parse person details
            try {
                // The birth date is read only under n2c:Driver, so a birth date found elsewhere is
                // ignored, and a parse failure leaves the DOB unset.
                theName.setDob(formatter.parse(xpath.evaluate(".//n2c:Driver/niemcore:PersonBirthDate", theNode)));
            } catch(Exception e) {}
            theName.setEyecolor(xpath.evaluate(".//niemcore:PersonEyeColorText", theNode));
            theName.setHaircolor(xpath.evaluate(".//niemcore:PersonHairColorText", theNode));
            // Minimum and maximum height both receive the same single point value, and only the
            // maximum is printed. Weight is handled the same way further down.
            theName.setHeightMin(xpath.evaluate(".//niemcore:PersonHeightMeasure/niemcore:MeasurePointValue", theNode));
            theName.setHeightMax(xpath.evaluate(".//niemcore:PersonHeightMeasure/niemcore:MeasurePointValue", theNode));
            theName.setHeightunitcode(xpath.evaluate(".//niemcore:PersonHeightMeasure/niemcore:MeasureUnitText", theNode));
            
            // The NISP flag wins when both wrapper types were found. When neither was found, the
            // first name is not set at all and keeps the new Name's default.
            if(this.isNISPResponseData) {
                
                theName.setFirstname(xpath.evaluate(".//niemcore:PersonGivenName", theNode));
                
            } else if(this.isNLETSResponseData) {
                
                theName.setFirstname(xpath.evaluate(".//nlets:PersonGivenName", theNode));
            }
            
            
            theName.setMiddlename(xpath.evaluate(".//niemcore:PersonMiddleName", theNode));
            theName.setLastname(xpath.evaluate(".//niemcore:PersonSurName", theNode));
            theName.setSuffix(xpath.evaluate(".//niemcore:PersonNameSuffixText", theNode));
            theName.setFullname(xpath.evaluate(".//niemcore:PersonFullName", theNode));
            theName.setRace(xpath.evaluate(".//niemcore:PersonRaceText", theNode));
            theName.setSex(xpath.evaluate(".//niemcore:PersonSexText", theNode));
            // When the sex text is empty, the sex code is used in its place.
            if(theName.getSex().isEmpty()) {
                theName.setSex(xpath.evaluate(".//niemcore:PersonSexCode", theNode));
            }
          
            theName.setSsn(xpath.evaluate(".//niemcore:PersonSSNIdentification/niemcore:IdentificationID", theNode));
            theName.setSsnjuris(xpath.evaluate(".//niemcore:PersonSSNIdentification/niemcore:IdentificationJurisdictionText", theNode));
            theName.setWeightMin(xpath.evaluate(".//niemcore:PersonWeightMeasure/niemcore:MeasurePointValue", theNode));
            theName.setWeightMax(xpath.evaluate(".//niemcore:PersonWeightMeasure/niemcore:MeasurePointValue", theNode));
            theName.setWeightunitcode(xpath.evaluate(".//niemcore:PersonWeightMeasure/niemcore:MeasureUnitText", theNode));
            theName.setPersonmedicalfileindicator(xpath.evaluate(".//niemcore:PersonMedicalFileIndicator", theNode));
            theName.setPersonorgandonator(xpath.evaluate(".//niemcore:PersonOrganDonatorIndicator", theNode));
            theName.setFbiid(xpath.evaluate(".//j:PersonFBIIdentification/niemcore:IdentificationID", theNode));
            // The state identifier is looked up under the "niem" prefix, unlike the "niemcore"
            // prefix used by the neighbouring paths, so it resolves only if the namespace context
            // binds "niem".
            theName.setSid(xpath.evaluate(".//j:PersonStateFingerprintIdentification/niem:IdentificationID",theNode));
            theName.setCorrectionsid(xpath.evaluate(".//ncien:PersonCorrectionsIdentification/niemcore:IdentificationID", theNode));
            theName.setOtherid(xpath.evaluate(".//niemcore:PersonOtherIdentification/niemcore:IdentificationID", theNode));
            theName.setOtheridjuris(xpath.evaluate(".//niemcore:PersonOtherIdentification/niemcore:IdentificationJurisdictionText", theNode));


        } catch (Exception ex) {

        }

        // The summary reads the values back from theName, so anything a failed lookup skipped
        // prints as whatever the Name object already held.
        sb.append("Full Name: ").append(theName.getLastname()).append(", ").append(theName.getFirstname()).append(" ").append(theName.getMiddlename()).append("\r\n");
        sb.append("\r\n");
        sb.append("Statistics Summary").append("\r\n");
        sb.append("DOB: ").append(theName.getDob()).append("\r\n");
        sb.append("SSN: ").append(theName.getSsn()).append("\r\n");
        sb.append("RACE: ").append(theName.getRace()).append("\r\n");
        sb.append("SEX: ").append(theName.getSex()).append("\r\n");
        sb.append("HEIGHT: ").append(theName.getHeightMax()).append(" ").append(theName.getHeightunitcode()).append("\r\n");
        sb.append("WEIGHT: ").append(theName.getWeightMax()).append(" ").append(theName.getWeightunitcode()).append("\r\n");
        sb.append("EYE COLOR: ").append(theName.getEyecolor()).append("\r\n");
        sb.append("HAIR COLOR: ").append(theName.getHaircolor()).append("\r\n");
        sb.append("MEDICAL FILE: ").append(theName.getPersonmedicalfileindicator()).append("\r\n");
        sb.append("ORGAN DONAR: ").append(theName.getPersonorgandonator()).append("\r\n");

        sb.append("\r\n");

        return sb.toString();
    }

    /**
     * Builds one LEAImageResponse for each nc:PersonDigitalImage sibling and stamps the caller's
     * user, query and message ids on every one. It uses the xpath field but never creates it, so
     * without a prior parseXml, createXPath or setXPath each image throws inside its try and the
     * list comes back empty.
     */
    @Override
    public List<LEAImageResponse> getImages(Object ePerson, UUID queryID, int messageID, String user) {

        List<LEAImageResponse> images = new ArrayList<LEAImageResponse>();
        // The inherited helper finds the first image node, and the loop then moves across its
        // siblings, so images are found only when they sit side by side.
        Node imageNode = GetNodeFromXML((Node) ePerson, ":PersonDigitalImage");

        while (imageNode != null) {

            // Only elements whose qualified name is nc:PersonDigitalImage become images, so
            // whitespace text nodes between siblings are skipped.
            if (imageNode.getNodeName().equalsIgnoreCase("nc:PersonDigitalImage")) {

                try {

                    LEAImageResponse currImage = new LEAImageResponse();

                    // The name and the description are evaluated against the whole person node, so
                    // every image of the same person gets the same name and description. The
                    // capture date comes from each image's own subtree.
                    String name = xpath.evaluate(".//niemcore:PersonFullName", ePerson);
                    String date = xpath.evaluate(".//niemcore:BinaryCaptureDate/niemcore:Date", imageNode);
                    currImage.setTitle(name + " - " + date);

                    currImage.setUserId(user);
                    currImage.setQueryId(queryID);
                    currImage.setMessageId(messageID);

                    // niem:ResponseText for/Description
                    currImage.setDescription(xpath.evaluate(".//niem:ResponseText", ePerson));

                    //decode the base64 image into bytes
                    String image64 = xpath.evaluate(".//niemcore:BinaryBase64Object", imageNode);
                    // The MIME decoder accepts line breaks inside the encoded text, which embedded
                    // base64 often contains. Invalid input throws, and the catch drops just that
                    // image.
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] decodedBytes = decoder.decode(image64);
                    currImage.setImage(decodedBytes);

                    images.add(currImage);

                } catch (Exception ex) {

                }

            }


            // Advancing sits outside the try, so a bad image is skipped without ending the loop.
            imageNode = imageNode.getNextSibling();

        }


        return images;

    }

    /**
     * Prefixed expressions throughout the class resolve only through the namespace context
     * installed here. The factory is kept in a field, but nothing else uses it.
     */
    public void createXPath() {
        factory = XPathFactory.newInstance();
        this.xpath = factory.newXPath();
        xpath.setNamespaceContext(Utils.BuildNamespaceContext());
    }

    /**
     * Replaces the evaluator for every later call, and parseXml will not overwrite it. The caller
     * is responsible for giving it a namespace context that binds all the prefixes used here.
     */
    public void setXPath(XPath xpath) {
        this.xpath = xpath;
    }
}
