package com.garvilia.leaccess.util;

import java.util.Calendar;
import java.util.Vector;

/**
 * Flags combine with |, and TIME equals 0x0E.
 */
public class PDAUTIL
   {
   // Custom format values:  used when converting a time to a string
   // Following values used in command line var 'options' to
   // perform custom formatting of results.  Ex:  DisplayTime():
   public static int DATE = 1;
   public static int TIME_HOUR = 2;
   public static int TIME_MIN = 4;
   public static int TIME_SEC = 8;
   public static int TIME_MS = 0x10;
   public static int TIME_AM_PM = 0x20;
   public static int TIME = TIME_HOUR|TIME_MIN|TIME_SEC;

   public static String BytesToStr(byte [] data) { return BytesToStr ( data, 0, data.length ) ; }
   public static String BytesToStr(byte [] data, int len) { return BytesToStr ( data, 0, len ) ; }
   /**
    * This uses the platform default charset.
    */
   public static String BytesToStr(byte [] data, int offset, int len)
      { return new String(data, offset, len) ; }

   public static char[] BytesToChars(byte[] data, int len)
   {
       char[] chars = new char[len];
       for(int i = 0; i < len; i++)
           chars[i] = ByteToChar(data[i]);

       return chars;
   }

   public static char ByteToChar(byte b)
   {
       return (char) ByteToInt(b);
   }

   /**
    * This maps a signed byte to 0..255, so -1 becomes 255.
    */
   public static int ByteToInt(byte b)
   {
       int ret = (int) b;
       if (ret < 0)
           ret += 0x100;

       return ret;
   }

   public static byte CharToByte(char b)
   {
       // Only the low 8 bits of the char are kept.
       return (byte) CharToInt(b);
   }

   public static byte[] CharsToBytes(char[] data, int len)
   {
       byte [] bytes = new byte[len];
       for(int i = 0; i < len; i++)
           bytes[i] = CharToByte(data[i]);

       return bytes;
   }

   public static int CharToInt(char c)
   {
       int ret = (int) c;
       if (ret < 0)
           ret += 0x100;

       return ret;
   }

   /**
    * Empty inner fields are kept, but a trailing empty field is dropped. "a,,b," gives a, "" and
    * b. A null list throws.
    */
   static public String[] CommaListToArray(String list)
   {
      Vector v = new Vector();
      int start = 0;
      int end;
      String field = "";
      for ( end = list.indexOf(",");end != -1;end = list.indexOf(",",start))
      {
         field = list.substring(start,end).trim();
         v.addElement(field);
         start = end + 1;
      }

      field = list.substring(start).trim();
      if ( field.length() > 0 )
         v.addElement(field);

      String fieldArray[] = new String[v.size()];
      v.copyInto(fieldArray);
      return fieldArray;

   }


   // Generates a string showing the hex and ASCII equivalent of the 
   // specified text.
   // Note that tabs are displayed as a single period in the ASCII output
   public static String DbgData (String sourceStr, boolean truncOK)
      {
      // Each line shows 16 characters with the offset as 4 hex digits. When truncOK is set, only
      // the first 32 characters are dumped.
      String errorStr = "";
      
      StringBuffer result = new StringBuffer();
      if (sourceStr != null)
         {
         int length = sourceStr.length();
         if (truncOK && length > 32) length = 32;
         for (int lineOffset = 0; lineOffset < length; lineOffset += 16)
            {
            result.append("\n   "+HexString(lineOffset>>8)+HexString(lineOffset&0xFF)+":  ");
            StringBuffer bufHex = new StringBuffer(48);
            StringBuffer bufAscii = new StringBuffer(18); bufAscii.append("  ");
            StringBuffer bufEbcdic = new StringBuffer(16);

            int remaining = length - lineOffset;
            if (remaining > 16) remaining = 16;
            for (int i = 0; i < 16; i++)
               {
               if (i < remaining)
                  {
                  char curCh = sourceStr.charAt(lineOffset+i);
                  
                  if (curCh < 0 || curCh > 255)
                     {
                     errorStr += "    0x" + ToHex(lineOffset+i) + "  " + ToHex(curCh) +
                     "\n";
                     // Characters above 255 are listed at the end and then shown by their low
                     // byte.
                     curCh = (char) (curCh & 0xFF);
                     }
                  bufHex.append(HexString(curCh) + ' ');
                  bufAscii.append(DbgPrintable(curCh));
                  }
               else
                  {
                  // This pads a short last line so the ASCII column stays aligned.
                  bufHex.append("   ");
                  bufAscii.append(' ');
                  }
               }
            result.append(bufHex);
            result.append(bufAscii);
            if (bufEbcdic.length() > 0)
               {
               result.append("  ");
               result.append(bufEbcdic);
               }
            }
         if (errorStr.length() > 0)
            result.append("\n  Buffer contained invalid Characters:\n"+errorStr);
         }
      return result.toString();
      }

   public static char DbgPrintable(char c)
      { return (c>=' ' && c<='~' ? c : '.'); }  // Return '.' for non-printables,

   // DisplayTime() formats the current date/time as 'mm/dd hh:mm:ss'
   // (assuming standard options are chosen), with leading zeros added.
   // Options select which date/time portions are included.
   public static String DisplayTime(int options) { return DisplayTime(options,"/",":"); }
   public static String DisplayTime(int options, String dateSep, String timeSep)
      {
      Calendar cal = Calendar.getInstance();
      // Calendar constants:   Month: January is 0   DayOfMonth: First day of month is 1
      StringBuffer buf = new StringBuffer(18);
      int mm, dd, h, m, s, ms;
      if ( (options&DATE)!=0)
         {
         mm = cal.get(Calendar.MONTH) + 1;
         dd = cal.get(Calendar.DAY_OF_MONTH);
         buf.append(Formatnn(mm)+dateSep+ Formatnn(dd)+' ');
         }
         
      boolean am_pm = (options&TIME_AM_PM)!=0;
      String am_pm_Str = "";
      if ( (options&TIME_HOUR)!=0 )
         {
         h = cal.get(Calendar.HOUR_OF_DAY);
         if ( am_pm )
            {
            // 0h shows as 12 AM, 12h as 12 PM, and 13h as 1 PM.
            if (h < 12)
                 am_pm_Str = " AM";
            else { h -= 12;
                 am_pm_Str = " PM";
                 }
            if (h == 0) h = 12;
            }
         buf.append(Formatnn(h));
         }
      if ( (options&TIME_MIN)!=0)
         {
         m = cal.get(Calendar.MINUTE);
         buf.append(timeSep+Formatnn(m));
         }
      if ( (options&TIME_SEC)!=0)
         {
         s = cal.get(Calendar.SECOND);
         buf.append(timeSep+Formatnn(s));
         }
      if ( (options&TIME_MS)!=0)
         {
         ms = cal.get(Calendar.MILLISECOND);
         // Milliseconds are shown as hundredths, so 457 becomes "45", and a space follows.
         buf.append('.'+Pad(ms/10,2,'0')+' ');
         }
      // The AM or PM suffix goes after the seconds and milliseconds.
      buf.append(am_pm_Str);
      return buf.toString();
      }

   // Frequently used operation:   pad a number with leading zeroes
   // as needed to give it 2 digits
   public static String Formatnn(int i)
      { return Pad(i,2,'0'); }


   /** Returns the number of elapsed milliseconds since midnight Jan. 1, 1970 */
   public static long GetCurTime ()
      { return System.currentTimeMillis(); }
      
   /** This method should be called immediately after a catch clause that
   catches Throwable.  It checks the Throwable, and, if it is a subclass of one
   of the Throwable classes that should normally be rethrown, it does that,
   otherwise, it returns without performing any operation.
   <P>  The reason for this is twofold:  First, it is generally unwise to catch
   Throwables that aren't also Exceptions.  Second, certain Errors should
   absolutely be rethrown.  Notably, VirtualMachineErrors.  These would include
   StackOverFlowErrors, OutOfMemoryErrors, etc.  If these aren't properly rethrown,
   deadly recursions can occur that aren't detected.
   <P>  This code is generally only necessary for implementations of Runnable.run and
   native methods.
   */
   public static void HandleRethrows(Throwable th)
      {
      // Only VirtualMachineError is rethrown. Every other Throwable, including other Errors, is
      // ignored here.
      if (th instanceof VirtualMachineError)
         throw (VirtualMachineError)th;
      }
   // Method to return 2 hex characters for a byte value passed in
   public static String hexChars = "0123456789ABCDEF";
   public static String HexString (int i)
      {
      // Values from -256 to 255 are accepted, with -1 giving "FF". Anything else gives "--".
      if (i < 0) i += 256;
      if (i < 0 || i > 255) return "--";
      return "" + hexChars.charAt(i >> 4) + hexChars.charAt(i & 0xF);
      }
   // Returns true if a key is the A-Z or a-z keyboard characters
   public static final boolean KeyIsAlpha(char key)
      {
      if (key >= 'A' && key <= 'Z')    // 0x41 to 0x5A
         return true;
      if (key >= 'a' && key <= 'z')    // 0x61 to 0x7a
         return true;
      return false;
      }

   // Returns true if a key is the 0-9 keyboard characters
   public static final boolean KeyIsNumber(char key)
      {
      if (key >= '0' && key <= '9') return true;
      return false;
      }

   // Takes an integer value and a number of bytes and converts the integer to a packed
   // binary value in a string
   public static String PackInt (int num, int numBytes)
   {
      // This writes the low numBytes bytes high byte first, one char each. PackInt(258, 2) gives
      // chars 0x01 and 0x02.
      StringBuffer buf = new StringBuffer(numBytes);
      for (int i = numBytes - 1; i >= 0; i--)
         buf.append((char) ((num >>> i*8) & 0xFF));
      return buf.toString();
   }
   
   // Returns a string representing the number provided, padded with character(s) as
   // needed to give it the specified length
   public static String Pad(int num, int length, char padWith)
      {
      String numStr = "" + num;
      
      // For a negative number the sign stays in front and counts toward length, so Pad(-5, 3, '0')
      // gives "-05".
      if(num < 0)
         {
         if (numStr.length() > length) return numStr;

         int neededPads = length - numStr.length();
         StringBuffer tmpBuf = new StringBuffer();
         tmpBuf.append('-');

         for (int i = 0; i < neededPads; i++)
            { tmpBuf.append(padWith); }
         tmpBuf.append(numStr.substring(1,numStr.length()));
         return tmpBuf.toString();
         }
      else
         {
         // A number already longer than length is returned as it is.
         if (numStr.length() > length) return numStr;
   
         int neededPads = length - numStr.length();
         StringBuffer tmpBuf = new StringBuffer();
   
         for (int i = 0; i < neededPads; i++)
            { tmpBuf.append(padWith); }
         tmpBuf.append(numStr);
         return tmpBuf.toString();
         }
      }

   public static String ReplaceAll(String existing, String replaceThis, String withThis)
      {
      StringBuffer ret = new StringBuffer();
      if (existing != null)
         {
         // The scan advances by the length of replaceThis, so it must be non-empty. A null
         // existing value gives "".
         int index = existing.indexOf(replaceThis), start = 0;
         for( ; index != -1; index = existing.indexOf(replaceThis, start))
            {
            ret.append(existing.substring(start, index));
            ret.append(withThis);
            start = index + replaceThis.length();
            }
         if (start < existing.length())
            { ret.append(existing.substring(start)); }
         }
      return ret.toString();
      }
      
   public static void SleepFor(long ms)
      {
      // The interrupt flag is set again so callers can still see it. Other exceptions are ignored.
      try { Thread.yield(); Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } catch (Exception e) {};
      }
   
   // Converts sep character to a string and passes to the overloaded function
   public static String[] Split(String str, char sep) { return Split(str, "" + sep); }
   
   
   /**
    * A leading empty field is kept, but a trailing separator adds no empty field. ",a,b," gives
    * "", a and b. "" gives one empty string, and null gives null.
    */
   public static String[] Split(String str, String sep)
   {
      if ( str == null ) return null;
      int len;
      int start;
      int index;
      Vector vect = new Vector();
      start = 0;
         
      do
      {
         index = str.indexOf(sep, start);
         if (index < 0)
            { vect.addElement(str.substring(start)); }
         else
         {
            vect.addElement(str.substring(start,index));
            index += sep.length();
         }
         start = index;
      } while (start >= 0 && start < str.length());
      String[] strs = new String[len = vect.size()];
      Object item;
      for (int i=0; i<len; i++)
      {
         item = vect.elementAt(i);
         if (item instanceof String)
            { strs[i] = (String) item; }
         else { strs[i] = item.toString(); }
      }
      return strs;
   }
      
   public static boolean StrToBool(String str)
   {
      if ( str==null || str.length()==0 ) return false;
      // Only the first character counts. T or Y in either case gives true, and null or empty gives
      // false.
      char c = UpCase(str.charAt(0));
      return c=='T' || c=='Y' ;
   }

   public static byte[] StrToBytes ( String s )
      {
      if (s == null ) return null ;
      int len = s.length() ;
      byte[] bytes = new byte[len];
      for(int i=0; i<len; i++)
        bytes[i] = (byte) s.charAt(i);
      return bytes ;
      }
      
   public static int StrToInt(String str, int defValue)
      {
      int num = defValue;
   if ( str != null )
         try
            { num = Integer.parseInt(str.trim()); } catch (Exception e) {}

      return num;
      }
      
   public static String TimeStamp()
      { return DisplayTime(DATE|TIME|TIME_MS); }
 
      // Method to generate hex value for characters for display
   public static String ToHex(long num)
      {
      // The result always has an even number of digits, at least "00", with no leading zero bytes.
      // 0x1234 gives "1234". The unsigned shift lets negative values end after 16 digits.
      int b;

      String hex = "";
      do
         {
         b = (int)(num&0xFF);
         hex = HexString(b) + hex;
         num = num >>> 8;
         } while (num!=0);
      return hex;
      }

      /** Converts lowercase ASCII letters to uppercase
      */
   public static char UpCase (char c)
   {
      // Only ASCII a to z are converted.
      return c >= 'a' && c <= 'z' ? (char)(c - 32) : c;
   }
}
