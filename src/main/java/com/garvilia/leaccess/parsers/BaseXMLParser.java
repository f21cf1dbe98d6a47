package com.garvilia.leaccess.parsers;

import com.garvilia.tims.Incident;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class will contain all base actions like parsing incidents, getting node values, etc. 
 *
 */
abstract class BaseXMLParser {
	private static Logger log = Logger.getLogger(BaseXMLParser.class);
    /**
     * Replaced with a new Incident after each one is added to domList, so each list entry is a
     * separate object.
     */
    protected Incident theIncident;
 	protected List<Object> domList;


	/**
	 * Parse Incident information into string.
	 * @param elem
	 * @return formatted incident summary
	 */
	protected String parseIncidentSummary(Element elem){
	 StringBuilder sb=new StringBuilder();
	 NodeList incidents;
	 ArrayList<String> alIncItems=new ArrayList<String>();
	 incidents=elem.getElementsByTagNameNS("*", "Incident");

	 // getElementsByTagNameNS returns an empty list rather than null, so the header is written
	 // even when there are no incidents.
	 if(incidents != null){
		sb.append("Incident Summary");
		sb.append("\r\n");
		DateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy");

		log.info("formatter made");
		for(int i=0;i<incidents.getLength();i++)	{
			Element incident=(Element)incidents.item(i);

			String formattedDate="";
			// A missing or malformed date leaves DATE empty and the incident dates unchanged. The
			// remaining fields are still parsed.
			try{
				String actDate=getNodeValue(incident.getElementsByTagNameNS("*", "ActivityDate"));
				log.info("HERE IT IS -->" + actDate);
				Date dateUtil = dateParser.parse(actDate);
				// getYear is the year minus 1900 and getMonth is zero-based, which is what this
				// constructor takes, so the calendar day is kept and the time dropped. From and to
				// get the same day.
				theIncident.setFromDate(new java.sql.Date(dateUtil.getYear(),dateUtil.getMonth(), dateUtil.getDate()));
				theIncident.setToDate(new java.sql.Date(dateUtil.getYear(),dateUtil.getMonth(), dateUtil.getDate()));
				formattedDate = dateFormatter.format(theIncident.getFromDate());
			}catch(Exception e){
				log.info("Error: " + e + "    - could not parse xml");
			}	
			// The add order fixes the indexes read below: 0 date, 1 type, 2 description, 3
			// incident number, 4 ORI. Change both together.
			alIncItems.add(formattedDate);
			theIncident.setIncidentType(getNodeValue(incident.getElementsByTagNameNS("*", "ActivityTypeText")));
			alIncItems.add(theIncident.getIncidentType());

			theIncident.setDescription(getNodeValue(incident.getElementsByTagNameNS("*", "ActivityDescriptionText")));
			alIncItems.add(theIncident.getDescription());
           
			NodeList activityIdNodes=incident.getElementsByTagNameNS("*", "ActivityID");
			Element activityId=(Element)activityIdNodes.item(0);
			
			// With no ActivityID, getNodeValue(null) yields three spaces.
			theIncident.setIncidentNumber(getNodeValue(activityId == null ? null : activityId.getElementsByTagNameNS("*", "ID")));
			alIncItems.add(theIncident.getIncidentNumber());

			theIncident.setOri(getNodeValue(activityId == null ? null : activityId.getElementsByTagNameNS("*", "IDSourceText")));
			alIncItems.add(theIncident.getOri());

			log.info("Before the appends");
			sb.append("ID: ");
			sb.append(alIncItems.get(3));
			sb.append("\r\n");
			sb.append("   DATE: ");
			sb.append(alIncItems.get(0));
			sb.append("\r\n");
			sb.append("   TYPE: ");
			sb.append(alIncItems.get(1));
			sb.append("\r\n");
			sb.append("   DESC: ");
			sb.append(alIncItems.get(2));
			sb.append("\r\n");
			sb.append("   SOURCE: ");
			sb.append(alIncItems.get(4));	
			sb.append("\r\n");		

			alIncItems.clear();
			domList.add(theIncident);
			theIncident=new Incident();
			sb.append("\r\n");
		}// close of for loop
		sb.append("\r\n");
	  }
	  return sb.toString();
	}
	
	/**
	 * Return arraylist of domain objects 
	 * @return list of parsed domain objects
	 */
	public Object getDomainObject(){ 
		// This returns the live list, not a copy, so clearDOMList also empties what callers hold.
		return domList;
	}
	
	/**
	 * clear all entries in domList arraylist
	 */
	public void clearDOMList(){
		domList.clear();
	}
	
	/**
	 * Three spaces are returned when the list is null or empty, or when the first match has no
	 * children. Otherwise only the first child's value is read, which is null when that child is
	 * an element.
	 */
	protected String getNodeValue(NodeList nl){
		String val="   ";
		if(nl != null){
			if((nl.getLength() > 0) && (nl.item(0).getChildNodes() != null)){
			  if(nl.item(0).getChildNodes().getLength() > 0){
				 val=nl.item(0).getChildNodes().item(0).getNodeValue();
			  }
		    }
		}
		return val;
	}
	
	 /**
	  * recursive method for looping through the xml to find a particular node/element 
	  * therefore only one value will be returned not usable for multiple nodes/elements
	  * @param node
	  * @param toFind
	  * @return first matching element or null
	  */
	 protected Node GetNodeFromXML(Node node,String toFind )
	 {	
		// The search is depth-first: a child's descendants are searched before its next sibling.
		// Matching uses endsWith on the qualified name, so "ns:ID" matches "ID", and so does
		// "SourceID". A null node gives null.
		Node goodNode=null;
		
		if(node != null){
		
		 NodeList allChildNodes=node.getChildNodes();
	     Node nNode = null;		
		 int num=allChildNodes.getLength();
		 int temp=0;
    
		  for (temp = 0; temp < num; temp++) { 
	       nNode = allChildNodes.item(temp);
           String theNodeName=nNode.getNodeName();
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
  		  	 if(theNodeName.endsWith(toFind)){			  
  		  		goodNode=nNode;	    	   
  		  		break;
	  	   	 }	
            }
  		  	 if (nNode.hasChildNodes()) {
  	  		 	goodNode=GetNodeFromXML(nNode, toFind);
  		  		if(goodNode != null){
  		  			return goodNode;
  		  		}
  		  	 } 
		  }
		}

		return goodNode;
	 }
	 
	 /**
	  * recursive method for looping through the xml to find a particular node/element 
	  * therefore this method will return a string of nodes/elements of the same name
	  * @param node
	  * @param toFind
	  * @param inParent
	  * @return comma separated text of the matching elements
	  */
	 protected String GetMultipleItemsFromXML(Node node,String toFind,String inParent )
	 {	
		// Name and parent name must match exactly, including any prefix. Matches at every depth
		// are joined with ", ", e.g. "A, B". node must not be null.
		String theItems="";
		
		NodeList allChildNodes=node.getChildNodes();
	    Node nNode = null;		
		int num=allChildNodes.getLength();
		int temp=0;
    
		  for (temp = 0; temp < num; temp++) { 
	       nNode = allChildNodes.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
  		         String theNodeName=nNode.getNodeName();
  		  	 if(theNodeName.equals(toFind)){			  
  			   if(inParent != null){
  				 if(nNode.getParentNode().getNodeName().equals(inParent)){
  		  		   if(!theItems.isEmpty()) { theItems+=", "; }//Prepend with a comma
  		  		   theItems+=nNode.getTextContent();
  				 }
  			   } else { 
	    	        if(!theItems.isEmpty()) { theItems+=", "; }//Prepend with a comma
	    	        theItems+=nNode.getTextContent();
  			   }
	  	   	 }	
  		  	 // A matched element is still descended into, so a nested element of the same name
  		  	 // adds its text again.
  		  	 if (nNode.hasChildNodes()) { 
  		  		String nested=GetMultipleItemsFromXML(nNode, toFind, inParent);
  		  		if(!theItems.isEmpty() && !nested.isEmpty()) { theItems+=", "; }//Prepend with a comma
  		  		theItems+=nested;
  		  	 } 
            }           
		  }	

		return theItems;
	 }
}
