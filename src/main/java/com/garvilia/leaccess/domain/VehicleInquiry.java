/*
 * Builds a delimited vehicle query message from a vehicle, a search type and several optional
 * identifiers, plus a one-line summary of the vehicle for display. Callers set the fields and the
 * delimiter through the setters, then call getQueryString. It writes "Q." and numbered key=value
 * fields chosen by which identifier is present, adds operator details from LeinInfo, and ends with
 * appendAdditionalInfoToQueryString. getQHITQueryString builds a shorter message with the same
 * inherited builder and delimiter. Both methods rebuild bufQueryStr from scratch on each call, so
 * everything must be set before calling.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.coreutil.STRUTIL;
import com.garvilia.leaccess.util.LeinInfo;
import com.garvilia.tims.Name;
import com.garvilia.tims.Vehicle;

import org.apache.log4j.Logger;

public class VehicleInquiry extends BaseInquiry implements LEAccessI
{
   private static Logger log = Logger.getLogger(VehicleInquiry.class);
   private Vehicle vehicle;
   private Name name;
   private String platedate;
   private String platetype;
   private String OAN;
   private String loJack;
   private String manufacturer;
   private String refnum;
   /**
    * Compared with SEARCH_BY_VIN or SEARCH_BY_PLATE using case-sensitive equals, so only those
    * exact strings select the VIN or plate branch.
    */
   private String searchType;
   public final String SEARCH_BY_PLATE = "PLATE_SEARCH";
   public final String SEARCH_BY_VIN = "VIN_SEARCH";

   private String ori;
   private String operator;
   private String agency;
   private String requestor;
   private boolean qHit;

   public VehicleInquiry()
   {
   }

   /**
    * Leaves searchType null, and getQueryString reads it only when no LoJack, OAN or reference
    * number is set, so set it before relying on VIN or plate searches.
    */
   public VehicleInquiry(Vehicle vehicle, Name name)
   {
      this.vehicle = vehicle;
      this.name = name;
   }

   public Name getName()
   {
      return name;
   }

   public void setName(Name name)
   {
      this.name = name;
   }

   public Vehicle getVehicle()
   {
      return vehicle;
   }

   public void setVehicle(Vehicle vehicle)
   {
      this.vehicle = vehicle;
   }

   public String getOAN()
   {
      return OAN;
   }

   public void setOAN(String OAN)
   {
      this.OAN = OAN;
   }

   public String getLoJack()
   {
      return loJack;
   }

   public void setLoJack(String loJack)
   {
      this.loJack = loJack;
   }

   public String getManufacturer()
   {
      return manufacturer;
   }

   public void setManufacturer(String manufacturer)
   {
      this.manufacturer = manufacturer;
   }

   public String getPlatedate()
   {
      return platedate;
   }

   public void setPlatedate(String platedate)
   {
      this.platedate = platedate;
   }

   public String getPlatetype()
   {
      return platetype;
   }

   public void setPlatetype(String platetype)
   {
      this.platetype = platetype;
   }

   public String getRefnum()
   {
      return refnum;
   }

   public void setRefnum(String refnum)
   {
      this.refnum = refnum;
   }

   public String getSearchType()
   {
      return searchType;
   }

   public void setSearchType(String searchType)
   {
      this.searchType = searchType;
   }

    public boolean isqHit() {
        return qHit;
    }

    public void setqHit(boolean qHit) {
        this.qHit = qHit;
    }


   /**
    * Builds the full message in a fixed order: Q., at most one identifier group, optional 43=YES,
    * operator info, optional 52 reason, then additional info.
    */
   @Override
   public String getQueryString()
   {
      try
      {
         // A new builder on every call keeps a second call from appending to the text of the first
         // message.
         bufQueryStr = new StringBuilder();
         // The identifier branches below are exclusive and checked in the order LoJack, OAN,
         // reference number, VIN, plate, and the first one set decides the fields, so a LoJack
         // value hides an OAN in the same inquiry; if none applies, no identifier field is
         // written.
         bufQueryStr.append("Q.");
         bufQueryStr.append(delimiter);
         //Getting Lojack

          if (STRUTIL.IsStringSet(loJack)) {
              if (STRUTIL.IsStringSet(choice47_SOS)) {
                  bufQueryStr.append("47=");
                  bufQueryStr.append(choice47_SOS);
                  bufQueryStr.append(delimiter);
              }
              bufQueryStr.append("76=");
              bufQueryStr.append(loJack);
              bufQueryStr.append(delimiter);
          } else if (STRUTIL.IsStringSet(OAN)) {
              if (STRUTIL.IsStringSet(choice47_SOS)) {
                  bufQueryStr.append("47=");
                  bufQueryStr.append(choice47_SOS);
                  bufQueryStr.append(delimiter);
              }
              bufQueryStr.append("36=");
              bufQueryStr.append(OAN);
              bufQueryStr.append(delimiter);
          } //Else if (There is a reference number)
          else if (STRUTIL.IsStringSet(refnum)) {
              if (STRUTIL.IsStringSet(choice47_SOS)) {
                  bufQueryStr.append("47=");
                  bufQueryStr.append(choice47_SOS);
                  bufQueryStr.append(delimiter);
              }
              bufQueryStr.append("30=");
              bufQueryStr.append(refnum);
              bufQueryStr.append(delimiter);
          } //Else if (The query is a VIN Search)
          else if (vehicle != null && STRUTIL.IsStringSet(vehicle.getVin()) && searchType.equals(SEARCH_BY_VIN)) {
              // Reached only with a non-blank VIN and searchType exactly SEARCH_BY_VIN, otherwise
              // control falls through to the plate test; without choice47_SOS the field defaults
              // to 47=53.
              if (STRUTIL.IsStringSet(choice47_SOS)) {
                  bufQueryStr.append("47=");
                  bufQueryStr.append(choice47_SOS);
                  bufQueryStr.append(delimiter);
              } else {
                  bufQueryStr.append("47=53");
                  bufQueryStr.append(delimiter);
              }
              bufQueryStr.append("32=");
              bufQueryStr.append(vehicle.getVin());
              bufQueryStr.append(delimiter);

              if (STRUTIL.IsStringSet(vehicle.getStatecode())) {
                  bufQueryStr.append("10=");
                  bufQueryStr.append(vehicle.getStatecode());
                  bufQueryStr.append(delimiter);
              }
              // Is this vin search by year?
              if (STRUTIL.IsStringSet(vehicle.getVehicleyear())) {
                  // Example: year 2010, make FORD, no manufacturer and model F150 give
                  // 33=2010/FORD/F150, with make and manufacturer joined and no separator between
                  // them.
                  bufQueryStr.append("33=");
                  bufQueryStr.append(vehicle.getVehicleyear());

                  //The year is followed by /make+manufacturer/model
                  String Make = vehicle.getMake();
                  String Model = vehicle.getModel();
                  //A make of AUTO alone leaves the make and model parts empty
                  if ((STRUTIL.IsStringSet(Make) && !Make.equals("AUTO")) || STRUTIL.IsStringSet(manufacturer) || STRUTIL.IsStringSet(Model)) {
                      // A make of AUTO is still written when a manufacturer or model is set, e.g.
                      // AUTO with model X gives /AUTO/X.
                      bufQueryStr.append("/");
                      if (STRUTIL.IsStringSet(Make)) {
                          bufQueryStr.append(Make);
                      }
                      if (STRUTIL.IsStringSet(manufacturer)) {
                          bufQueryStr.append(manufacturer);
                      }

                      bufQueryStr.append("/");

                      if (STRUTIL.IsStringSet(Model)) {
                          bufQueryStr.append(Model);
                      }

                  } else {
                      // Year 2010 with only make AUTO, or with no make, model or manufacturer,
                      // gives 33=2010//.
                      bufQueryStr.append("//");
                  }

                  bufQueryStr.append(delimiter);
              } //Else the query is a platetag Search
          } else if (vehicle != null && STRUTIL.IsStringSet(vehicle.getPlatetag()) && searchType.equals(SEARCH_BY_PLATE)) {
              //If User is searching by platetag, Search with 11 and send platetag.
              //The plate needs to read like this 31=date/state/plate# BUT IF THE PLATEDATE IS EMPTY AND THE STATE IS MI THEN SEND IT REGULAR
              if (STRUTIL.IsStringSet(choice47_SOS)) {
                  bufQueryStr.append("47=");
                  bufQueryStr.append(choice47_SOS);
                  bufQueryStr.append(delimiter);
              } else {
                  // Without choice47_SOS, plate searches default to 47=11.
                  bufQueryStr.append("47=11");
                  bufQueryStr.append(delimiter);
              }
              // The 31=date/state/plate form is used when a plate date exists or the state is
              // anything but MI, including a null state, because the literal is the side that
              // calls the comparison; e.g. state OH, plate ABC123 and no date give 10=OH then
              // 31=/OH/ABC123, while an MI plate with no date sends only 13=ABC123.
              if (STRUTIL.IsStringSet(platedate) || !"MI".equalsIgnoreCase(vehicle.getStatecode())) {
                  if (STRUTIL.IsStringSet(vehicle.getStatecode())) {
                      bufQueryStr.append("10=");
                      bufQueryStr.append(vehicle.getStatecode());
                      bufQueryStr.append(delimiter);
                  }
                  bufQueryStr.append("31=");
                  // A missing date still leaves the leading slash, so the state and plate keep
                  // their positions.
                  bufQueryStr.append(this.platedate == null ? "" : this.platedate);
                  bufQueryStr.append("/");
                  if (STRUTIL.IsStringSet(vehicle.getStatecode())) {
                      bufQueryStr.append(vehicle.getStatecode());
                  }
                  bufQueryStr.append("/");
                  if (STRUTIL.IsStringSet(vehicle.getPlatetag())) {
                      bufQueryStr.append(vehicle.getPlatetag());
                  }
                  bufQueryStr.append(delimiter);
              } // MI plate without a plate date
              else {
                  if (STRUTIL.IsStringSet(vehicle.getPlatetag())) {
                      bufQueryStr.append("13=");
                      bufQueryStr.append(vehicle.getPlatetag());
                      bufQueryStr.append(delimiter);
                  }
              }
              //If there is a plate type include it in the query
              if (STRUTIL.IsStringSet(platetype)) {
                  // Added after either plate form.
                  bufQueryStr.append("28=");
                  bufQueryStr.append(platetype);
                  bufQueryStr.append(delimiter);
              }
          }

         // The cancel flag and the operator info are written whichever identifier branch ran, and
         // also when none did.
         if(cancelled_43) {
            bufQueryStr.append("43=YES");
            bufQueryStr.append(delimiter);
         }

         
         //Then Append the operator info
         bufQueryStr.append(LeinInfo.getOperatorInfo(delimiter, operator, requestor, agency, ori));
        // Sent only when the reason is non-blank after trimming, and the second part falls back to
        // N when choice52_Insight is null or empty; e.g. reason R with no insight gives 52=R/N.
        if (choice52_Reason != null && !choice52_Reason.trim().equals(""))
        {
            bufQueryStr.append("52=");
            bufQueryStr.append(choice52_Reason);
            bufQueryStr.append("/");
            if (choice52_Insight != null && !choice52_Insight.equals("")) {
                bufQueryStr.append(choice52_Insight);
            } else {
                bufQueryStr.append("N");
            }
            bufQueryStr.append(delimiter);
        }
         appendAdditionalInfoToQueryString();
      }
      catch(Exception e)      {
         // Any exception while building is logged and the method returns null instead of a partly
         // built string, so callers must handle null.
         log.error("Could not build vehicle query string: " + e);
         return null;
      }
      return bufQueryStr.toString();
   }

   /**
    * Writes the QHIT literal with its trailing space, the delimiter, a 47 field only when
    * choice47_SOS is non-blank after trimming, then the additional info; no vehicle or operator
    * fields are included.
    */
   @Override
   public String getQHITQueryString()
   {
       bufQueryStr = new StringBuilder();

       bufQueryStr.append("QHIT ");

       bufQueryStr.append(delimiter);

      if(choice47_SOS != null && choice47_SOS.trim().length() > 0) {
         bufQueryStr.append("47=");
         bufQueryStr.append(choice47_SOS);
         bufQueryStr.append(delimiter);
      }

      appendAdditionalInfoToQueryString();

      return bufQueryStr.toString();
   }

   @Override
   public String getDelimiter() {
      return delimiter;
   }

   /**
    * Sets the inherited delimiter that separates every field in both query strings.
    */
   @Override
   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter;
   }

   /**
    * ORI, operator, agency and requestor are stored to be passed to LeinInfo.getOperatorInfo when
    * the query string is built.
    */
   @Override
   public void setORI(String ori)
   {
      this.ori = ori;
   }

   @Override
   public void setOperator(String operator)
   {
      this.operator = operator;
   }

   @Override
   public void setAgency(String agency)
   {
      this.agency = agency;
   }


   @Override
   public void setRequestor(String requestor)
   {
      this.requestor = requestor;
   }



   @Override
   public String getORI()
   {
      return ori;
   }

   @Override
   public String getOperator()
   {
      return operator;
   }

   @Override
   public String getAgency()
   {
      return agency;
   }

   @Override
   public String getRequestor()
   {
      return requestor;
   }

  /**
   * With no vehicle, returns only the prefix; otherwise it lists VIN, plate, make, model, colour
   * and year, adding /color2 only when the second colour is non-blank after trimming, e.g. COLOR:
   * RED/WHITE.
   */
  @Override
  public String getDescription()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("Vehicle Query: ");
    if (vehicle == null) {
      return sb.toString();
    }
    sb.append("VIN: ");
    sb.append(vehicle.getVin());
    sb.append(", PLATE: ");
    sb.append(vehicle.getPlatetag());
    sb.append(", MAKE: ");
    sb.append(vehicle.getMake());
    sb.append(", MODEL: ");
    sb.append(vehicle.getModel());
    sb.append(", COLOR: ");
    sb.append(vehicle.getColor1());
    if ((vehicle.getColor2() != null) && (vehicle.getColor2().trim().length() > 0)) {
      sb.append("/");
      sb.append(vehicle.getColor2());
    }
    sb.append(", YEAR: ");
    sb.append(vehicle.getVehicleyear());
    return sb.toString();
  }

  @Override
  public String getQueryTypeDescr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setDescription(String description)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setQueryTypeDescr(String querydescription)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
