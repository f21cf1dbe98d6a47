package com.garvilia.leaccess.util;

import com.garvilia.coreutil.JXMLTools;
import com.garvilia.coreutil.STRINGCOLLECTION;
import com.garvilia.coreutil.STRUTIL;
import com.garvilia.tims.Address;
import com.garvilia.tims.Name;

public class LeinFunctions {
    /* *  
      @param fullstreetaddress This is the line of text that includes ALL parts of the address(Street, City, State, Zip). 
      	Address number is assume to be the first piece of text found but this is not mandatory.
      	If no address number is found, the address number is omitted.
      	If no state is found, the state code defaults to "MI".
        
        EXAMPLES: 
        		123 NE Ripple Ln Jackson  Tn   38305
        		123 NE Ripple Ln Jackson  38305 
        		123 NE Ripple Ln Jackson  
        	  
      @param anAddress Addresswrapper to store the address items extracted 
    */
    public static void extractFullAddress(String fullstreetaddress, Address anAddress) {
      int numitems; 
      String[] splitItems;
      String street , city ;
      int starttokenidx , endtokenidx, idx, laststreetidx ;
      boolean keepappending;
      
      //.. Check for address number preceding the Address START HERE
      splitItems = STRUTIL.Split(fullstreetaddress, " ");
      // Tokens can be empty where spaces repeat. The loops below skip them or treat them as a
      // break.
      numitems = splitItems.length;
      // The street starts at starttokenidx - 1, which is token 0 when there is no number and token
      // 1 after a number.
      starttokenidx = 1;
      // Only a first token that parses as an integer becomes the street number.
      if ( STRUTIL.StrToInt(splitItems[0],-1) != -1 ) {
          anAddress.setStreetNumber(splitItems[0]);
          starttokenidx = 2;
      }
      
      //City is scanned starting from the last item. Last item is checked if it is a ZIP
      endtokenidx = numitems - 1;
      // The zip is taken only from the very last token, before any state.
      if ( JXMLTools.IsZip(splitItems[endtokenidx]) ) {
          anAddress.setPostalCode ( splitItems[endtokenidx] ) ;
          endtokenidx -= 1;
      }
      
      // This skips blanks back to the last real word and never goes below index 0.
      for (; endtokenidx > 0 && splitItems[endtokenidx].length() == 0; endtokenidx--) {}
      
      // state code found, extract it; else default to MI.
      if (JXMLTools.IsState(splitItems[endtokenidx])) {
          anAddress.setStateCode ( splitItems[endtokenidx] ) ;
          endtokenidx -= 1 ;
      }
      else {
          // A missing or unrecognised state still produces "MI".
          anAddress.setStateCode ( "MI" ) ;
      }
      
      for (; endtokenidx > 0 && splitItems[endtokenidx].length() == 0; endtokenidx--) {}
      
      // With no tokens left, the street and city are never set.
      if ( endtokenidx < 0 ) return ;

      //.. Extract Street ( Street starts from starttokenidx - 1 )
      //below is the code for determining if rest of the string is street or city
      //keepappending will be true only until we hit a road/street type or comma
      //rest of the tokens will be added to city
      street = splitItems[starttokenidx - 1];
      keepappending = true;
      laststreetidx = starttokenidx - 1;
      
      // The loop stops before endtokenidx, so the last remaining token always goes to the city.
      // For "123 NE Ripple Ln Jackson  Tn   38305" the number is 123, the zip 38305 and the state
      // Tn, so endtokenidx points at Jackson. The street gathers NE, Ripple and Ln and stops at
      // the road type, so the city is "Jackson".
      for (idx = starttokenidx; idx < endtokenidx; idx++) { 
          if (keepappending) {
          	//check if word is a road or street(last word since we are appending as we go)
          	if ( JXMLTools.IsRoadOrStreet(splitItems[idx]) ) 
          		keepappending = false; 
          	//check to see if word contains a comma at the end
         	if ( splitItems[idx].endsWith(",") ) {
         		keepappending = false; 
         		splitItems[idx] = STRUTIL.RemoveTrailingComma(splitItems[idx]);
         	}
         	// An empty token from a doubled space ends the street, so any words after it go to the
         	// city.
         	if ( splitItems[idx].length() == 0 ) 
         		keepappending = false; 
         	else 
         		street += " " + splitItems[idx] ;
         	laststreetidx = idx;
          }	  
      }
      
      // This skips blanks between the last street word and the first city word.
      for (idx = laststreetidx + 1; idx <= endtokenidx && splitItems[idx].length() == 0; idx++) {}
      city = "";
      if (idx <= endtokenidx) {
           city = STRUTIL.RemoveTrailingComma(splitItems[idx]);
           
    	   // Every non-empty token up to endtokenidx joins the city with its trailing comma
    	   // removed.
    	   for (int j = idx + 1; j <= endtokenidx; j++) {
               // blank entries between words are skipped
               if ( splitItems[j].length() != 0 ) {
	               city += " " + STRUTIL.RemoveTrailingComma(splitItems[j]);
               }
	       }
      }
      anAddress.setStreetName(street); 
      anAddress.setCity(city);
    }
    
    /* *  
      Builds an address from a street line and a city/zip line; the state code defaults to "MI".
    */
    public static Address extract2LineAddr(String line1, String line2, Name person) {
    	// The city is every token of line2 except the last. The state is set only when line2 has
    	// at least two tokens.
    	int itemCount;
    	STRINGCOLLECTION line2parts;
    	Address anAddress = new Address();
    	extractStreetAddress(line1, anAddress);
        line2parts = STRUTIL.tokenizeLineToStringCollection(line2, 2);
        itemCount = line2parts.GetSize();
        if (itemCount >= 2) {
	    	// The last token is left out of the city even when it is not a zip.
	    	anAddress.setCity ( line2parts.GetListing(0, itemCount - 1, " ", false) ) ;
	    	
	    	// Extract Zip
	    	if ( JXMLTools.IsZip(line2parts.ElementAt(itemCount - 1))  ) 
	        	anAddress.setPostalCode( line2parts.ElementAt(itemCount - 1) ) ;
	    	
	        anAddress.setStateCode ( "MI" ) ;
        } // end If item count is least 2;
        
    	// The address is added to person only when one is given, and it is returned either way.
    	if(person != null) person.addAddress(anAddress);
    	return anAddress;
    }
    
    /**
     * The line is split at a double space. The part before it is parsed as the street and the part
     * after it as the city and zip, the same way as in extract2LineAddr.
     */
    public static Address extract1LineAddr(String line1, Name person) {
    	int itemCount;
    	STRINGCOLLECTION line2parts;
    	Address anAddress = new Address();
    	String tempStr[] = splitIn2AndTrim(line1, "  ");
    	extractStreetAddress(tempStr[0], anAddress);
        line2parts = STRUTIL.tokenizeLineToStringCollection(tempStr[1], 2);
        itemCount = line2parts.GetSize();
        if (itemCount >= 2) {
	    	anAddress.setCity ( line2parts.GetListing(0, itemCount - 1, " ", false) ) ;
	    	
	    	// Extract Zip
	    	if ( JXMLTools.IsZip(line2parts.ElementAt(itemCount - 1))  ) 
	        	anAddress.setPostalCode( line2parts.ElementAt(itemCount - 1) ) ;
	    	
	        anAddress.setStateCode ( "MI" ) ;
        } // end If item count is least 2;
        
    	if(person != null) person.addAddress(anAddress);
    	return anAddress;
    }
    
    /**
     * This accepts only 2, 3 or 4 words once conjunctions are removed. Any other count returns
     * false and leaves person unchanged.
     */
    public static boolean extractReadableName(String nameLine, Name person ) {
    	String[] parts;
    	boolean nameSet = false;
    	int num;
    	nameLine = JXMLTools.RemoveConjunctions(nameLine);
    	parts = STRUTIL.tokenizeLine(nameLine,1);
    	num = parts.length; 
    	
    	if(num == 2) {
    		person.setFirstname(parts[0]);
    		person.setLastname(parts[1]);
    		nameSet = true;
    	} else if(num == 3) {
    		person.setFirstname(parts[0]);
    		// "John Smith Jr" gives first John, last Smith and suffix Jr, while "John A Smith"
    		// gives middle A.
    		if(JXMLTools.IsSuffix(parts[2])) {
        		person.setLastname(parts[1]);
        		person.setSuffix(parts[2]);
    		} else {
	    		person.setMiddlename(parts[1]);
	    		person.setLastname(parts[2]);
    		}
    		nameSet = true;
    		
    	} else if(num == 4) {
    		person.setFirstname(parts[0]);
    		if(JXMLTools.IsSuffix(parts[3])) {
        		person.setMiddlename(parts[1]);
        		person.setLastname(parts[2]);
        		person.setSuffix(parts[3]);
    		} else {
	    		// Without a suffix, the two inner words together form the middle name.
	    		person.setMiddlename(parts[1] + " " + parts[2]);
	    		person.setLastname(parts[3]);
    		}
    		nameSet = true;
    	}
    	return nameSet;
    }
    
    /**
     * A single token becomes the whole street name. Otherwise the first token is the street number
     * whether or not it is numeric.
     */
    public static void extractStreetAddress(String line, Address anAddress ) {
    	STRINGCOLLECTION line1parts;
    	
    	line1parts = STRUTIL.tokenizeLineToStringCollection(line, 1);
    	if(line1parts.GetSize() ==  1) anAddress.setStreetName(line);
    	else {
	    	anAddress.setStreetNumber( line1parts.ElementAt(0) ) ;
	    	line1parts.Remove(0);
	    	anAddress.setStreetName ( line1parts.GetListing( " " , false) ) ;
    	}
    }

    /**
     * This expects "Last, First Middle" with exactly one comma. "Smith, John A B" sets middle A,
     * and B is dropped.
     */
    public static boolean processName(String name, Name person) {
   		String [] parts;
    	boolean nameSet= false;
    	parts = STRUTIL.Split(name, ",");
    	if(parts.length == 2) {
    		person.setLastname(parts[0]);
    		parts = STRUTIL.Split(parts[1].trim(), " ");
    		person.setFirstname(parts[0]);
    		if(parts.length > 1)
    			person.setMiddlename(parts[1]);
    		nameSet = true;
    	}
    	return nameSet;
    }
    
    public static String[] splitIn2AndTrim(String str, String sep) {
        String[] strs = STRUTIL.SplitIn2(str, sep);
        strs[0] = strs[0].trim();
        // Only the second element is null-checked before trimming.
        if(strs[1] != null) strs[1] = strs[1].trim();
        return strs;
    }
}
