/*
 * Static helpers that parse text lines into Name and Vehicle records, filling the passed object in
 * place and returning whether the line was recognised. Person lines are processed token by token,
 * with a run of name tokens closed by a date and then single-token fields taken in a fixed order.
 * Vehicle lines are read either as tab-separated fields or as fixed character columns. Reversed
 * names are split into last, first, middle and suffix according to how many tokens they have.
 */
package com.garvilia.leaccess.util;

import com.garvilia.coreutil.DATE;
import com.garvilia.coreutil.JXMLTools;
import com.garvilia.coreutil.STRUTIL;
import com.garvilia.tims.Name;
import com.garvilia.tims.Vehicle;

public class SOSFunctions 
{


    /**
     * The boolean flags are local copies that each consume one token, taken in this order: name
     * tokens up to the date, then sex, height, weight and eye colour. For example, with all flags
     * true, the tokens SMITH, JOHN, a date and M give the name "SMITH JOHN", the birth date, and
     * sex M.
     */
    public static boolean setNameLine(   String[]  lineParts,
            Name 		    person, 
            boolean		nameSearch,
            boolean		sexSearch,
            boolean 	heightSearch,
            boolean 	weightSearch,
            boolean 	eyeColorSearch)
        {//  begin setNameLine
        boolean parsed = false;
        
        // Precondition: lineParts must not be empty, since element 0 is read unconditionally and
        // always starts the name.
        String part = lineParts[0];
        String name = part;
int partCnt = lineParts.length;
        for (int i=1;i<partCnt;++i)
            {//  begin establish name
            part = lineParts[i];
  if (nameSearch)
                {//   begin name and DOB        
                if (JXMLTools.IsDate(part))               
                    {//  begin DOB
                    parsed = true;
                    nameSearch = false;
                    DATE dob = new DATE(part);
                    // A token that IsDate accepts but that is not a valid DATE still ends the name
                    // search and marks the line parsed, but the birth date stays unset.
                    if (dob.IsValid())
                        person.setDob(dob.GetJavaDate());
                    // The accumulated name reaches the person only here, so a line with no date
                    // token leaves the name unset.
                    LeinFunctions.extractReadableName( name, person );
                    }//  end DOB
                else
                    name+=(" "+part);
                }//   end name and DOB        
            else if (sexSearch) 
                {//  begin sex
                sexSearch = false;
                person.setSex(part); 
                }//  end sex
            else if (heightSearch) 
                {//  begin height
                heightSearch = false;
                // The single token is stored as both the minimum and the maximum, giving an exact
                // range.
                person.setHeightMin(part); 
                person.setHeightMax(part); 
                }//  end height
            else if (weightSearch) 
                {//  begin weight
                weightSearch = false;
                person.setWeightMin(part); 
                person.setWeightMax(part); 
                }//  end weight
            else if (eyeColorSearch) 
                {//  begin eye color
                eyeColorSearch = false;
                person.setEyecolor(part); 
                }//  end eye color
            }//  end establish name
        // True only when a date token was found while searching for the name; the other fields can
        // be set even when this is false.
        return parsed;
        }//  end setNameLine


  ////////  ////////  ////////  ////////  ////////////////////////////////////////
  //
  //													LEGEND:
  //
  ////////  ////////  ////////  ////////  ////////////////////////////////////////
  //
  //    1) Fill in appropriate portion of Vehicle
  //
  ////////  ////////  ////////  ////////  ////////////////////////////////////////
    public static boolean setVehicleYrMkVinStyle( 	String			vehicleline,
                                                    Vehicle 		curVehicle )
                {//  begin setVehicleYrMkVinStyle
 	  // A line is rejected unless it holds a tab after position 0 or is at least 55 characters
 	  // long, which the fixed-column branch needs for substring(43,55). A tab at position 0 counts
 	  // as no tab.
 	  if (vehicleline.length() < 55 && vehicleline.indexOf("\t") <= 0)
                    return false;
             if  (vehicleline.indexOf("\t")> 0)
              {       
		// Fields 0, 1, 2 and 4 are used and field 3 is skipped; when trailing fields are absent,
		// the matching properties are left unchanged. For example, "2004\tFORD" sets only the year
		// and the make.
		String[] vehLines =vehicleline.split("\t");
                if (vehLines != null && vehLines.length > 0 ) 
             	{
                     curVehicle.setVehicleyear(vehLines[0]);
                     if ( vehLines.length > 1 )
                        curVehicle.setMake(vehLines[1]);
                      if ( vehLines.length > 2 )
                             curVehicle.setVin(vehLines[2]);
                      if ( vehLines.length > 4 )
                             curVehicle.setBodystyle(vehLines[4]);
		}
             }
              else
              { 
                    // Fixed columns: the year is in characters 0 to 3, the make in 5 to 16, the
                    // VIN in 18 to 34 (17 characters) and the body style in 43 to 54. The gaps
                    // between them are ignored.
                    curVehicle.setVehicleyear(vehicleline.substring(0,4).trim());
                    curVehicle.setMake(vehicleline.substring(5,17).trim());
                    curVehicle.setVin(vehicleline.substring(18,35).trim());
                    curVehicle.setBodystyle(vehicleline.substring(43,55).trim());
                }  
                return true;
                }//  end setVehicleYrMkVinStyle
 
	
  ////////  ////////  ////////  ////////  ////////////////////////////////////////
  //
  //													LEGEND:
  //
  ////////  ////////  ////////  ////////  ////////////////////////////////////////
  //
  //    1) Fill in appropriate portion of Vehicle
  //
  ////////  ////////  ////////  ////////  ////////////////////////////////////////
    public static boolean setVehicleDateModel(    String      vehicleline,
                                                    Vehicle 	curVehicle )
        {//  begin setVehicleDateModel
        boolean parsed = false;
        // The first piece is taken as the effective date. The model is found by splitting the
        // remainder on a double space, then splitting what follows again, and taking the first
        // piece of that second split.
        String[] strs = LeinFunctions.splitIn2AndTrim(vehicleline, " ");
        String effdate = strs[0];
String model=null;
if (strs[1] != null) 
   {
   strs = LeinFunctions.splitIn2AndTrim(strs[1], "  ");
        if (strs[1] != null) 
            {
            strs = LeinFunctions.splitIn2AndTrim(strs[1], "  ");
        model = strs[0];
            }
        }
        // The result depends only on whether an effective date was found; the model is set only
        // when all of the splits produced it.
        if (effdate != null)
            {//    if effective date present
            if (model != null)
                            {
                                curVehicle.setModel(model);
                            }
            parsed = true;
            }

            return parsed;
   }//  end setVehicleDateModel



      /**
       * Tokens are read as last name, then first name, then the rest. Lines with 2, 3 or 4 tokens
       * are handled, and any other count returns false and leaves rPerson unchanged.
       */
      public static boolean extractReverseName( String 	nameLine,
                                                Name 	            rPerson ) 
                    {//   begin extract Reverse Name
                boolean nameSet = false;
                String firstName;
                String lastName;
                String middleName;
                String suffix;
    int num;
                nameLine = JXMLTools.RemoveConjunctions(nameLine);
                    String[] parts = STRUTIL.tokenizeLine(nameLine , 1);
                    num = parts.length;
                    if (num == 2)   {
                       lastName = parts[0];
                       firstName = parts[1];
                       rPerson.setLastname(lastName);
                       rPerson.setFirstname(firstName);
                       nameSet = true;
                    }
                    else if (num == 3) {
                        lastName = parts[0];
                       firstName = parts[1];
                       rPerson.setLastname(lastName);
                       rPerson.setFirstname(firstName);
                       // With three tokens, the third is a suffix if IsSuffix accepts it and
                       // otherwise a middle name, so "DOE JANE ANN" gives the middle name ANN.
                       if (JXMLTools.IsSuffix(parts[2])){
                           suffix =parts[2];
                           rPerson.setSuffix(suffix);
                       }
                       else 
                       {
                          middleName = parts[2]; 
                          rPerson.setMiddlename(middleName);
                       }
                       nameSet = true;
                       
                    }
                    else if (num == 4) {
                        lastName = parts[0];
                       firstName = parts[1];
                       rPerson.setLastname(lastName);
                       rPerson.setFirstname(firstName);
                       if (JXMLTools.IsSuffix(parts[3])){
                        middleName = parts[2];
                           suffix =parts[3];
                            rPerson.setMiddlename(middleName);
                           rPerson.setSuffix(suffix);
                       }
                       else 
                       {
                          // With four tokens and no suffix, the last two tokens are joined as the
                          // middle name, so "DOE JANE MARY ANN" gives "MARY ANN".
                          middleName = parts[2]+" "+parts[3]; 
                          rPerson.setMiddlename(middleName);
                       }
                       nameSet = true;
                    }
                return nameSet;
                }//   end extract Reverse Name

}//  end Class SOSFunctions
