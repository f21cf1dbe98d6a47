/*
 * Runs one session-mode conversation with a server through an AMCLIENT, driven by a polling timer
 * task that fires every second and checks a set of volatile flags to decide its next step. Callers
 * set the server address, port and credentials, then call getAuthenticateRequirements or
 * authenticateUser; these only raise flags and restart the timer, and SendQueuedMessages then
 * calls the matching do-method on the timer thread. Once authenticated, each tick takes one queued
 * request object, turns it into a query string through the QueryProcessorI, adds a transaction
 * name and sends it. Replies arriving later are routed by prefix in processInterceptedMsg:
 * destination lists fill a map, and other payloads go to the MessageConsumerI.
 */
package com.garvilia.leaccess.api;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.coreutil.STRUTIL;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class LEAccessMessageProcessor {
    
    public static final boolean USE_SESSION_MODE    = true;
    
    /**
     * Refreshed from AMClient.isOpen() before every send; CommConnecting is true only while
     * connect() runs, and the timer task skips its tick while it is set unless Exiting is also
     * set.
     */
    private volatile boolean                        CommConnected           = false;
    private volatile boolean                        CommConnecting          = false;
    /**
     * Set by the authentication methods before sending and cleared by startTimer and stopTimer; a
     * tick does nothing but log while it is true.
     */
    private volatile boolean                        Sending                 = false;
    /**
     * Authenticate is the request flag raised by authenticateUser; the timer task clears it and
     * holds Authenticating true around doAuthenticateUser, which restartSession reads to choose
     * between re-authenticating and fetching requirements again.
     */
    private volatile boolean                        Authenticate            = false;
    private volatile boolean                        Authenticated           = false;
    private volatile boolean                        Authenticating          = false;
    /**
     * When set, the next tick closes the connection and the session and clears Authenticated.
     */
    private volatile boolean                        ClosingConnection       = false;	
    /**
     * Set when a reply reports an invalid session, so that a later authenticated tick resends
     * LastRequest instead of taking a new request; sendData clears it.
     */
    private volatile boolean                        Restarted               = false;
    /**
     * GetAuth and GettingAuth work like Authenticate and Authenticating, for the requirements
     * fetch.
     */
    private volatile boolean                        GettingAuth             = false;
    private volatile boolean                        GetAuth                 = false;	
    /**
     * When set, the next tick runs even during a connect, stops polling and closes the session.
     */
    private volatile boolean                        Exiting                 = false;
    
    /**
     * True while a tick, sendData or processInterceptedMsg is working, so a tick that overlaps
     * skips its work; startTimer and stopTimer reset it so a fresh timer is never blocked by a
     * stale value.
     */
    private boolean                                 TimerBusy               = false;	
    private volatile boolean                        TimerStarted            = false;	
    private volatile boolean                        InactivityTimerStarted  = false;
    private volatile boolean                        KeepAliveTimerStarted   = false;
    private volatile boolean                        ExitTimerStarted        = false;

    /**
     * Handed to AMClient at the start of every connect(), so a change applies to the next
     * connection.
     */
    private boolean                                 useSSL                  = true;
    private boolean                                 useDirect               = true;
    private static final char                       keepAlive               = 237;	// í
    private static final char                       keepAliveResponse       = 203;	// Ë
    
    /**
     * Every request starts with one of these names. They are static and not final, and the
     * constructor overwrites the plain names with the session variants below.
     */
    private static String                           LiveTransaction         = "LEAccess";		
    private static String                           AuthTransaction         = "LEAuth";		
    private static String                           GetAuthTransaction      = "LEGetAuth";
    private static String                           GetDestsTransaction     = "LEGetDests";	
    private static String                           SetDestsTransaction     = "LESetDests";	
    private static String                           SetConfigOption         = "LESetConfigOption";
    private static String                           NDISLOOKUPTransaction   = "NDISLOOKUP";

    private static String                           SessLiveTransaction     = "LESessAccess";		
    private static String                           SessNDISLOOKUPTransaction = "NDISSess";
    private static String                           SessGetAuthTransaction  = "LESessGetAuth";
    private static String                           SessGetDestsTransaction = "LESessGetDests";
    private static String                           SessSetDestsTransaction = "LESessSetDests";
    private static String                           SessSetConfigOption     = "LESessSetConfigOption";
    private static String                           SessAuthTransaction     = "LESessAuth";

    private static String                           DBGID                   = "LEAccessMessageProcessor";
    /**
     * Reply prefixes that select the handling branch in the do-methods and in
     * processInterceptedMsg.
     */
    private static String                           MSG_TYPE_GAUTH          = "GAUTH|";
    private static String                           MSG_TYPE_GDEST          = "GDEST|";
    private static String                           MSG_TYPE_DEST           = "DEST|";
    private static String                           MSG_TYPE_AUTH           = "AUTH|";
    private static String                           MSG_TYPE_CONFIGOPT      = "CONFIGOPT|";
    public final static int                         BUFSIZE                 = 5120;
    /**
     * SECONDS and MINUTES convert to milliseconds; MAX_INACTIVITY is in minutes, MAX_RECEIVEWAIT
     * is the seconds value given to setTimeoutSecs, and SESSION_INACTIVITY is stored as it is.
     */
    public final static int                         SECONDS                 = 1000;
    public final static int                         MINUTES                 = 60000;
    public final static int                         MAX_INACTIVITY          = 30;
    public final static int                         MAX_KEEPALIVE           = 1;
    public final static int                         MAX_RECEIVEWAIT         = 120;
    public final static int                         SESSION_INACTIVITY      = 120;
    public final static String                      MSG_TYPE_RESP           = "RESP|";    
    
    /**
     * The default is 30 * 60000 = 1,800,000 ms; a successful authentication reply can replace it
     * with its sixth field times MINUTES.
     */
    public long                                     MaxInactivity           = MAX_INACTIVITY * MINUTES;// milliseconds after which we'll timeout if no activity
    /**
     * Default 120, replaced by the seventh field of a successful authentication reply without any
     * unit conversion.
     */
    public long                                     SessInactivity          = SESSION_INACTIVITY;

    /**
     * The constructor puts this client into session mode with the session ID given then.
     */
    private AMCLIENT                                AMClient                = new AMCLIENT(true);
    private MessageConsumerI                        messageConsumer;
    private QueryProcessorI                         queryProcessor;
    private ScheduledExecutorService				executorService;
	
    /**
     * DCTimer runs SendQueuedMessages repeatedly; InactivityTimer fires once after MaxInactivity
     * ms; ExitTimer fires once at once.
     */
    private Timer					DCTimer                 = null;
    private Timer					InactivityTimer         = null;
    private Timer					KeepAliveTimer          = null;
    private Timer					ExitTimer          		= null;
	
    /**
     * AMIP and AMPort are trimmed in connect(), and AMPort must parse as an int there or
     * Integer.parseInt throws before any connection attempt.
     */
    private String					AMIP                    = "";
    private String					AMPort                  = "";
    private String					ORI                     = "";
    private String					OperatorName            = "";
    private String					RequestorName           = "";
    private String					AgencyName              = "";
    private String					Usercode                = "";
    private String					Password                = "";
    private String					SessionID               = "";
    private String					ComputerPW              = "";
    /**
     * Separates request fields and is also used as the split pattern for destination replies;
     * split treats it as a regular expression, so a delimiter such as "|" would split differently.
     */
    private String					Delimiter               = "~";
    private String					MAPDests                = "";
    /**
     * Last error text shown to the user; cleared when a reply is understood and filled with a
     * default after a failed authentication.
     */
    private String					CommErrMsg              = "";
    /**
     * Payload of the last GAUTH reply with its prefix removed, or "" after an error or when no
     * connection could be made.
     */
    private String					AuthReqs                = "";
    /**
     * The full text of the last request sent, kept for resending after a session restart; cleared
     * once a reply is handled.
     */
    private String 					LastRequest             = "";
    /**
     * Counts consecutive failed authentications; the third failure starts the exit timer, and a
     * success resets it to zero.
     */
    private int	AuthRetries             = 0;
    /**
     * The polling timer fires at once and then every 1000 ms.
     */
    private static long 				START_DELAY 		= 0;
    private static long 				TIMER_FREQUENCY 	= 1000;
    private static final long 				MaxKeepAlive 		= 60000;

    /**
     * A reply beginning with SESS_NUM_INVALID triggers restartSession; CONNECTION_LOST is looked
     * for anywhere inside an "Err" reply.
     */
    private static String SESS_NUM_INVALID        = "Session number invalid";
    private static String CONNECTION_LOST           = "Connection Lost";
    private static String NEWLINE                   = "\n";

    /**
     * Unbounded queue of request objects; each is turned into a query string only when sendData
     * takes it.
     */
    private BlockingQueue                           RequestQ;
    /**
     * Keys "Selected", "Destinations" and "Groups" mapped to the text after the colon; rebuilt
     * from each GDEST reply that processInterceptedMsg sees.
     */
    private Map                                     TPDestInfo;
	
    private static Logger log = Logger.getLogger(LEAccessMessageProcessor.class.getName());
	
    /**
     * Only prepares state: nothing is connected or scheduled until a caller sets AMIP, AMPort and
     * credentials and then starts a flow such as getAuthenticateRequirements.
     */
    public LEAccessMessageProcessor(String sessionID, MessageConsumerI messageConsumer, QueryProcessorI queryProcessor) {
        SessionID                                   = sessionID;
        // These assignments write static fields, so constructing any instance switches the
        // transaction names to the session variants for every instance.
        this.AuthTransaction                        = LEAccessMessageProcessor.SessAuthTransaction;
        this.GetAuthTransaction                     = LEAccessMessageProcessor.SessGetAuthTransaction;
        this.GetDestsTransaction                    = LEAccessMessageProcessor.SessGetDestsTransaction;
        this.SetDestsTransaction                    = LEAccessMessageProcessor.SessSetDestsTransaction;
        this.SetConfigOption                        = LEAccessMessageProcessor.SessSetConfigOption;
        this.LiveTransaction                        = LEAccessMessageProcessor.SessLiveTransaction;
        this.NDISLOOKUPTransaction                  = LEAccessMessageProcessor.SessNDISLOOKUPTransaction;
        this.AMClient.setSessionMode(true,SessionID);	// put the client in session mode
        
        this.RequestQ                               = new LinkedBlockingQueue();
        this.messageConsumer                        = messageConsumer;
        this.queryProcessor                         = queryProcessor;
        this.TPDestInfo                             = new HashMap();
    }
	
    public synchronized void addToRequestQ(Object reqObj) throws InterruptedException {
        // recreate the queue if it has been cleared
        if (this.RequestQ == null) this.RequestQ = new LinkedBlockingQueue();
        // Synchronized with takeFromRequestQ on this object; since the queue is unbounded, put
        // does not wait for space.
        if (this.RequestQ != null) this.RequestQ.put(reqObj);
    }

    /**
     * Returns null at once when the queue is empty or null instead of waiting: take is only
     * reached after the isEmpty check, inside the same lock that addToRequestQ uses.
     */
    public synchronized Object takeFromRequestQ() throws InterruptedException {
        Object retObj = null;
        if (this.RequestQ != null && !this.RequestQ.isEmpty()) {
            retObj = this.RequestQ.take();
        }
        return retObj;
    }

    /**
     * Sends nothing itself: it raises the request flag and restarts the timer, whose next tick
     * calls doAuthenticateUser.
     */
    public void authenticateUser() {
        this.Authenticated = false;
        this.Authenticating = false;
        this.Authenticate = true;
        this.startTimer();
    }	
	
    /**
     * Stops the polling timer as well, so no tick runs until startTimer is called again; only
     * closeSession true also clears Authenticated.
     */
    public void closeConnection(boolean closeSession) {
        this.CommConnected = false;
        this.CommConnecting = false;
        this.stopKeepAliveTimer();
        this.stopInactivityTimer();
        this.stopTimer();
        if (this.AMClient != null) {
            this.AMClient.disconnect(closeSession);
            if (closeSession) {
                this.Authenticated = false;
            }
        }
    }
	
    /**
     * Returns true only when both connect and OpenSession return something other than -1. For
     * example, connect returning 0 and OpenSession returning -1 gives false, and CommConnecting is
     * false again on return.
     */
    public boolean connect() {
        int err;
        boolean success = false;
        this.CommConnecting = true;
        this.AMClient.setUseSSL(this.useSSL);
        this.AMClient.setServerIP(this.AMIP.trim());
        this.AMClient.setServerPort(Integer.parseInt(this.AMPort.trim()));
        // The client waits up to MAX_RECEIVEWAIT, 120 seconds, for a reply.
        this.AMClient.setTimeoutSecs(this.MAX_RECEIVEWAIT);
        err = this.AMClient.connect();
        success = (err != -1);
        if (success) {
            err = this.AMClient.OpenSession();
            success = (err != -1);
        }
        this.CommConnecting = false;
        return success;
    }

    public void clearTPDestInfo() {
        // The map is the same object handed out by getMAPDestinations, so a caller holding it sees
        // it empty after this.
        if (this.TPDestInfo != null && !this.TPDestInfo.isEmpty()){
            this.TPDestInfo.clear();
        }
    }
        
    public void doAuthenticateUser() {
        // With Usercode "u1" and Password "pw" in session mode the request is "LESessAuth~u1~pw".
        String Request = this.AuthTransaction + this.Delimiter + this.Usercode + this.Delimiter + this.Password;
        String Response;
        String[] fields;
        boolean Result = false;
        boolean retry = true;
        this.stopKeepAliveTimer();
        // Connects only when the client is closed and no other connect is in progress; otherwise
        // the attempt falls to the not-connected branch.
        this.CommConnected = this.AMClient.isOpen();
        if (!this.CommConnected && !this.CommConnecting){
            this.CommConnected = this.connect();
        }
        if (this.CommConnected) {
            this.Sending = true;
            System.out.println("Sending authentication request for user: " + this.Usercode);
            this.AMClient.SendTransactionRequest(Request);
            // Reads intercepted messages until one falls into a known category; any other message
            // is dropped, LastRequest is cleared and the next message is read.
            while (retry) {
                retry = false;
                Response = this.AMClient.getInterceptedMessage();
                this.CommConnected = this.AMClient.isOpen(); 
                if (Response.length() < 1) Response = "";
                if (Response.startsWith(LEAccessMessageProcessor.MSG_TYPE_AUTH)) {
                    Response = Response.substring(LEAccessMessageProcessor.MSG_TYPE_AUTH.length());
                    if (Response.startsWith("OK")) {
                        Result = true;
                        // For the reply "AUTH|OK,O1,Op,Rq,Ag,15,60" the fields after the prefix
                        // give ORI "O1", OperatorName "Op", RequestorName "Rq", AgencyName "Ag",
                        // MaxInactivity 15 * 60000 = 900,000 ms and SessInactivity 60; missing
                        // trailing fields keep their old values.
                        fields = Response.split(",");
                        if (fields.length > 1) this.ORI = fields[1];
                        if (fields.length > 2) this.OperatorName = fields[2];
                        if (fields.length > 3) this.RequestorName = fields[3];
                        if (fields.length > 4) this.AgencyName = fields[4];
                        if (fields.length > 5) this.MaxInactivity = STRUTIL.StrToInt(fields[5], MAX_INACTIVITY) * MINUTES; // number of minutes
                        if (fields.length > 6) this.SessInactivity = STRUTIL.StrToInt(fields[6], SESSION_INACTIVITY);
                        this.CommErrMsg = "";
                    }
                } else if (Response.indexOf("Err:Invalid authentication") != -1) {
                    this.CommErrMsg = "";
                    this.startKeepAliveTimer();
                } else if (Response.startsWith("Err")) {
                    if(Response.indexOf(LEAccessMessageProcessor.CONNECTION_LOST) != -1) {
                        this.CommErrMsg = CONNECTION_LOST;
                        log.error("LEAccessMessageProcessor.doAuthenticateUser(), message is: Connection Lost to Application Miner!");
                    }
                    this.closeConnection(false);
                } else if (Response.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
                    this.restartSession();
                    return;
                } else {
                    retry = true;
                    this.LastRequest = "";
                }
            }	
            // Restarts polling and clears Sending, which was set before the send.
            this.startTimer();
        } else {
            log.error("LEAccessMessageProcessor.DoAuthenticateUser. Not connected");
        }
        // Runs even when no connection could be made, so a failed connect counts as a failed
        // attempt. With AuthRetries at 2, one more failure makes it 3 and starts the exit timer,
        // which closes the session at once.
        this.Authenticated = Result;
        if (this.Authenticated) {
            this.AuthRetries = 0;
            // Within this class the inactivity timer is started only here, after a successful
            // authentication.
            this.startInactivityTimer();
            this.startKeepAliveTimer();
        } else {
            this.AuthRetries++;
            if (this.AuthRetries < 3) {
                if (this.CommErrMsg.length() == 0) this.CommErrMsg = "Invalid - try again";
                log.error("LEAccessMessageProcessor.doAuthenticateUser(), message is: " + this.CommErrMsg);
            } else {
                this.startExitTimer();
            }
        }
    }

    /**
     * Acts only while unauthenticated and returns true only when a GAUTH reply arrives; the timer
     * task calls getAuthenticateRequirements again after every false result, so fetching repeats
     * until it succeeds or Exiting is set.
     */
    public boolean doGetAuthenticateRequirements() {
        boolean success = false;
        String Request = this.GetAuthTransaction;
        String Response = "";
        boolean retry = true;
        if (!this.Authenticated) {
            this.stopKeepAliveTimer();
            this.CommConnected = this.AMClient.isOpen();
            if (!this.CommConnected && !this.CommConnecting){
                this.CommConnected = this.connect();
            }
            if (this.CommConnected) {
                this.Sending = true;
                this.AMClient.SendTransactionRequest(Request);
                // Unrecognized messages are dropped and the next one is read; a GAUTH, error or
                // invalid-session reply ends the loop.
                while (retry) {                
                    retry = false;
                    Response = this.AMClient.getInterceptedMessage();
                    this.CommConnected = this.AMClient.isOpen(); 
                    if (Response.length() < 1) Response = "";
                    if (Response.startsWith(LEAccessMessageProcessor.MSG_TYPE_GAUTH)) {
                        // For "GAUTH|abc" the requirements become "abc".
                        Response = Response.substring(LEAccessMessageProcessor.MSG_TYPE_GAUTH.length());
                        this.CommErrMsg = "";
                        this.startKeepAliveTimer();
                        success = true;
                    } else if (Response.startsWith("Err")) {
                        if (Response.indexOf(LEAccessMessageProcessor.CONNECTION_LOST) != -1) {
                            log.error("Error in LEAccessMessageProcessor.doGetAuthenticateRequirements, message is: Connection Lost with Application Miner!");
                        }
                        Response = "";
                        this.closeConnection(false);
                     } else if (Response.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
                        // The loop ends with the invalid-session text still in Response, so
                        // AuthReqs receives that text and the method returns false.
                        this.restartSession();
                     } else {
                        retry = true;
                        this.LastRequest = "";
                     } 
                 } 					
                this.startTimer();
            } else {
                log.error("Error in LEAccessMessageProcessor.doGetAuthenticateRequirements, messsage is: unable to connect to Application Miner!");
            }
            // Written on every unauthenticated call: the reply payload, "" after an error, or ""
            // when no connection could be made.
            this.AuthReqs = Response;
        }
        return success;
    }	
	
        // use the MAPDests variable to return result
    public boolean doGetMAPDests() {
        String authInfo     = this.Usercode + Delimiter + this.Password;	
        String request      = this.GetDestsTransaction;
        String response     = "";
        boolean success     = true;
        boolean retry       = false;
        // Cleared before anything else, so getMAPDests returns "" after any call that stores no
        // reply.
        this.MAPDests = "";
        if (this.Authenticated) {
            this.CommConnected = this.AMClient.isOpen();
            if (!this.CommConnected && !this.CommConnecting){
                this.CommConnected = this.connect();
            }
            if (this.CommConnected) {
                // The request is the bare transaction name with no fields; GDEST replies that
                // reach processInterceptedMsg fill TPDestInfo rather than MAPDests.
                this.AMClient.SendTransactionRequest(request);
                while (retry) {	
                   retry = false;
                   response = this.AMClient.getInterceptedMessage();
                   this.CommConnected = this.AMClient.isOpen(); 
                   if (response.length() < 1) response = "";
                   if (response.startsWith(LEAccessMessageProcessor.MSG_TYPE_GDEST)) {
                      response = response.substring(LEAccessMessageProcessor.MSG_TYPE_GDEST.length());
                      this.MAPDests = response;
                      this.CommErrMsg = "";
                      this.startKeepAliveTimer();
                      success = true;
                   } else if (response.startsWith("Err")) {
                      response = "";
                      this.MAPDests = "";
                      if (response.indexOf(LEAccessMessageProcessor.CONNECTION_LOST) != -1) {
                          this.CommErrMsg = CONNECTION_LOST;
                          log.error("Error in doGetMAPDests(), message is: " + this.CommErrMsg);
                      }
                      this.closeConnection(false);
                   } else if (response.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
                       this.restartSession();
                   } else {
                      retry = true;
                      this.processInterceptedMsg(response);
                   }
                   if (!retry) this.Sending = false;
                }               
            } else {
                log.error("Error in doGetMAPDests(), message is: Not Connected");
            }
        }
        return success;
    }	
	
        // asynchronous
    public boolean doSetConfigOption(String configVar, String configType, Object configVal) {
        String authInfo     = this.Usercode + Delimiter + this.Password;	
        String request      = this.SetConfigOption;
        String response     = "";
        boolean success     = true;
        boolean retry       = false;
        // With configVar "X", configType "int" and configVal 5 the request is SetConfigOption +
        // "~X~int~5"; a null configVal throws NullPointerException before anything is sent.
        request += Delimiter + configVar + Delimiter + configType + Delimiter + configVal.toString();
        // Nothing is sent unless the user is authenticated and a connection is open or can be
        // made.
        if (this.Authenticated) {
           this.CommConnected = this.AMClient.isOpen();
            if (!this.CommConnected && !this.CommConnecting){
                this.CommConnected = this.connect();
            }
            if (this.CommConnected) {
                this.AMClient.SendTransactionRequest(request);
                while (retry) {	
                   retry = false;
                   response = this.AMClient.getInterceptedMessage();
                   this.CommConnected = this.AMClient.isOpen(); 
                   if (response.length() < 1) response = "";
                   if (response.startsWith(LEAccessMessageProcessor.MSG_TYPE_CONFIGOPT)) {
                       response = response.substring(LEAccessMessageProcessor.MSG_TYPE_CONFIGOPT.length());
                       this.CommErrMsg = "";
                       success = true;
                   } else if (response.startsWith("Err")) {
                      response = "";
                      if (response.indexOf(LEAccessMessageProcessor.CONNECTION_LOST) != -1) {
                         this.CommErrMsg = CONNECTION_LOST;
                         log.error("Error in doSetConfigOption(), message is: " + this.CommErrMsg);
                      }
                      this.closeConnection(false);
                   } else if (response.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
                      this.restartSession();
                   } else {
                      retry = true;
                      this.processInterceptedMsg(response);
                   }
                   if (!retry) this.Sending = false;
                }
            }
        }
        return success;
    }
	
	
        // asynchronous
        // sends the MAPDests variable
    public boolean doSetMAPDests() {
        String authInfo     = this.Usercode + Delimiter + this.Password;	
        String request      = this.SetDestsTransaction;
        String response     = "";
        boolean success     = true;
        boolean retry       = false;
        // The destinations text is sent as it stands, so setMAPDests must be called first;
        // MAPDests "A,B" gives "LESessSetDests~A,B" in session mode.
        request += Delimiter + this.MAPDests;
        // Nothing is sent unless the user is authenticated and a connection is open or can be
        // made.
        if (this.Authenticated) {
            this.CommConnected = this.AMClient.isOpen();
            if (!this.CommConnected && !this.CommConnecting){
                this.CommConnected = this.connect();
            }
            if (this.CommConnected) {
                this.AMClient.SendTransactionRequest(request);
                while (retry) {	
                   retry = false;
                   response = this.AMClient.getInterceptedMessage();
                   this.CommConnected = this.AMClient.isOpen(); 
                   if (response.length() < 1) response = "";
                   if (response.startsWith(LEAccessMessageProcessor.MSG_TYPE_DEST)) {
                       response = response.substring(LEAccessMessageProcessor.MSG_TYPE_DEST.length());
                       this.CommErrMsg = "";
                       success = true;
                   } else if (response.startsWith("Err")) {
                      response = "";
                      if (response.indexOf(LEAccessMessageProcessor.CONNECTION_LOST) != -1) {
                         this.CommErrMsg = CONNECTION_LOST;
                         log.error("Error in DoSetMAPDests(), message is: " + this.CommErrMsg);
                      }
                      this.closeConnection(false);
                   } else if (response.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
                      this.restartSession();
                   } else {
                      retry = true;
                      this.processInterceptedMsg(response);
                   }
                   if (!retry) this.Sending = false;
                }
            }else {
                log.error("Error in DoSetMAPDests(), message is: Not Connected");
            }
        }
        return success;
    }	
	
    public void getAuthenticateRequirements() {			
        if(this.CommConnected) {
            this.CommConnecting = false;
        }
        // Earlier requirements are kept only while a user is authenticated.
        if (!this.Authenticated) this.AuthReqs = "";
        this.GettingAuth = false;
        this.GetAuth = true;
        // The next tick calls doGetAuthenticateRequirements; this method is also the re-entry
        // point used by InactivityTimeout and restartSession.
        this.startTimer();
    }	
	
    public synchronized void processInterceptedMsg() {
        // Reads the next message from the client instead of using a given one.
        processInterceptedMsg(null);
    }
        
    public synchronized void processInterceptedMsg(String msg) {
        // Held true for the whole call so overlapping ticks skip their work; every exit path
        // resets it.
        this.TimerBusy = true;
        String Result = "";
        
        if (msg != null) Result = msg;
        else Result = this.AMClient.getInterceptedMessage();
        
        // Authentication replies are left to the loops in doAuthenticateUser and
        // doGetAuthenticateRequirements, so here they only clear LastRequest.
        if (Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_GAUTH) || Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_AUTH)) {
            this.LastRequest = "";
            this.TimerBusy = false;
            this.startKeepAliveTimer();
            return;
        }

        // The RESP| prefix is removed before routing, so "RESP|Session number invalid" also
        // restarts the session.
        if (Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_RESP)) Result = Result.substring(LEAccessMessageProcessor.MSG_TYPE_RESP.length());
        
        if (Result.startsWith(LEAccessMessageProcessor.SESS_NUM_INVALID)) {
            this.TimerBusy = false;
            // Marks the restart so that, once authenticated again, a tick resends LastRequest if
            // it is still non-empty.
            this.Restarted = true;
            this.restartSession();
        } else if (Result.length() > 3){	
            if (Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_GDEST)) {
                if (this.TPDestInfo == null){
                    this.TPDestInfo = new HashMap();
                }else if (!this.TPDestInfo.isEmpty()){
                    this.TPDestInfo.clear();
                }
                // For "GDEST|x~Selected:A~Groups:G1:G2" the map gets Selected "A" and Groups
                // "G1:G2"; the limit of 2 keeps later colons in the value, and a repeated key
                // keeps its last value.
                String[] destInfo = Result.split(this.Delimiter);	
                for (int i=0; i<destInfo.length; i++) {
                    if (destInfo[i].startsWith("Selected:") || destInfo[i].startsWith("Destinations:") || destInfo[i].startsWith("Groups:")) {
                        String[] sSplitInf = destInfo[i].split(":", 2);
                        this.TPDestInfo.put(sSplitInf[0], sSplitInf[1]);
                    }
                }
            }else if (Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_DEST) || Result.startsWith(LEAccessMessageProcessor.MSG_TYPE_CONFIGOPT)) {
               Result = Result.substring(LEAccessMessageProcessor.MSG_TYPE_DEST.length());
            }else if(Result.startsWith("Err")) {
                log.error("Error in LEAccessMessageProcessor.processInterceptedMsg(), message is: " + Result);
            }else {	
               // Every other payload goes to the consumer; an exception it throws is logged and
               // not rethrown, so the timer keeps running.
               if (this.messageConsumer != null){
                 try{
                     log.info("Message to consume is: " + Result);
                     this.messageConsumer.consume(Result);
                 } catch(Exception ex) {
                     log.error("Error in LEAcccessMessageProcessor.processInterceptedMsg calling messageConsumer.consume, message is: " + ex.getMessage());
                 }
              }else{
                  log.error("Error in LEAccessMessageProcessor.processInterceptedMsg, message is: No Message Consumer to consume message!");
               }	
            }
            // A reply was handled, so the last request is no longer resent after a restart.
            this.LastRequest = "";
            this.startKeepAliveTimer();
        }
        this.TimerBusy = false;
    }
	
    public void startTimer() {
        // Cancels any running polling timer first, so each instance has at most one; each call
        // creates a new Timer with its own thread.
        if (this.DCTimer != null) {
            this.DCTimer.cancel();
            this.DCTimer = null;
        } 
        this.TimerBusy = false;
        this.Sending = false;
        this.DCTimer = new Timer();
        // Runs a tick at once and then every TIMER_FREQUENCY ms until stopTimer or closeConnection
        // cancels it.
        this.DCTimer.schedule(new SendQueuedMessages(), LEAccessMessageProcessor.START_DELAY, LEAccessMessageProcessor.TIMER_FREQUENCY);
    }
	
    public void startExitTimer() {
        if (this.ExitTimer != null) {
            this.ExitTimer.cancel();
        }
        this.ExitTimer = new Timer();
        // The close runs at once on the new timer's thread.
        this.ExitTimer.schedule(new ExitTimeout(), 0);
    }

    public void startInactivityTimer() {
        if (this.InactivityTimer != null) {
            this.InactivityTimer.cancel();
        }
        this.InactivityTimer = new Timer();
        // Fires once after MaxInactivity ms and forces a new login; a later call replaces the
        // pending timeout.
        this.InactivityTimer.schedule(new InactivityTimeout(), this.MaxInactivity);
    }	
	
    public void startKeepAliveTimer() {
    }
	
    public synchronized void restartSession() {
        this.Authenticated = false;
        // Drops the old session handle before opening a new one on the same client.
        this.AMClient.ClearSessionHandle();
        int err = this.AMClient.OpenSession();
        // Any non-zero result closes the connection and the session, then fetches requirements
        // again, which restarts polling that closeConnection stopped.
        if (err != 0) {
            this.closeConnection(true);
            this.getAuthenticateRequirements();
        } else {
            // Authenticating is true only while the timer task runs doAuthenticateUser, so an
            // invalid session seen during login repeats the login rather than the fetch.
            if (this.Authenticating) {
                this.authenticateUser();
            } else {
                this.getAuthenticateRequirements();
            }
        }
    }
    
    /**
     * Sends at most one request per call and returns without waiting for its reply, which arrives
     * later through processInterceptedMsg.
     */
    public synchronized void sendData() { //does not send keepalive msg
        Object reqObj = null;
        this.Restarted = false;
        this.TimerBusy = true;
        try{
             reqObj = takeFromRequestQ();
        } catch(Exception ex) {
             log.error("Error while attempting to access request queue in LEAccessMessageProcessor.sendData(), message is: " + ex.getMessage());
        }
        // An empty queue ends the call with nothing sent.
        if (reqObj == null) {
            this.TimerBusy = false;
            return;
        }
        
        // The query processor must be set; a null one throws here.
        queryProcessor.setQueryObject(reqObj);
        String Msg = queryProcessor.getQueryString();
        // A blank query string drops the request object without requeuing it.
        if (Msg == null || Msg.trim().isEmpty()) {
            this.TimerBusy = false;
            return;
        }	
        String Transaction;
        String DspMsg = "";
        // "NCIC1" goes to LiveTransaction even though it starts with N, because this test comes
        // first; "P123" goes to NDISLOOKUPTransaction; anything else uses LiveTransaction.
        if (Msg.startsWith("NCIC")) {
            Transaction = this.LiveTransaction;
        } else if (Msg.startsWith("P") || Msg.startsWith("N") || Msg.startsWith("A")) {
            Transaction = this.NDISLOOKUPTransaction;
        } else {
            Transaction = this.LiveTransaction;
        }
        String AuthInfo = this.Usercode + this.Delimiter + this.Password;
        String Request = Transaction;
        Request += this.Delimiter + Msg;
        this.CommConnected = this.AMClient.isOpen();
        if (!this.CommConnected && !this.CommConnecting){
            this.CommConnected = this.connect();
        }
        if (this.CommConnected) {
            // Stored so it can be resent if the session has to be restarted before a reply is
            // handled.
            this.LastRequest = Request;
            this.AMClient.SendTransactionRequest(Request);
            this.startKeepAliveTimer();
        } else {
            // With no connection the object goes back to the tail of the queue, behind any
            // requests added since, and is tried again on a later tick.
            this.RequestQ.add(reqObj);
        }
        this.TimerBusy = false;
    }
	
    public String sendKeepAliveMsg() {
        return "";
    }
    
    public void stopInactivityTimer() {
        // Sets the field to null as well, so a later start creates a fresh timer.
        if (this.InactivityTimer != null) {
            this.InactivityTimer.cancel();
        }
        this.InactivityTimer = null;
    }	
	
    public void stopKeepAliveTimer() {
    }
	
    public void stopTimer() {
        // Also resets TimerBusy and Sending, like startTimer, so a later start is not blocked.
        if (this.DCTimer != null) this.DCTimer.cancel();
        this.DCTimer = null;
        this.TimerBusy = false;
        this.Sending = false;
    }	
    
    /**
     * At most one action runs per tick, in this order: exit, close, fetch requirements,
     * authenticate, handle an intercepted message, then resend or send queued data.
     */
    private class SendQueuedMessages extends TimerTask {
        
        @Override
        public void run() {
            if ( !TimerBusy &&
                 !Sending &&
                 (!CommConnecting || Exiting)) {
                // Blocks overlapping ticks for the duration of the chosen action.
                TimerBusy = true;
                if (Exiting) {
                    Exiting = false;
                    // Stops polling itself before closing; the exit timer then closes the session
                    // a second time on its own thread.
                    DCTimer.cancel();
                    closeConnection(true);
                    startExitTimer();
                } else if (ClosingConnection) {
                    closeConnection(true);
                    Authenticated = false;
                    ClosingConnection = false;
                } else if (GetAuth && !GettingAuth) {
                    GettingAuth = true;
                    // Success chains straight into authenticateUser, whose startTimer replaces
                    // this timer; failure asks again unless an exit has been requested.
                    if (doGetAuthenticateRequirements()) {
                        GetAuth = false;
                        GettingAuth = false;
                        authenticateUser();
                    } else {
                        GetAuth = false;
                        GettingAuth = false;
                        if (!Exiting){
                             getAuthenticateRequirements();
                        }
                    }
                } else if (Authenticate  && !Authenticating) {
                    // Authenticate is cleared before the call so a new request raised during it is
                    // kept for a later tick.
                    Authenticating = true;
                    Authenticate = false;
                    doAuthenticateUser();
                    Authenticating = false;
                } else if (AMClient.isInterceptedMessage()) {
                   processInterceptedMsg();
                } else if (Authenticated) {
                    if (Restarted && LastRequest.length() > 0) {
                        Restarted = false;
                        AMClient.SendTransactionRequest(LastRequest);
                        startKeepAliveTimer();				
                    } else {
                        sendData();
                    }
                }
                TimerBusy = false;
            } else if (Sending) {
                log.info("Currently sending data!");
            } else if (CommConnecting) {
                log.info("CommConnecting!");
            }            
        }
    }  
	
    private class InactivityTimeout extends TimerTask {
	    @Override
	    public void run() {
	        // After MaxInactivity ms the user must log in again: requirements are fetched and then
	        // authentication follows.
	        Authenticated = false;
	        getAuthenticateRequirements();
	    }
    }
	
    private class KeepAliveTimeout extends TimerTask {
	    @Override
	    public void run() {
	       // The returned text is discarded.
	       sendKeepAliveMsg();
	    }
    }

    private class ExitTimeout extends TimerTask {
	    @Override
	    public void run() {
	        // Ends the session as well, which clears Authenticated.
	        closeConnection(true);		
	    }
    }

    /**
     * @return the useSSL
     */
    public boolean isUseSSL() {
        return useSSL;
    }

    /**
     * @param useSSL the useSSL to set
     */
    public void setUseSSL(boolean useSSL) {
        // Applies on the next connect().
        this.useSSL = useSSL;
    }

    /**
     * @return the AMIP
     */
    public String getAMIP() {
        return AMIP;
    }

    /**
     * @param AMIP the AMIP to set
     */
    public void setAMIP(String AMIP) {
        // Trimmed when connect() uses it.
        this.AMIP = AMIP;
    }

    /**
     * @return the AMPort
     */
    public String getAMPort() {
        return AMPort;
    }

    /**
     * @param AMPort the AMPort to set
     */
    public void setAMPort(String AMPort) {
        // Must be numeric after trimming, or connect() throws NumberFormatException.
        this.AMPort = AMPort;
    }

    /**
     * @return the ORI
     */
    public String getORI() {
        return ORI;
    }

    /**
     * @param ORI the ORI to set
     */
    public void setORI(String ORI) {
        // Overwritten by the second field of a successful authentication reply.
        this.ORI = ORI;
    }

    /**
     * @return the OperatorName
     */
    public String getOperatorName() {
        return OperatorName;
    }

    /**
     * @param OperatorName the OperatorName to set
     */
    public void setOperatorName(String OperatorName) {
        this.OperatorName = OperatorName;
    }

    /**
     * @return the RequestorName
     */
    public String getRequestorName() {
        return RequestorName;
    }

    /**
     * @param RequestorName the RequestorName to set
     */
    public void setRequestorName(String RequestorName) {
        this.RequestorName = RequestorName;
    }

    /**
     * @return the AgencyName
     */
    public String getAgencyName() {
        return AgencyName;
    }

    /**
     * @param AgencyName the AgencyName to set
     */
    public void setAgencyName(String AgencyName) {
        this.AgencyName = AgencyName;
    }

    /**
     * @return the Usercode
     */
    public String getUsercode() {
        return Usercode;
    }

    /**
     * @param Usercode the Usercode to set
     */
    public void setUsercode(String Usercode) {
        this.Usercode = Usercode;
    }

    /**
     * @return the Password
     */
    public String getPassword() {
        return Password;
    }

    /**
     * @param Password the Password to set
     */
    public void setPassword(String Password) {
        // Sent as the last field of the next authentication request.
        this.Password = Password;
    }

    /**
     * @return the SessionID
     */
    public String getSessionID() {
        return SessionID;
    }

    /**
     * @param SessionID the SessionID to set
     */
    public void setSessionID(String SessionID) {
        // Only the field changes; the client keeps the session ID it was given in the constructor.
        this.SessionID = SessionID;
    }

    /**
     * @return the ComputerPW
     */
    public String getComputerPW() {
        return ComputerPW;
    }

    /**
     * @param ComputerPW the ComputerPW to set
     */
    public void setComputerPW(String ComputerPW) {
        this.ComputerPW = ComputerPW;
    }

    /**
     * @return the MAPDests
     */
    public String getMAPDests() {
        // The raw text from the last stored destinations reply, or "" after a call to
        // doGetMAPDests that stored none.
        return MAPDests;
    }
     /**
     * @return the MAPDestinations
     */
    public Map<String, String> getMAPDestinations() {
        // Returns the live map rather than a copy; it changes whenever a GDEST reply arrives or
        // clearTPDestInfo runs.
        return this.TPDestInfo;
    }

    /**
     * @param MAPDests the MAPDests to set
     */
    public void setMAPDests(String MAPDests) {
        // Read by doSetMAPDests, which sends this text.
        this.MAPDests = MAPDests;
    }

    /**
     * @return the messageConsumer
     */
    public MessageConsumerI getMessageConsumer() {
        return messageConsumer;
    }

    /**
     * @param messageConsumer the messageConsumer to set
     */
    public void setMessageConsumer(MessageConsumerI messageConsumer) {
        // With a null consumer, payloads that would be consumed are logged as errors and
        // discarded.
        this.messageConsumer = messageConsumer;
    }

    /**
     * @return the queryProcessor
     */
    public QueryProcessorI getQueryProcessor() {
        return queryProcessor;
    }

    /**
     * @param queryProcessor the queryProcessor to set
     */
    public void setQueryProcessor(QueryProcessorI queryProcessor) {
        // Must be non-null before an authenticated tick reaches sendData.
        this.queryProcessor = queryProcessor;
    }

    /**
     * @return the useDirect
     */
    public boolean isUseDirect() {
        return useDirect;
    }

    /**
     * @param useDirect the useDirect to set
     */
    public void setUseDirect(boolean useDirect) {
        this.useDirect = useDirect;
    }

}
