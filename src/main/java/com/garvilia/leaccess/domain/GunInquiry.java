/*
 * Holds the search fields for one gun inquiry and turns them into a delimited query string.
 * getQueryString starts a fresh inherited buffer and writes a fixed prefix. It then writes either
 * the NIC alone or each non-empty search field in a fixed order, followed by operator details from
 * LeinInfo. Last, it lets the base class append its additional info. The separator comes from the
 * inherited delimiter field set through setDelimiter, and getDescription gives a readable summary
 * built from make, model, caliber and serial number.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.leaccess.util.LeinInfo;

import org.apache.log4j.Logger;

public class GunInquiry extends BaseInquiry implements LEAccessI {
private static Logger log = Logger.getLogger(GunInquiry.class);
  
  private String serialnumber;
  private String make;
  private String caliber;
  private String type;
  private String model;
  private String mis;
  private String nic;
  private String relatedsearchhit;
  /**
   * Appended straight after the TYP value in getQueryString with no separator between them;
   * getDescription does not read it.
   */
  private String description;
  /**
   * ori, operator, agency and requestor are passed only to LeinInfo.getOperatorInfoNCIC, so they
   * reach the query string only when no NIC is set.
   */
  private String ori;
  private String operator;
  private String agency;
  private String requestor;
  /**
   * Stored by setQueryTypeDescr, but getQueryTypeDescr returns a fixed label instead of this
   * value.
   */
  private String queryTypeDescr;
  
  public GunInquiry() {}

  public String getCaliber() {
    return caliber;
  }

  public void setCaliber(String caliber) {
    this.caliber = caliber;
  }

  public String getMake() {
    return make;
  }

  public void setMake(String make) {
    this.make = make;
  }

  public String getMis() {
    return mis;
  }

  public void setMis(String mis) {
    this.mis = mis;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getSerialnumber() {
    return serialnumber;
  }

  public void setSerialnumber(String serialnumber) {
    this.serialnumber = serialnumber;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getNic() {
    return nic;
  }

  public void setNic(String nic) {
    this.nic = nic;
  }

  /**
   * StringBuilder writes a null field as the text null, so setting only make "X" gives "Gun Query:
   * Make=X, Model=null, Caliber=null, Serial Number=null".
   */
  public String getDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append("Gun Query: ");
    sb.append("Make=");
    sb.append(make);
    sb.append(", Model=");
    sb.append(model);
    sb.append(", Caliber=");
    sb.append(caliber);
    sb.append(", Serial Number=");
    sb.append(serialnumber);
    return sb.toString();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getRelatedsearchhit() {
    return relatedsearchhit;
  }

  public void setRelatedsearchhit(String relatedsearchhit) {
    this.relatedsearchhit = relatedsearchhit;
  }
  
  /**
   * Returns a fixed message rather than a query string for the QHIT form.
   */
  public String getQHITQueryString() {
      return "Query type does not use QHIT";
  }

  public String getQueryString() {

    // The shared buffer is replaced on every call, so repeated calls never accumulate text from an
    // earlier build.
    bufQueryStr = new StringBuilder();

    try {
      bufQueryStr.append("NCIC.QG.");
      bufQueryStr.append(delimiter);
      // When this branch runs, every other search field and the operator info are skipped; only
      // the base-class additional info is still appended below.
      if (nic != null && nic.length() > 0) { //a NIC alone is sent when present
        bufQueryStr.append("NIC=");
        bufQueryStr.append(nic);
        bufQueryStr.append(delimiter);
      } else {
        // Each field is written only when non-null and non-empty, always in this order; for
        // example delimiter ";", serial "A1" and make "XY" give "NCIC.QG.;SER=A1;MAK=XY;" before
        // the operator info.
        if (serialnumber != null && serialnumber.length() > 0) {
          bufQueryStr.append("SER=");
          bufQueryStr.append(serialnumber);
          bufQueryStr.append(delimiter);
        }
        if (make != null && make.length() > 0) {
          bufQueryStr.append("MAK=");
          bufQueryStr.append(make);
          bufQueryStr.append(delimiter);
        }
        if (caliber != null && caliber.length() > 0) {
          bufQueryStr.append("CAL=");
          bufQueryStr.append(caliber);
          bufQueryStr.append(delimiter);
        }
        if (type != null && type.length() > 0) {
          bufQueryStr.append("TYP=");
          bufQueryStr.append(type);
          // The description is glued directly onto the type value before the delimiter, so type
          // "P" with description "X" produces "TYP=PX".
          if (description != null && description.length() > 0) {
              bufQueryStr.append(description);
          }
          bufQueryStr.append(delimiter);
        }
        if (mis != null &&
          mis.length() > 0) {
          bufQueryStr.append("MIS=");
          bufQueryStr.append(mis);
          bufQueryStr.append(delimiter);
        }
        if (model != null && model.length() > 0) {
          bufQueryStr.append("MOD=");
          bufQueryStr.append(model);
          bufQueryStr.append(delimiter);
        }
        if (relatedsearchhit != null && relatedsearchhit.length() > 0) {
          bufQueryStr.append("RSH=");
          bufQueryStr.append(relatedsearchhit);
          bufQueryStr.append(delimiter);
        }
        // Operator details are added only in the non-NIC branch and always after all search
        // fields.
        bufQueryStr.append(LeinInfo.getOperatorInfoNCIC(delimiter, operator, requestor, agency, ori));
        

      }
      // Runs for both branches, once the fields are in the buffer.
      appendAdditionalInfoToQueryString();

    } catch (Exception e) {
        // The exception is only logged, and the partly built buffer is still returned, so the
        // caller receives a truncated string instead of an error.
        log.error("Could not build gun query string: " +e);
    }

    return bufQueryStr.toString();
  }

    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * @param delimiter the delimiter to set
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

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

    /**
     * @return the query type description
     */
    public String getQueryTypeDescr() {
        // Returns the fixed label whatever setQueryTypeDescr has stored.
        return "Gun Query";
    }

    /**
     * @param querydescription the queryTypeDescr to set
     */
    public void setQueryTypeDescr(String querydescription) {
        this.queryTypeDescr = querydescription;
    }
 
}
