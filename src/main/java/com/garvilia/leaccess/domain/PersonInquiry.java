/*
 * Builds the text of a person inquiry in one of two search forms, using a Name plus optional age,
 * license, purpose, reason and operator fields set through the constructors and setters.
 * getQueryString picks the form by comparing searchType, ignoring case, with SEARCH_PERSON or
 * SEARCH_OP_BY_ADDRESS. It then appends tag=value fields, each followed by the inherited
 * delimiter, adds the operator defaults from LeinInfo, and ends with whatever
 * appendAdditionalInfoToQueryString adds. getQHITQueryString builds a shorter QHIT variant from
 * the same name and age data. Both methods start a fresh inherited bufQueryStr on every call, so
 * the object can be rendered again after its fields change.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.leaccess.util.LeinInfo;
import com.garvilia.tims.Name;
import com.garvilia.util.STRUTIL;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Query object for persons
 *
 * PersonInquiry
 *
 */
public class PersonInquiry extends BaseInquiry implements LEAccessI {
    
    private static Logger log = Logger.getLogger(PersonInquiry.class);
    
    /**
     * Person being searched. In the person form getQueryString returns null if it is missing, and
     * getQHITQueryString throws.
     */
    private Name theName;
    private String cplPurpose;
    private String cplReason;
    /**
     * When true, 263=Y is sent; nothing is sent when it is false.
     */
    private boolean cplAttest;
    /**
     * Used only by the address form, where it is always written after 8= as given.
     */
    private String address;
    private String zipcode;
    /**
     * Free-text age; when it is non-blank it takes priority over the Name's date of birth for the
     * 7= field.
     */
    private String age;
    private String ori;
    /**
     * Compared with searchType ignoring case, so any letter case of these values selects the
     * matching form.
     */
    public final String SEARCH_PERSON = "PERSON_SEARCH"; 
    public final String SEARCH_OP_BY_ADDRESS = "OP_BY_ADDRESS_SEARCH"; 
    public String searchType;
    
    private String operator;
    private String agency;
    private String requestor;
    private String miscNumber;
    private static String queryTypeDescr  = "Person Query";
    private boolean qHit;
    
    public PersonInquiry(){


    }
    
    public PersonInquiry(Name name){
        theName = name;
    }
        
    /**
     * SOS goes into the inherited choice47_SOS, which becomes the 47= field when non-blank. type
     * must match one of the two search constants for getQueryString to produce a search body.
     */
    public PersonInquiry(Name name, String SOS,String ageOf, String type){
        theName = name;
        choice47_SOS = SOS;
        age = ageOf;
        searchType = type;
    }
    
    /**
     * set the person
     * @param name
     */
    public void setName(Name name){
        theName = name;
    }
    
    /**
     * get the person
     * @return
     */
    public Name getName(){
        return theName;
    }
    
    /**
     * Get age to search for, optional
     * @return
     */
    public String getAge() {
        return age;
    }

    /**
     * Set the age to search for.
     * 
     * @param age
     */
    public void setAge(String age) {
        this.age = age;
    }
    
    public boolean isqHit() {
        return qHit;
    }

    public void setqHit(boolean qHit) {
        this.qHit = qHit;
    }
    
    public String getQueryString() {
        
        // A new builder on each call, so text from an earlier call, or from getQHITQueryString,
        // never carries over.
        bufQueryStr = new StringBuilder();

        try{
            
            // A null searchType throws here and the catch returns null. A value matching neither
            // constant skips both branches and yields only the additional info.
            if (searchType.equalsIgnoreCase(SEARCH_PERSON)) {

                bufQueryStr.append("Q.");
                bufQueryStr.append(delimiter);
                
                //Type of query 47=
                if(choice47_SOS != null && choice47_SOS.trim().length() > 0){
                    bufQueryStr.append("47=");
                    bufQueryStr.append(choice47_SOS);
                    bufQueryStr.append(delimiter);
                }
                // When a license number is present, the name (1=) and race/sex (2=) fields are
                // left out and the license identifies the person.
                if(theName.getOln()==null || theName.getOln().trim().length()==0){
                    //Last name First name Mid name Modifier Name 1=
                    bufQueryStr.append("1=");
                    // Last and first names are trimmed without a check, so both must be non-null
                    // or the catch returns null. Middle name and suffix may be missing but their
                    // slashes are still written, e.g. last Doe and first John alone give
                    // 1=Doe/John//.
                    bufQueryStr.append(theName.getLastname().trim());
                    bufQueryStr.append("/");
                    bufQueryStr.append(theName.getFirstname().trim());
                    bufQueryStr.append("/");
                    if (STRUTIL.IsStringSet(theName.getMiddlename()))
                        bufQueryStr.append(theName.getMiddlename().trim());
                    bufQueryStr.append("/");
                    if (STRUTIL.IsStringSet(theName.getSuffix()))
                        bufQueryStr.append(theName.getSuffix().trim());
                    bufQueryStr.append(delimiter);

                    //race sex description 2=
                    if(STRUTIL.IsStringSet(theName.getRace())  || STRUTIL.IsStringSet(theName.getSex())){
                        bufQueryStr.append("2=");
                        if (STRUTIL.IsStringSet(theName.getRace()))
                            bufQueryStr.append(theName.getRace().trim());
                        // Sex is written after a space even when race is missing, so 2= is then
                        // followed by a space and the sex.
                        if (STRUTIL.IsStringSet(theName.getSex())){
                            bufQueryStr.append(" ");
                            bufQueryStr.append(theName.getSex().trim());
                        }
                        bufQueryStr.append(delimiter);
                    }
                }
                //Age:  age or date of birth specified 7=
                if(age != null && age.trim().length() > 0){
                    bufQueryStr.append("7=");
                    bufQueryStr.append(age.trim());
                    bufQueryStr.append(delimiter);
                }else if(theName.getDob() != null){
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(theName.getDob());
                    // A birth year of 1900 sends no 7= at all. Otherwise year, month and day are
                    // run together; Calendar months count from 0, hence the +1, so a March birth
                    // date has MONTH 2 and is written as month 3, with month and day passed to
                    // STRUTIL.Pad with width 2 and '0'.
                    if(cal.get(Calendar.YEAR) != 1900){  
                        bufQueryStr.append("7=");
                        bufQueryStr.append(""+ cal.get(Calendar.YEAR));
                        bufQueryStr.append(STRUTIL.Pad((cal.get(Calendar.MONTH) + 1), 2, '0'));
                        bufQueryStr.append(STRUTIL.Pad(cal.get(Calendar.DATE), 2, '0'));
                        bufQueryStr.append(delimiter);
                    } 
                }
                
                // license state  
                bufQueryStr.append("10=");
                // 10= is written in every person-form query, even when no license number follows.
                bufQueryStr.append(theName.getOlnState());
                bufQueryStr.append(delimiter);

                // License number  
                //OLN
                if (theName.getOln() != null && theName.getOln().trim().length() > 0){
                    // MI doesn't use state code for this field
                    if (theName.getOlnState().equals("MI")) {
                        bufQueryStr.append("11=");
                        bufQueryStr.append(theName.getOln().trim());
                        bufQueryStr.append(delimiter);
                    }
                    else {
                        bufQueryStr.append("11=");
                        bufQueryStr.append(theName.getOlnState());
                        bufQueryStr.append("/");
                        bufQueryStr.append(theName.getOln().trim());
                        bufQueryStr.append(delimiter);
                    }
                }
                
                // 262=, 264= and 40= take the raw value untrimmed; null or blank values are left
                // out.
                if (cplPurpose != null && !cplPurpose.trim().equals("")){
                    bufQueryStr.append("262=");
                    bufQueryStr.append(cplPurpose);
                    bufQueryStr.append(delimiter);
                }
                
                //ATI
                if (cplAttest){
                    bufQueryStr.append("263=");
                    bufQueryStr.append("Y");
                    bufQueryStr.append(delimiter);
                }
 
                //REA 
                if (cplReason != null && !cplReason.trim().equals("")){
                    bufQueryStr.append("264=");
                    bufQueryStr.append(cplReason);
                    bufQueryStr.append(delimiter);
                }
                
                //ATN
                if (miscNumber != null && !miscNumber.trim().isEmpty()){
                    bufQueryStr.append("40=");
                    bufQueryStr.append(miscNumber);
                    bufQueryStr.append(delimiter);
                }
                                
                // cancelled_43 is inherited; when it is true, 43=YES is added.
                if(cancelled_43){
                    bufQueryStr.append("43=YES");
                    bufQueryStr.append(delimiter);
                }
                //LEIN defaults (ORI, REQ, ATN, ROU) 
                bufQueryStr.append(LeinInfo.getOperatorInfo(delimiter, operator, requestor, agency, ori));
            
                // 52= joins the inherited reason and insight with a slash, writing N when insight
                // is blank, e.g. reason R with no insight gives 52=R/N.
                if(choice52_Reason != null && !choice52_Reason.trim().equals("")) {
                    bufQueryStr.append("52=");
                    bufQueryStr.append(choice52_Reason);
                    bufQueryStr.append("/");
                    if(choice52_Insight != null && !choice52_Insight.trim().equals(""))
                        bufQueryStr.append(choice52_Insight);
                    else
                        bufQueryStr.append("N");
                    bufQueryStr.append(delimiter);
                }                
            }else if (searchType.equalsIgnoreCase(SEARCH_OP_BY_ADDRESS)){
                    
                    bufQueryStr.append("QADR ");
                    bufQueryStr.append(delimiter);
                    // Address
                    bufQueryStr.append("8=");
                    bufQueryStr.append(address);
                    bufQueryStr.append(delimiter);
                    
                    //Zip code
                    if (zipcode != null && !zipcode.trim().equals("")){
                        bufQueryStr.append("48=");
                        bufQueryStr.append(zipcode);
                        bufQueryStr.append(delimiter);
                    }
                    //LEIN defaults (ORI, REQ, ATN, ROU) 
                    bufQueryStr.append(LeinInfo.getOperatorInfo(delimiter, operator, requestor, agency,ori));
            
            }
            
            // Runs for both forms and for an unmatched search type. It sits inside the try, so its
            // failures also end in a null result.
            appendAdditionalInfoToQueryString();
            
        }catch(Exception e){
            log.error("Could not build person query string: " + e);
            return null;
        }        
        return bufQueryStr.toString();
    }

    /**
     * Sends the same 1=, 7= and operator fields as the person form but no 47=, 10=, 11=, 262= to
     * 264=, 40=, 43= or 52= fields, and it does not look at searchType. It has no try/catch, so a
     * missing Name, last name or first name throws to the caller.
     */
    public String getQHITQueryString() {
            
        bufQueryStr = new StringBuilder();
        
        bufQueryStr.append("QHIT ");
        bufQueryStr.append(delimiter);
        if(theName.getOln()==null || theName.getOln().trim().length()==0){
            //Last name First name Mid name Modifier Name 1=
            bufQueryStr.append("1=");
            bufQueryStr.append(theName.getLastname().trim());
            bufQueryStr.append("/");
            bufQueryStr.append(theName.getFirstname().trim());
            bufQueryStr.append("/");
            if (STRUTIL.IsStringSet(theName.getMiddlename()))
                bufQueryStr.append(theName.getMiddlename().trim());
            bufQueryStr.append("/");
            if (STRUTIL.IsStringSet(theName.getSuffix()))
                bufQueryStr.append(theName.getSuffix().trim());
            bufQueryStr.append(delimiter);

            //race sex description 2=
            if(STRUTIL.IsStringSet(theName.getRace())){
                bufQueryStr.append("2=");
                bufQueryStr.append(theName.getRace().trim());
                if (STRUTIL.IsStringSet(theName.getSex())){
                    bufQueryStr.append(" ");
                    bufQueryStr.append(theName.getSex().trim());
                }
                bufQueryStr.append(delimiter);
            }
        }
        //Age:  age or date of birth specified 7=
        if(age != null && age.trim().length() > 0){
            bufQueryStr.append("7=");
            bufQueryStr.append(age.trim());
            bufQueryStr.append(delimiter);
        }else if(theName.getDob() != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(theName.getDob());
            if(cal.get(Calendar.YEAR) != 1900){  
                bufQueryStr.append("7=");
                bufQueryStr.append(""+ cal.get(Calendar.YEAR));
                bufQueryStr.append(STRUTIL.Pad((cal.get(Calendar.MONTH) + 1), 2, '0'));
                bufQueryStr.append(STRUTIL.Pad(cal.get(Calendar.DATE), 2, '0'));
                bufQueryStr.append(delimiter);
            } 
        }
        //LEIN defaults (ORI, REQ, ATN, ROU) 
        bufQueryStr.append(LeinInfo.getOperatorInfo(delimiter, operator, requestor, agency,ori));
        appendAdditionalInfoToQueryString();
        return bufQueryStr.toString();
    }
    
    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * setORI and setOri both write the same ori field, and getORI and getOri both read it.
     */
    public void setORI(String ori) {
        this.ori = ori;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getORI() {
        return ori;
    }

    public String getOperator() {
        return operator;
    }

    public String getAgency() {
        return agency;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getOri() {
        return ori;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public Name getTheName() {
        return theName;
    }

    public void setTheName(Name theName) {
        this.theName = theName;
    }

    /**
     * Formats as last, first, middle separated by ", ", with a null first or middle name written
     * as empty, e.g. Doe, John, followed by nothing.
     */
    public String getDescription() {
        return theName.getLastname() + ", " + (theName.getFirstname() == null ? "" : theName.getFirstname()) + ", " + (theName.getMiddlename() == null ? "" : theName.getMiddlename());
    }

    public String getQueryTypeDescr() {
        return queryTypeDescr;
    }

    /**
     * Both setters throw UnsupportedOperationException. The description is computed from the Name,
     * and queryTypeDescr is a fixed static value.
     */
    public void setDescription(String description) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setQueryTypeDescr(String querydescription) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getMiscNumber() {
        return miscNumber;
    }

    public void setMiscNumber(String miscNumber) {
        this.miscNumber = miscNumber;
    }

    public String getCplPurpose() {
        return cplPurpose;
    }

    public void setCplPurpose(String cplPurpose) {
        this.cplPurpose = cplPurpose;
    }

    public String getCplReason() {
        return cplReason;
    }

    public void setCplReason(String cplReason) {
        this.cplReason = cplReason;
    }

    public boolean isCplAttest() {
        return cplAttest;
    }

    public void setCplAttest(boolean cplAttest) {
        this.cplAttest = cplAttest;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
    
    
}
