/*
 * Turns the Property and Incident elements under one XML element into domain objects and a
 * plain-text report. parseXml loads the two static code maps once, resets the working Property,
 * Incident and domList, then runs the property pass and the base class's incident pass. Each pass
 * fills one working object per XML element, adds it to domList and swaps in a fresh one.
 * Properties therefore come before incidents in both the report and domList.
 */
package com.garvilia.leaccess.parsers;

import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.util.ListValues;
import com.garvilia.tims.Incident;
import com.garvilia.tims.Property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleXMLParser  extends BaseXMLParser implements XmlParserI{
	/**
	 * Working object for the property being read; it is replaced after each add to domList or
	 * failed parse, so no two list entries share it.
	 */
	private Property theProperty;	  
     
    //Code lists for property loss types and property classes
	private static Map<String,String> propertyLossTypes;
	/**
	 * Both maps are static, so once loaded they are shared by every instance.
	 */
	private static Map<String,String> propertyClassTypes;
	/**
	 * Parse article XML property entries into a string
	 * @param elem
	 * @return formatted property summary
	 */
	private String parsePropertySection(Element elem){
		StringBuilder sb=new StringBuilder();
	    // Two columns, each left-justified and padded to 32 characters, for example "SERIAL #:
	    // AB12" (14 chars) gets 18 trailing spaces; longer text is not cut.
	    String line="%1$-32s %2$-32s\r\n";
	    NodeList nProp;

	    nProp=elem.getElementsByTagNameNS("*", "Property");
		System.out.println("Made it past getting property nodes");
		if(nProp != null){
			for(int i=0;i<nProp.getLength();i++)	{
			try{
				// A failure anywhere in this block skips the appends below, so a bad property adds
				// no text and no list entry.
				Element ePropData = (Element) nProp.item(i);

				if(ePropData.getElementsByTagNameNS("*", "PropertyDescriptionText") != null){
					// getNodeValue returns three spaces, not an empty string, when the tag is
					// absent or has no child.
					theProperty.setDescription(getNodeValue(ePropData.getElementsByTagNameNS("*", "PropertyDescriptionText")));
				}else{ theProperty.setDescription(""); }
				
				NodeList nPropAssignedDetail=ePropData.getElementsByTagNameNS("*", "PropertyAssignedIDDetails");
				// item(0) is null when the tag is absent, which the following null check relies
				// on.
				Element ePropAssignedDetail=(Element)nPropAssignedDetail.item(0);
				if(ePropAssignedDetail != null && ePropAssignedDetail.getElementsByTagNameNS("*", "PropertySerialID") != null){
					theProperty.setSerialnumber(getNodeValue(ePropAssignedDetail.getElementsByTagNameNS("*", "PropertySerialID")));
				}else{theProperty.setSerialnumber("");}
				
				NodeList nPropertyDisposition=ePropData.getElementsByTagNameNS("*", "PropertyDisposition");
				Element ePropertyDisposition=(Element)nPropertyDisposition.item(0);
				if(ePropertyDisposition != null && ePropertyDisposition.getElementsByTagNameNS("*", "PropertyDispostionCode") != null){
					theProperty.setPropertylosstype(getNodeValue(ePropertyDisposition.getElementsByTagNameNS("*", "PropertyDispostionCode")));
				}else{ theProperty.setPropertylosstype(""); }
				
				
				if(ePropData.getElementsByTagNameNS("*", "PropertyPhysicalDetails") != null){
					NodeList nPropertyPhysicalDetail=ePropData.getElementsByTagNameNS("*", "PropertyPhysicalDetails");
					Element ePropertyPhysicalDetail=(Element)nPropertyPhysicalDetail.item(0);
					if(ePropertyPhysicalDetail != null && ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyBrandName") != null){
						theProperty.setMake(getNodeValue(ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyBrandName")));
					}else{ theProperty.setMake("");	 }
					
					if(ePropertyPhysicalDetail != null && ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyModelName") != null){
						theProperty.setModel(getNodeValue(ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyModelName")));
					}else{  theProperty.setModel("");  }
					
					if(ePropertyPhysicalDetail != null && ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyCategoryCode.nibrsPropertyCategory") != null){
						theProperty.setPropertyclass(getNodeValue(ePropertyPhysicalDetail.getElementsByTagNameNS("*", "PropertyCategoryCode.nibrsPropertyCategory")));
					}else{  theProperty.setPropertyclass("");  }
				}
				if(ePropData.getElementsByTagNameNS("*", "PropertyValueDetails") != null){
					NodeList nPropertyValueDetail=ePropData.getElementsByTagNameNS("*", "PropertyValueDetails");
					Element ePropertyValueDetail=(Element)nPropertyValueDetail.item(0);
					if (ePropertyValueDetail != null){
						if(ePropertyValueDetail.getElementsByTagNameNS("*", "PropertyOtherValue") != null){
							NodeList nPropertyOtherValue=ePropertyValueDetail.getElementsByTagNameNS("*", "PropertyOtherValue");
							Element ePropertyOtherValue=(Element)nPropertyOtherValue.item(0);
							// A missing amount comes back as three spaces, which isBlank treats as
							// blank, so the value becomes ZERO; a non-numeric amount makes
							// BigDecimal throw and the whole property is dropped by the catch.
							if(ePropertyOtherValue != null && !getNodeValue(ePropertyOtherValue.getElementsByTagNameNS("*", "PropertyValueAmount")).isBlank()){
						     	theProperty.setValue(new BigDecimal(getNodeValue(ePropertyOtherValue.getElementsByTagNameNS("*", "PropertyValueAmount"))));
							}else{ theProperty.setValue(BigDecimal.ZERO);  }
						}
					}
				}
				sb.append("DESCRIPTION: ");
				sb.append(theProperty.getDescription());
				sb.append("\r\n");
				// Category and disposition are printed as the display text looked up from the
				// code, not as the raw code.
				sb.append(String.format(line,"SERIAL #: " + theProperty.getSerialnumber(),"CATEGORY: " + ListValues.findValueByKey(theProperty.getPropertyclass(),propertyClassTypes) ));
				sb.append(String.format(line, "BRAND: " + theProperty.getMake(),"MODEL: " + theProperty.getModel() ));
				sb.append(String.format(line, "VALUE: " + theProperty.getValue(),"DISPOSITION: " + ListValues.findValueByKey(theProperty.getPropertylosstype(),propertyLossTypes) ));
				sb.append("\r\n");
				System.out.println("Property is: " + sb.toString());
				domList.add(theProperty);
				// A fresh object is needed before the next loop pass, otherwise every list entry
				// would be the same mutated Property.
				theProperty=new Property();
			   }catch(Exception e){ System.out.println("ERROR PARSING:"  + e); theProperty=new Property();}
			} 
		} 
		return sb.toString();
	}
	
	@Override
	public String parseXml(Object xmlElem) {
	     StringBuilder sbArticle=new StringBuilder();
	     // Loaded only on the first call while the field is still null.
	     if(propertyLossTypes == null){ propertyLossTypes = ListValues.getPropertyLossTypes(); }
	     if(propertyClassTypes == null){ propertyClassTypes = ListValues.getPropertyClassTypes(); }
 
	     theProperty = new Property();	  
	     theIncident = new Incident();	  
	     // A new list on every call, so getDomainObject returns only this call's objects.
	     domList = new ArrayList<Object>();
	    
	   
	    sbArticle.append(parsePropertySection((Element)xmlElem)); 
		sbArticle.append(parseIncidentSummary((Element)xmlElem));

		
	   	return sbArticle.toString();
	}
	
	@Override
	public List<LEAImageResponse> getImages(Object ePerson, UUID queryID, int messageID, String user){
		// Returns null rather than an empty list.
		return null;
	}
	
	

}
