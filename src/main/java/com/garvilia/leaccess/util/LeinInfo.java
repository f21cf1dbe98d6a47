/*
 * Builds LEIN and NCIC operator header strings and splits a returned image payload into a title
 * and decoded bytes. Both header builders use the same layout and differ only in their two field
 * prefixes.
 */
package com.garvilia.leaccess.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.util.Base64;

public class LeinInfo {
	/**
	 * Gets the LEIN Operator information
	 */
	public static String getOperatorInfo(String delim, String operatorName, String requestorName, String agencyName, String ORI) {
		StringBuilder sb = new StringBuilder();
		
		// The layout is prefix, operator, delim, prefix, requestor/agency, delim, then an optional
		// ORI field with its own trailing delim. A null or blank value becomes the @ONAME or
		// @RNAME_ANAME placeholder. Example: delim "|", operator "smith", null requestor and no
		// ORI gives "55=SMITH|56=@RNAME_ANAME|".
		sb.append("55=");
		if(operatorName != null && !operatorName.isEmpty()) { 
			sb.append(operatorName.toUpperCase());
		} else {
			sb.append("@ONAME");
		}
		sb.append(delim);
		sb.append("56=");
		if(requestorName == null || requestorName.isEmpty() ||
				agencyName == null || agencyName.isEmpty()) {
			sb.append("@RNAME_ANAME");
		} else {
			sb.append(requestorName.toUpperCase());
			sb.append("/");
			sb.append(agencyName.toUpperCase());
		}
		sb.append(delim);
		if(ORI != null && !ORI.isEmpty()) {
			sb.append("@ORI=");
			sb.append(ORI.toUpperCase());
			sb.append(delim);
		} 
		
		return sb.toString();
	}
	
	/**
	 * Gets NCIC Logon information
	 */
	public static String getOperatorInfoNCIC(String delim, String operatorName, String requestorName, String agencyName, String ORI) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("OPR=");
		if(operatorName != null && !operatorName.isEmpty()) { 
			sb.append(operatorName.toUpperCase());
		} else {
			sb.append("@ONAME");
		}
		sb.append(delim);
		sb.append("FOR=");
		if(requestorName == null || requestorName.isEmpty() ||
				agencyName == null || agencyName.isEmpty()) {
			sb.append("@RNAME_ANAME");
		} else {
			sb.append(requestorName.toUpperCase());
			sb.append("/");
			sb.append(agencyName.toUpperCase());
		}
		sb.append(delim);
		if(ORI != null && !ORI.isEmpty()) {
			sb.append("@ORI=");
			sb.append(ORI.toUpperCase());
			sb.append(delim);
		} 
		
		return sb.toString();
	}
	
	public static List<Object> getTPImageData(String original) throws IOException {
		List<Object> returnObj = new ArrayList<>();
		
		// The title is the text before the first "CTCImage" minus its first 9 chars. The image
		// begins 9 chars after the marker. Without the marker, indexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		String title = original.substring(0, original.indexOf("CTCImage"));
		title = title.substring(9, title.length());
		String image = original.substring(original.indexOf("CTCImage"), original.length());
		image = image.substring(9, image.length());
		
		// The MIME decoder ignores line breaks, so a wrapped payload still decodes. The list holds
		// the title String, then the byte array.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		returnObj.add(title);
		returnObj.add(decoder.decode(image));
		
		return returnObj;
		
		
	}
}
