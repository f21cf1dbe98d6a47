/*
 * Builds a vehicle query message in a second text format, choosing a VIN request, an OH plate
 * request or an out-of-state plate request by search type and state code. Callers set the vehicle,
 * search type, ORI, operator and delimiter, plus the plate date and type for plates, then call
 * getQueryString. It writes into the inherited builder and ends with
 * appendAdditionalInfoToQueryString. getDescription gives a one-line VIN or plate summary using
 * the same search-type test.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.tims.Name;
import com.garvilia.tims.Vehicle;

import org.apache.log4j.Logger;

public class VehicleInquiryOH extends BaseInquiry implements LEAccessI
{

   private static Logger log =
      Logger.getLogger(VehicleInquiryOH.class);
    private Vehicle vehicle;
    private Name name;
    private String platedate;
    private String platetype;
    private String searchType;
    /**
     * Matched here with equalsIgnoreCase, unlike the case-sensitive test in VehicleInquiry, so
     * vin_search also selects the VIN request.
     */
    public final String SEARCH_BY_PLATE = "PLATE_SEARCH";
    public final String SEARCH_BY_VIN = "VIN_SEARCH";


    private String ori;
    private String keyCode;
    private String operator;
    private String agency;
    private String requestor;
    private boolean qHit;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Every message opens with the operator and the delimiter, and any search type other than
     * SEARCH_BY_VIN is treated as a plate search.
     */
    @Override
    public String getQueryString()
   {
      
      bufQueryStr = new StringBuilder();

      try      {
         //Start with the operator first.
          bufQueryStr.append(operator);
          bufQueryStr.append(delimiter);
          // An exception thrown on a null searchType, vehicle or state code is caught below, which
          // logs it and returns null, so the additional info appended after the try is skipped.
          if (this.searchType.equalsIgnoreCase(SEARCH_BY_VIN)) {
              bufQueryStr.append("RQG");
              bufQueryStr.append(delimiter);
              bufQueryStr.append(ori);
              bufQueryStr.append(delimiter);
              bufQueryStr.append("E1");
              bufQueryStr.append(delimiter);
              // TXT is followed by CRLF rather than the delimiter, and slash-tagged fields such as
              // VIN/ come after it.
              bufQueryStr.append("TXT\r\n");

              bufQueryStr.append("VIN/");
              bufQueryStr.append(vehicle.getVin());
          } else {
              // With delimiter |, operator OP1, ORI ORI1 and OH plate ABC123, the message reads
              // OP1|RP|ORI1|ABC123| followed by the plate type; the state code comparison ignores
              // case.
              if (vehicle.getStatecode().equalsIgnoreCase("OH")) {
                  bufQueryStr.append("RP");
                  bufQueryStr.append(delimiter);
                  bufQueryStr.append(ori);
                  bufQueryStr.append(delimiter);
                  bufQueryStr.append(vehicle.getPlatetag());
                  bufQueryStr.append(delimiter);
              } else {
                  bufQueryStr.append("RQG");
                  bufQueryStr.append(delimiter);
                  bufQueryStr.append(ori);
                  bufQueryStr.append(delimiter);
                  bufQueryStr.append(vehicle.getStatecode());
                  bufQueryStr.append(delimiter);
                  bufQueryStr.append("TXT\r\n");

                  bufQueryStr.append("LIC/");
                  bufQueryStr.append(vehicle.getPlatetag());
                  bufQueryStr.append(delimiter);

                  //Out-of-state plates also send the expiration date and the plate type
                  bufQueryStr.append("LIY/");
                  // A null plate date leaves LIY/ empty but keeps the tag, so the fields that
                  // follow stay in order.
                  bufQueryStr.append(this.platedate == null ? "" : this.platedate);
                  bufQueryStr.append(delimiter);

                  bufQueryStr.append("LIT/");
              }

              // Both plate forms reach this line: the plate type follows LIT/ for out-of-state
              // plates and the plate field for OH plates, and a null type writes nothing; VIN
              // requests end at the VIN.
              bufQueryStr.append(this.platetype == null ? "" : this.platetype);
          }

      }
      catch(Exception e)      {
         log.error("Could not build OH vehicle query string: " + e);
         return null;
      }

      //Finally iterate through the list of additional queries.
      appendAdditionalInfoToQueryString();
      return bufQueryStr.toString();

   }

    public String getPlatedate() {
        return platedate;
    }

    public void setPlatedate(String platedate) {
        this.platedate = platedate;
    }

    public String getPlatetype() {
        return platetype;
    }

    public void setPlatetype(String platetype) {
        this.platetype = platetype;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    @Override
    public String getDelimiter() {
      return delimiter;
   }

   @Override
   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter;
   }

    @Override
    public String getORI()
    {
        return ori;
    }

    @Override
    public void setORI(String ori)
    {
        this.ori = ori;   
    }
    @Override
    public String getOperator()
    {
        return operator;
    }

    @Override
    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    @Override
    public String getAgency()
    {
        return agency;
    }

    @Override
    public void setAgency(String agency)
    {
        this.agency = agency;
    }
   @Override
   public String getRequestor()
    {
        return requestor;
    }

    @Override
    public void setRequestor(String requestor)
    {
        this.requestor = requestor;
    }

    public boolean isqHit() {
        return qHit;
    }

    public void setqHit(boolean qHit) {
        this.qHit = qHit;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public String getQHITQueryString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

  /**
   * Uses the same case-insensitive search-type test, giving VIN Query: with the VIN or Plate
   * Query: with the plate; unlike getQueryString it has no catch, so searchType and vehicle must
   * be set first.
   */
  @Override
  public String getDescription()
  {
    String retVal = "";
    if (searchType.equalsIgnoreCase(SEARCH_BY_VIN)) {
      retVal = "VIN Query: " + vehicle.getVin();
    } else {
      retVal = "Plate Query: " + vehicle.getPlatetag();
    }
    return retVal;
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
