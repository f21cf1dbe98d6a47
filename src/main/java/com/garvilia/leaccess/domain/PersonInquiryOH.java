/*
 * Builds a person inquiry of up to four segments joined by underscores, each starting with
 * operator, delimiter, a transaction code, delimiter and ori. An OLN segment, an Ssn segment, an
 * identity-verification segment and a name segment are added in that order, each only when the
 * Name holds the data it needs. getQueryString reads the Name and the operator fields set through
 * the setters. getDescription summarises the same data, with OLN taking precedence over Ssn and
 * then over last name. The QHIT variant and the description setters throw
 * UnsupportedOperationException.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.tims.Name;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Query object for persons (OH)
 *
 * PersonInquiryOH
 *
 */
public class PersonInquiryOH extends BaseInquiry implements LEAccessI {
    
    private static Logger log = Logger.getLogger(PersonInquiryOH.class);
    
    /**
     * Must be set before getQueryString or getDescription; when it is null, getQueryString logs
     * and returns null and getDescription throws.
     */
    private Name theName;
    private String ori;
    private String operator;
    private String agency;
    private String requestor;
    private String miscNumber;
    private static String queryTypeDescr  = "Person Query";
    private boolean qHit;
    
    public PersonInquiryOH(){


    }
    
    public PersonInquiryOH(Name name){
        theName = name;
    }
    
    public String getQueryString() {
		
        // A new builder on each call, so segments from an earlier call never carry over.
        bufQueryStr = new StringBuilder();

        try{
            
            //Oln
            if (theName.getOln() != null && !theName.getOln().trim().equals("")){
                bufQueryStr.append(operator);
                bufQueryStr.append(delimiter);
                // getOlnState must be non-null whenever an OLN is set. OH numbers go out as a DL
                // segment with the number last; any other state uses DQG with the state, then TXT
                // and a CR LF line break, then OLN/ and the number.
                if (theName.getOlnState().equalsIgnoreCase("OH")) {
                    bufQueryStr.append("DL");
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(ori);
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(theName.getOln());                    
                }
                else {
                    bufQueryStr.append("DQG");
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(ori);
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append(theName.getOlnState());
                    bufQueryStr.append(delimiter);
                    bufQueryStr.append("TXT\r\n");
                    bufQueryStr.append("OLN/");
                    bufQueryStr.append(theName.getOln());
                }
                // OLN and Ssn segments always end with an underscore, because the verification
                // segment always follows either of them.
                bufQueryStr.append("_");
            }
                        
            //Ssn
            if (theName.getSsn() != null && !theName.getSsn().trim().equals("")){
                bufQueryStr.append(operator);
                bufQueryStr.append(delimiter);
                bufQueryStr.append("DS");
                bufQueryStr.append(delimiter);
                bufQueryStr.append(ori);
                bufQueryStr.append(delimiter);
                bufQueryStr.append(theName.getSsn());
                bufQueryStr.append("_");
            }
            
            //Verify Identity
            if ((theName.getSsn() != null && !theName.getSsn().trim().equals(""))||
            		(theName.getOln() != null && !theName.getOln().trim().equals(""))) {                
            	bufQueryStr.append(operator);
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("BMVIMG");
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append(ori);
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("REA/VERIFY IDENTITY");
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("OLN/");
            	bufQueryStr.append(theName.getOln() == null ? "" : theName.getOln());
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("SSN/");
            	bufQueryStr.append(theName.getSsn() == null ? "" : theName.getSsn());
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("REQ/");
            	// A null requestor is replaced with an empty string in the field itself, so
            	// getRequestor returns an empty string afterwards.
            	if(requestor == null) {
            		requestor = "";
            	}
            	bufQueryStr.append(requestor);
            	// The underscore is added only when a name segment will follow, so with no last
            	// name the string ends right after the requestor.
            	if(theName.getLastname() != null && !theName.getLastname().trim().equals("")) {
            		bufQueryStr.append("_");
            	}
            }
            
            //Dn
            if (theName.getLastname() != null && !theName.getLastname().trim().equals("")){
            	bufQueryStr.append(operator);
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append("DN");
            	bufQueryStr.append(delimiter);
            	bufQueryStr.append(ori);
            	bufQueryStr.append(delimiter);
            	String name = theName.getLastname();
            	if(theName.getFirstname() != null && !theName.getFirstname().trim().isEmpty()) {
            		name = name.concat("," + theName.getFirstname());
            	}
            	if(theName.getMiddlename() != null && !theName.getMiddlename().trim().isEmpty()) {
            		name = name.concat(" " + theName.getMiddlename());
            	}
            	bufQueryStr.append(name);
            	bufQueryStr.append(":");
            	if (theName.getDob() != null && !theName.getDob().toString().trim().isEmpty()) {
            		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            		bufQueryStr.append(format.format(theName.getDob()));
            	}
            }
            
        }catch(Exception e){
            log.error("Could not build OH person query string: " + e);
            return null;
        }
        
        appendAdditionalInfoToQueryString();
        return bufQueryStr.toString();
        
        
    }

	public Name getTheName() {
		return theName;
	}

	public void setTheName(Name theName) {
		this.theName = theName;
	}

	public String getOri() {
		return ori;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public String getMiscNumber() {
		return miscNumber;
	}

	public void setMiscNumber(String miscNumber) {
		this.miscNumber = miscNumber;
	}

	public boolean isqHit() {
		return qHit;
	}

	public void setqHit(boolean qHit) {
		this.qHit = qHit;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Callers must use getQueryString; this variant always throws.
	 */
	public String getQHITQueryString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Describes the search by its first usable key in order: OLN, then Ssn, then last name with
	 * first and middle. With none of them set it returns the fixed invalid-parameters text.
	 */
	public String getDescription() {
		if (theName.getOln() != null && !theName.getOln().trim().equals("")) {
			return "Person Query: " + theName.getOln();
		}
		else if (theName.getSsn() != null && !theName.getSsn().trim().equals("")) {
			return "Person Query: " + theName.getSsn();
		}
		else if (theName.getLastname() != null && !theName.getLastname().trim().equals("")) {
			return "Person Query: " + theName.getLastname() + ", " + (theName.getFirstname() == null ? "" : theName.getFirstname()) + " " + (theName.getMiddlename() == null ? "" : theName.getMiddlename());
		}
		else {
			return "Invalid search parameters";
		}		
	}

	public String getQueryTypeDescr() {
		return queryTypeDescr;
	}

	public String getORI() {
		return ori;
	}

	public void setORI(String ori) {
		this.ori = ori;
	}

	/**
	 * Both setters throw; the description is computed and queryTypeDescr is a fixed static value.
	 */
	public void setDescription(String description) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setQueryTypeDescr(String querydescription) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
