package com.garvilia.leaccess.util;

public class TELNETCODES {
    
    /** Creates a new instance of TELNETCODES */
    public TELNETCODES() {
    }
    
    /**
     * Leading zeros make these octal literals; 003 and 006 still equal 3 and 6.
     */
    public static final char etx           =003;
    public static final char timeMark      =006;
    public static final char lf            =10;       // new line
    public static final char cr            =13;       // carriage return
    public static final char eor           =239;
 
    public static final char se            =240;
    public static final char breakCmd      =243;
    public static final char interrupt_process  =244;
    public static final char abort_output  =245;
    public static final char are_you_there =246;
 
    public static final char  sb           =250;
   public static final char  will          =251;
   public static final char  wont          =252;  // Disable Options
   public static final char  doCmd         =253;
   public static final char  dont          =254;  // Tell control to Disable Options
    /**
     * IAC (255) precedes every telnet command, so a data byte of 255 has to be sent doubled.
     */
    public static final char  iac          =255;  // Interpret as Command (control char)
    
}
