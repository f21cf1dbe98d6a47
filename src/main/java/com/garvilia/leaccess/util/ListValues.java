/*
 * Supplies code-to-label lookup tables for property loss and property class fields, plus a
 * partial-key search over any such map. Each getter builds a new LinkedHashMap on every call, so
 * entries come back in insertion order and a caller may change its copy without affecting later
 * calls or other callers.
 */
package com.garvilia.leaccess.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListValues {
	
	/**
	 * Keys are single characters: digit codes 0 to 9 with 8 absent, followed by letter codes, all
	 * in the order a list display would show them.
	 */
	public static Map<String, String> getPropertyLossTypes() {
		Map<String, String> theMap = new LinkedHashMap<>();
		theMap.put("0", "None");
		theMap.put("1", "Stolen and Recovered");
		theMap.put("2", "Burned");
		theMap.put("3", "Counterfeited/Forged");
		theMap.put("4", "Destroyed/Damaged/Vandalized");
		theMap.put("5", "Recovered");
		theMap.put("6", "Seized");
		theMap.put("7", "Stolen");
		theMap.put("9", "Unknown");
		theMap.put("F", "Found");
		theMap.put("L", "Lost");
		theMap.put("M", "Misappropriated");
		theMap.put("R", "Returned");
		theMap.put("X", "Evidence");
		
		return theMap;
	}
	
	/**
	 * Keys are two-digit zero-padded strings, and the sequence has gaps (no 40, 50-58, 60-63,
	 * 81-87 or 89-98), so callers must not assume every number in the range has a label.
	 */
	public static Map<String, String> getPropertyClassTypes() {
		Map<String, String> theMap = new LinkedHashMap<>();
		theMap.put("01", "Aircraft");
		theMap.put("02", "Alcohol");
		theMap.put("03", "Automobiles");
		theMap.put("04", "Bicycles");
		theMap.put("05", "Buses");
		theMap.put("06", "Clothes/Furs");
		theMap.put("07", "Computer Hardware/Software");
		theMap.put("08", "Consumable Goods");
		theMap.put("09", "Credit/Debit Cards");
		theMap.put("10", "Drugs/Narcotics");
		theMap.put("11", "Drug/Narcotic Equipment");
		theMap.put("12", "Farm Equipment");
		theMap.put("13", "Firearms");
		theMap.put("14", "Gambling Equipment");
		theMap.put("15", "Heavy Construction/Industrial Equipment");
		theMap.put("16", "Household Goods");
		theMap.put("17", "Jewelry/Precious Metals");
		theMap.put("18", "Livestock");
		theMap.put("19", "Merchandise");
		theMap.put("20", "Money");
		theMap.put("21", "Negotiable Instruments");
		theMap.put("22", "Nonnegotiable Instruments");
		theMap.put("23", "Office Equipment");
		theMap.put("24", "Other Motor Vehicles");
		theMap.put("25", "Purses/Handbags/Wallets");
		theMap.put("26", "Radios/TVs/VCRs");
		theMap.put("27", "Recordings Audio/Visual");
		theMap.put("28", "Recreational Vehicles");
		theMap.put("29", "Structures-Single Occupancy Dwelling");
		theMap.put("30", "Structures-Other Dwellings");
		theMap.put("31", "Structures-Other Commercial/Business");
		theMap.put("32", "Structures-Industrial/Manufacturing");
		theMap.put("33", "Structures-Public/Community");
		theMap.put("34", "Structures-Storage");
		theMap.put("35", "Structures-Other");
		theMap.put("36", "Tools");
		theMap.put("37", "Trucks");
		theMap.put("38", "Vehicle Parts/Accessories");
		theMap.put("39", "Watercraft");
		theMap.put("41", "Aircraft Parts/Accessories");
		theMap.put("42", "Artistic Supplies/Accessories");
		theMap.put("43", "Building Materials");
		theMap.put("44", "Camping/Hunting/Fishing Equipment/Supplies");
		theMap.put("45", "Chemicals");
		theMap.put("46", "Collections/Collectibles");
		theMap.put("47", "Crops");
		theMap.put("48", "Documents/Personal or Business");
		theMap.put("49", "Explosives");
		theMap.put("59", "Firearm Accessories");
		theMap.put("64", "Fuel");
		theMap.put("65", "Identity Documents");
		theMap.put("66", "Identity-Intangible");
		theMap.put("67", "Law Enforcement Equipment");
		theMap.put("68", "Lawn/Yard/Garden Equipment");
		theMap.put("69", "Logging Equipment");
		theMap.put("70", "Medical/Medical Lab Equipment");
		theMap.put("71", "Metals, Non-Precious");
		theMap.put("72", "Musical Instruments");
		theMap.put("73", "Pets");
		theMap.put("74", "Photographic/Optical Equipment");
		theMap.put("75", "Portable Electronic Equipment");
		theMap.put("76", "Recreational/Sports Equipment");
		theMap.put("77", "Pending Inventory");
		theMap.put("78", "Trailers");
		theMap.put("79", "Watercraft Equipment/Parts/Accessories");
		theMap.put("80", "Weapons Other");
		theMap.put("88", "Other");
		theMap.put("99", "Special Category");
		
		return theMap;
		
	}

	/**
	 * Search the map for a key containing the key given and return the value of that pair.
	 * key can be exact match or just a portion of it.
	 * @param key
	 * @param theMap
	 * @return the value found, or an empty string
	 */
	public static String findValueByKey(String key, Map<String, String> theMap) {
		String retVal = "";
		// A null map, a null key or an empty key returns the empty string rather than throwing, so
		// callers never get null back.
		if(theMap == null || key == null || key.isEmpty()) return retVal;
	    Iterator it = theMap.entrySet().iterator();
	    while (it.hasNext()) {
	    	// The raw Map.Entry casts rely on the map's keys and values being Strings, which the
	    	// Map<String, String> parameter type enforces at compile time for generic callers.
	    	Map.Entry pairs = (Map.Entry)it.next();
	    	String theKey = (String) pairs.getKey();
	    	// Matching uses contains, not equals, and stops at the first hit in insertion order,
	    	// so a short key can land on a longer code first: with the class map, "1" matches "01"
	    	// and returns "Aircraft" rather than the "10" or "11" entries, while "4" returns
	    	// "Bicycles" from "04". A key found nowhere falls through and returns "".
	    	if(theKey.contains(key)) {
	    		retVal = (String) pairs.getValue();
	    		break;
	    	}
	    }
	    
	    return retVal;
	}
}
