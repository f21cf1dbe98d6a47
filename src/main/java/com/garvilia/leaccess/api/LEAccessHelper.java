package com.garvilia.leaccess.api;

import com.garvilia.bam.domain.BAMEvent;
import com.garvilia.bam.domain.BAMLogHelper;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.jt27.MCT27;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.parsers.ParserFactory;
import com.garvilia.leads.LEADSMessage;
import com.garvilia.lein.LEINMAPIMAGEDATA;
import com.garvilia.lein.LEINMBPROC;
import com.garvilia.lein.LEINMBSETTINGS;
import com.garvilia.talon.TalonConfigIDs;
import com.garvilia.talon.talonpoint.TPFileData;
import com.garvilia.tk.BASTOOL;
import com.garvilia.tk.LEADSMBSETTINGS;
import com.garvilia.tk.TKLEADS;
import com.garvilia.tk.TKLEIN;
import com.garvilia.tk.TKTERM;
import com.garvilia.tk.TKTalon;
import com.garvilia.util.CONVERT;
import com.garvilia.util.ERRHAND;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LANG;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TRACEFIL;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;

public class LEAccessHelper implements Runnable {
	/**
	 * Toolkit for the default path; built lazily by createTK and dropped by disconnectTK,
	 * processPasswordChange and run, so a later call builds a fresh one.
	 */
	private TKLEIN tk;
	/**
	 * Toolkit used only by the LEADS path and the LEADS destination methods.
	 */
	private TKLEADS tkLEADS;

	/**
	 * Host address and port are copied into a toolkit only when it is created, so changing them
	 * later has no effect on an existing tk or tkLEADS.
	 */
	private String mbip;
	private int mbport;
	private String user;
	private String password;
	/**
	 * processPasswordChange changes the user password only when both password and newpassword are
	 * non-blank after trimming; the computer pair follows the same rule.
	 */
	private String newpassword;

	private String computerpassword;
	private String newcomputerpassword;
	/**
	 * Sent as the client IP when the authentication requirements contain "I".
	 */
	private String clientid;
	/**
	 * Characters that split processMsg; StringTokenizer treats each character as a delimiter and
	 * skips empty tokens, so "QW||1=A" gives only one parameter.
	 */
	private String requestDelimiter;
	/**
	 * Placed between the fields of the image URIs built from access point file data.
	 */
	private String delimiter;

	private static Logger log = Logger.getLogger(LEAccessHelper.class.getName());
	private final static String KEY_ORIS_ALLOWED = "ORIsAllowed";
	private final static String KEY_ORI = "ORI";
	private final static String KEY_RNAME = "RNAME";
	private final static String KEY_ANAME = "ANAME";
	private final static String KEY_ONAME = "ONAME";

	/**
	 * Seconds as text, turned into milliseconds by getMilliDelay: "20" becomes 20000.
	 */
	private final static String FIRSTMSGDELAY = "20";
	/**
	 * Not final because setMOREMSGDELAY replaces it and recomputes moreDelayMilli.
	 */
	private String MOREMSGDELAY = "30";

	/**
	 * parseMessages splits on ETX; STX is declared alongside it.
	 */
	private final static char STX = 0x02;
	private final static char ETX = 0x03;

	/**
	 * Text replies that contain IMAGE_TAG are not queued as messages; TITLE_TAG is placed before
	 * the image title when a thumbnail is made.
	 */
	private final static String IMAGE_TAG = "CTCImage:";
	private final static String TITLE_TAG = "CTCTitle:";

	/**
	 * Thumbnails are scaled to fit inside this 200 by 140 box while keeping the aspect ratio.
	 */
	private final static int THUMB_WIDTH = 200;
	private final static int THUMB_HEIGHT = 140;
	private final static int THUMB_QUALITY = 100;

	/**
	 * The LEADS loop stops once this many milliseconds pass since the last non-blank message, or
	 * since the start when none arrives.
	 */
	private final static long timeOutMS = 10000L;

	/**
	 * Field initializers run in declaration order, so both constants are set before these calls;
	 * the defaults come out as 20000 and 30000 ms.
	 */
	private int firstDelayMilli = getMilliDelay(FIRSTMSGDELAY); // default wait to 20 sec
	private int moreDelayMilli = getMilliDelay(MOREMSGDELAY);

	/**
	 * Set by processTransMsg and read by parseParams, so parseParams only sees the parameters of
	 * the latest processTransMsg call.
	 */
	private int paramCount; // number of request parameters
	/**
	 * Keys are PARAM1 to PARAMn in upper case; the table is not cleared between requests, but the
	 * parameter loop stops at paramCount so older higher entries are not read.
	 */
	private Hashtable TransVar = new Hashtable(); // copy param names/values

	/**
	 * Stripped from the end of text replies, and used as a regular expression by parseMessages to
	 * split combined replies.
	 */
	private final String trailer = "\377\357";

	/**
	 * Set once getReplyProcessor sees a bridge version of 21300 or higher; it stays true for later
	 * replies on this instance.
	 */
	private boolean bIsDatacoderProtocol = false;

	private static char keepAlive = 0xED;
	/**
	 * parseMessages drops segments that consist of exactly this one character.
	 */
	private static char keepAliveResponse = 0xCB;

	/**
	 * Taken from the toolkit during a request and set to null at its end and in run.
	 */
	private MCONTROL MC;
	private MBCLIENT MB;

	/**
	 * Copied into every response queued by this helper so consumers can match replies to the
	 * query.
	 */
	private UUID queryID;
	private boolean queryIsComplete = false;
	private String processMsg;
	private String queryString;

	/**
	 * When true, each CRLF pair in text replies of the default path becomes "<BR>" before queuing.
	 */
	private boolean messageNeedsSanitizing = false;

	/**
	 * Every response goes through putItemInQueue into this queue; setTheQueue also hands it to the
	 * ParserFactory instance so XML results land here too.
	 */
	BlockingQueue<Object> theQueue;
	/**
	 * When set by the caller, the first thumbnail reply fills it and processMessageRequest returns
	 * it at once.
	 */
	LEAImageResponse imageReq;

	DocumentBuilderFactory docFactory;
	DocumentBuilder docBuilder;

	private int messCount = 0;
	// BAM event logging
	private BAMLogHelper bamLogHelper = null;
	private BAMEvent bamEvent = null;
	/**
	 * When true, each request builds a new BAMEvent and BAMLogHelper before transmitting and logs
	 * the query.
	 */
	private boolean bShouldLogToBAM = false;

	private String matrixKey;

	/**
	 * Copied into each toolkit at creation, like the host address and port.
	 */
	private boolean useSSL = false;

    private boolean StateQueriesEnabled;
    private boolean FCEnabled;
    private boolean ODEnabled;
    /**
     * "OH", compared ignoring case, sends processMessageRequest to the LEADS path; the TKLEADS
     * constructor sets it.
     */
    private String helperStateCode = "";

	/**
	 * Passed to TRACEFIL in getNewMC.
	 */
	private final static boolean DEBUG = true;

	public LEAccessHelper() {
	}

	public LEAccessHelper(BlockingQueue<Object> theQueue) {
		this.theQueue = theQueue;
	}

	/**
	 * The message is processed by a later run call; connection settings and credentials still come
	 * from the setters.
	 */
	public LEAccessHelper(String msg, BlockingQueue<Object> theQueue) {
		this.processMsg = msg;
		this.theQueue = theQueue;
	}

	public LEAccessHelper(TKLEIN tk) {
		this.tk = tk;
	}

	/**
	 * Setting the state code here makes processMessageRequest take the LEADS path for this helper.
	 */
	public LEAccessHelper(TKLEADS tk) {
        helperStateCode = "OH";
		this.tkLEADS = tk;
	}

	/**
	 * Replaces tk with a new TKTalon carrying the current host, port and SSL settings; no
	 * connection is opened here.
	 */
	public synchronized Object createTK() {
		this.tk = new TKTalon();
		tk.setMultiBridgeIP(mbip);
		tk.setMultiBridgePort(mbport);
		tk.setSSL(useSSL);

		log.info("tk created and set");

		return tk;
	}

	/**
	 * Same as createTK for the LEADS toolkit.
	 */
	public synchronized Object createTKLEADS() {
		this.tkLEADS = new TKLEADS();
		tkLEADS.setMultiBridgeIP(mbip);
		tkLEADS.setMultiBridgePort(mbport);
		tkLEADS.setSSL(useSSL);

		log.info("tkLEADS created.");

		return tkLEADS;
	}

	/**
	 * Resets authentication and closes the connection before dropping the toolkit, so the next use
	 * builds and authenticates a new one.
	 */
	public synchronized void disconnectTK() {
		if (tk != null) {
			tk.ResetAuthentication();
			tk.CloseHostConnection();
			tk = null;
		}
	}

	public synchronized void disconnectTKLEADS() {
		if (tkLEADS != null) {
			tkLEADS.ResetAuthentication();
			tkLEADS.CloseHostConnection();
			tkLEADS = null;
		}
	}

	/**
	 * Asks the toolkit which credentials it needs, sets only those, and authenticates; a non-zero
	 * result throws with the toolkit's error text, so the method returns true both on success and
	 * when no requirements are defined.
	 */
	public boolean isValidLEADSUser() throws Exception {
		boolean bValid = true;
		int tkErr;
		String authReqs = "";
		boolean altMode = false;

		if (tkLEADS == null) {
			createTKLEADS();
		}

		if (tkLEADS.isAuthReqsUsed()) {
			authReqs = tkLEADS.getAuthReqs(altMode);

			// A blank requirement string skips the reset and the credential setters, but
			// AuthenticateConnection below still runs.
			if (STRUTIL.IsStringSet(authReqs)) {
				authReqs = authReqs.toUpperCase();
				log.info("authReqs to be used: " + authReqs + " AltMode: " + altMode);
				tkLEADS.ResetAuthentication();

				// Each letter selects one credential: "UP" sets user and password only, "UPCI"
				// also sets the computer password and client IP.
				if (authReqs.indexOf("U") != -1) {
					tkLEADS.setUserName(user);
				}

				if (authReqs.indexOf("P") != -1) {
					tkLEADS.setPassword(password);
				}

				if (authReqs.indexOf("C") != -1) {
					tkLEADS.setComputerPassword(computerpassword);
				}

				if (authReqs.indexOf("I") != -1) {
					tkLEADS.setClientIP(clientid);
				}

			}

			tkErr = tkLEADS.AuthenticateConnection(altMode);
			log.info("tkErr: " + tkErr);

			// For example a result of 5 logs and throws "Authentication error: 5 " followed by the
			// toolkit's text for code 5.
			if (tkErr != 0) {
				bValid = false;
				log.info("Authentication error: " + tkErr + " " + tkLEADS.getErrorString(tkErr));
				throw new Exception("Authentication error: " + tkErr + " " + tkLEADS.getErrorString(tkErr));
			}

		} else {
			log.info("LEAccessHelper.isValidLEADSUser() call to TKLEADS.isAuthReqsUsed() returned: No auth reqs defined.");
		}

		return bValid;

	}

	/**
	 * Same steps as isValidLEADSUser, run against the default toolkit.
	 */
	public boolean isValidUser() throws Exception {
		boolean bValid = true;
		int tkErr;
		String authReqs = "";
		boolean altMode = false;

		if (tk == null) {
			createTK();
		}

		if (tk.isAuthReqsUsed()) {
			authReqs = tk.getAuthReqs(altMode);

			if (STRUTIL.IsStringSet(authReqs)) {
				authReqs = authReqs.toUpperCase();
				log.info("authReqs to be used: " + authReqs + " AltMode: " + altMode);
				tk.ResetAuthentication();

				if (authReqs.indexOf("U") != -1) {
					tk.setUserName(user);
				}

				if (authReqs.indexOf("P") != -1) {
					tk.setPassword(password);
				}

				if (authReqs.indexOf("C") != -1) {
					tk.setComputerPassword(computerpassword);
				}

				if (authReqs.indexOf("I") != -1) {
					tk.setClientIP(clientid);
				}
			}

			tkErr = tk.AuthenticateConnection(altMode);
			log.info("tkErr: " + tkErr);

			if (tkErr != 0) {
				bValid = false;
				log.info("Authentication error: " + tkErr + " " + tk.getErrorString(tkErr));
				throw new Exception("Authentication error: " + tkErr + " " + tk.getErrorString(tkErr));
			}

		} else {
			log.info("LEAccessHelper.isValidUser() call to TKLEIN.isAuthReqsUsed() returned: No auth reqs defined.");
		}

		return bValid;

	}

	/**
	 * Returns true when at least one change succeeded and false when neither pair was complete
	 * enough to try; any non-zero toolkit result throws, and a failed user change stops the
	 * computer password change from being tried.
	 */
	public boolean processPasswordChange() throws Exception {
		int tkErr = -1;
		String TKErrMsg = "";
		boolean bPassChanged = false;
		if (tk == null) {
			createTK();
		}

		try {
			if ((password != null) && (password.trim().length() > 0) && (newpassword != null) && (newpassword.trim().length() > 0)) {
				// The connection is opened before each change, since each change is its own host
				// exchange.
				tk.OpenHostConnection();
				tkErr = tk.ChangeUserPassword(user, password, newpassword);
				TKErrMsg = tk.getErrorString(tkErr);
				log.info("ChangeUserPassword: " + tkErr + " " + TKErrMsg + "User: " + user);

				if (tkErr != 0) {
					log.info("Password Change Error: " + tkErr + " " + tk.getErrorString(tkErr));
					throw new Exception("Password Change Error: " + tkErr + " " + tk.getErrorString(tkErr));
				} else {
					bPassChanged = true;
				}
			}

			if ((computerpassword != null) && (computerpassword.trim().length() > 0) && (newcomputerpassword != null) && (newcomputerpassword.trim().length() > 0)) {
				tk.OpenHostConnection();
				tkErr = tk.ChangeComputerPassword(computerpassword, newcomputerpassword);
				TKErrMsg = tk.getErrorString(tkErr);
				log.info("ChangeComputerPassword: " + tkErr + " " + TKErrMsg);

				if (tkErr != 0) {
					log.info("Password Change Error: " + tkErr + " " + tk.getErrorString(tkErr));
					throw new Exception("Password Change Error: " + tkErr + " " + tk.getErrorString(tkErr));
				} else {
					bPassChanged = true;
				}
			}
		} finally {
			// Runs on success and failure alike, so tk is always discarded here and the next
			// request builds a new toolkit.
			tk.ResetAuthentication();
			tk.CloseHostConnection();
			tk = null;
		}

		return bPassChanged;
	}

	/**
	 * LEADS path: transmits queryString, queues every non-blank reply, and ends with a "DONE"
	 * message; results reach the caller only through the queue, so it returns null.
	 */
	public synchronized Object processLEADSMessageRequest() throws Exception {
        LEAMessageResponse messageResp;
		log.info("In processLEADSMessageRequest()");

		int err;

		if (tkLEADS == null) {
			createTKLEADS();
		}

		if (tkLEADS != null) {
			if (!tkLEADS.IsHostConnected()) {
				err = tkLEADS.OpenHostConnection();
				log.info("OpenHostConnection error code: " + err);
			} else {
				log.info("Host was already connected");
			}

			// Only fills the parameter table here; the text transmitted below is queryString,
			// which must be set before this call because it is upper-cased at each use.
			processTransMsg(processMsg);
			log.info(processMsg);

			// When the host is still not connected after the open attempt, an authentication error
			// is queued instead and the method goes on to queue "DONE".
			if (tkLEADS.IsHostConnected()) {
				log.info("LEAccessHelper.processLEADSMessageRequest(): Request Query is " + queryString.toUpperCase());

				if (bShouldLogToBAM) {
					bamEvent = new BAMEvent();
					bamEvent.setEventSource("LEAccessServer");
					bamEvent.setOperatorName(user);
					bamEvent.setProcessName("LEAccessServer");
					bamLogHelper = new BAMLogHelper(bamEvent);
				}

				// Log that the net request is about to be sent.
				if (bShouldLogToBAM) {
					if (bamLogHelper != null) {
						bamLogHelper.logToBAM("LEAccess LEIN/TP Query: " + queryString.toUpperCase(), "logging", "success", "");
						log.info("EVENT SUCCESSFULLY LOGGED TO BAM!");
					}
				}

				err = tkLEADS.TransmitLEADSMessage(queryString.toUpperCase());

				// A positive transmit error is only logged; the loop below still waits for
				// replies.
				if (err > 0) {
					log.info("Error during transmit for LEADS: " + err);
				} else {
					log.info("Transmit LEADS message SUCCESSFUL.");
				}

				// Wait for a return message
				tkLEADS.setTimeOutMilli(firstDelayMilli); // set timeout length
				boolean bTimeOut = false;
				log.info("start loop");
				boolean firstMsg = true;

				long lastMsgTime = new Date().getTime();

				// For example, replies at 0 s and 4 s after transmission end the loop about 14 s
				// after transmission, once 10000 ms pass without another non-blank message.
				while (!bTimeOut) {
					String retMsg = null;

					// Have we received a message?
					if (tkLEADS.IsMessage()) {
						retMsg = tkLEADS.GetParsedMessage();
					}

					if ((retMsg != null) && !retMsg.trim().isEmpty()) {
						log.info("parsed LEADS message: " + retMsg);
						LEADSMessage msg = new LEADSMessage(retMsg, MC);
						// Messages whose function code is 17 are logged as acknowledgements; they
						// are still queued like any other reply.
						if (msg.GetFunction() == 17) {
							log.info("Received ACK for: " + msg.GetValidationField());
							tkLEADS.setTimeOutMilli(moreDelayMilli);
						}
						messageResp = new LEAMessageResponse();
						messageResp.setQueryId(queryID);
						messageResp.setUserId(user);
						messageResp.setMessageText(retMsg);

						putItemInQueue(messageResp);

						tkLEADS.setTimeOutMilli(moreDelayMilli); // set timeout length

						lastMsgTime = new Date().getTime();
					}

					// getLastError distinguishes the two log lines: 0 is logged as a plain
					// timeout, anything else with its error text.
					if (new Date().getTime() - lastMsgTime > timeOutMS) {
						log.info("STOP PROCESSING - message was blank or null.");
						err = tkLEADS.getLastError();

						if (err == 0) {
							log.error("Timeout while waiting for message from LEIN");
						} else {
							log.error("Communication error:" + err + " " + tkLEADS.getErrorString(err));
						}

						bTimeOut = true;
					} else {
						log.info("No timeout yet, last message sent at: " + lastMsgTime + " while current time is: " + new Date().getTime());
					}
				}
			} else {
				// Any failure while logging to BAM is caught so the error response below still
				// reaches the queue.
				try {
					bamLogHelper.logToBAM("Err;Invalid authentication", "error", "failure", "");
				} catch (Exception e) {
					log.info("Could not log error to BAM.");
				}
				log.error("Err;Invalid authentication");
                messageResp = new LEAMessageResponse();
                messageResp.setQueryId(queryID);
                messageResp.setUserId(user);
                messageResp.setMessageText("Err;Invalid authentication");

                putItemInQueue(messageResp);

			}

		}
        // Queued on every normal return, after success or after the authentication error.
        messageResp = new LEAMessageResponse();
        messageResp.setQueryId(queryID);
        messageResp.setUserId(user);
        messageResp.setMessageText("DONE");
        putItemInQueue(messageResp);
		return null;
	}


	/**
	 * Default path: reads ORI and names, builds the request, transmits it or requests an image,
	 * then turns each intercepted reply into queue items until the toolkit returns no message.
	 */
	public synchronized Object processMessageRequest() throws Exception {
		// The comparison ignores case, so "oh" also takes the LEADS path.
		if(helperStateCode.equalsIgnoreCase("OH"))
        {
            return processLEADSMessageRequest();
        }
        Map imageParams;
        LEAImageResponse imageResp;
        LEAMessageResponse messageResp;
        TPFileData mapData;
        LEINMAPIMAGEDATA mapImageData;

		if (tk == null) {
			createTK();
		}

		int err = 0;

		if (tk != null) {
			// split the request into transaction code and parameters
			String transCode = processTransMsg(processMsg);
			log.info(processMsg);

			// Blanks the ORI and name variables on the toolkit before they are read back below.
			resetOriAndNames(tk);

			// When the bridge is not connected, the outer else queues "Err;Invalid authentication"
			// and the method still finishes with "DONE".
			if (tk.isMBConnected()) {
				log.info("is valid user!");

				MC = tk.getMC();
				MB = tk.getMB();

				// get ORI and names from config
				Map oriAndNames = getConfiguredOriAndNames(tk);

				// A code starting with "NCIC" makes parseParams join fields with "/" instead of
				// ":".
				boolean bSendToNCIC = transCode.startsWith("NCIC");

				// intercept messages so replies come back to this class
				tk.setInterceptMessages(true);

				// parse params, get a string representation of params
				imageParams = new HashMap();
				// May replace the ORI and names from @ORI, @RNAME, @ANAME and @ONAME parameters,
				// and moves @IMG parameters into imageParams.
				StringBuffer request = parseParams(oriAndNames, imageParams, bSendToNCIC);


				if (tk.MaySendToLein()) {
					tk.SetSubmitToLeinHost(true);

				} else {
					tk.SetSubmitToLeinHost(false);
				}

				// The saved destination list is the one written by setTPDestinations.
				if (tk.MaySendToTalonPoints()) {
					LEINMBSETTINGS UserOptions;
					UserOptions = new LEINMBSETTINGS(MB, "", MC);
					String allowedDests = UserOptions.GetStr(UserOptions.TPHHDestinations).trim();

					log.info("Allowed Destinations are: " + allowedDests);

					// For example "TP1,LEIN,TP2" gives leinPos 4 and leinEnd 8, the comma moves
					// leinEnd to 9, and the list becomes "TP1," plus "TP2", that is "TP1,TP2"; an
					// empty list changes neither the LEIN flag nor the access point destinations.
					if (allowedDests.length() > 0) {

						int leinPos = allowedDests.indexOf("LEIN");
						if (leinPos != -1) {
							// strip out the LEIN destination from the list so it won't get sent to the access points
							int leinEnd = leinPos + 4;

							if (allowedDests.length() > leinEnd) {
								if (allowedDests.charAt(leinEnd) == ',') {
									leinEnd++;
								}
							}

							if (leinPos > 0) {
								allowedDests = allowedDests.substring(0, leinPos) + allowedDests.substring(leinEnd);
							} else {
								allowedDests = allowedDests.substring(leinEnd);
							}

						} else {
							// A non-empty list that lacks LEIN turns off submission to the LEIN
							// host even when the user may send there.
							tk.SetSubmitToLeinHost(false);
						}

						tk.SetAccessPointDests(allowedDests);

					}
				} else {
					// no access point destinations
					tk.SetAccessPointDests(null);
				}

				log.info("Open Host Connection: " + err);

				if (err == 0) {
					tk.SetTalonPointResponseFormat('2');
					log.info("LEAccessHelper.processMessageRequest(): Request Query is " + transCode + ((String) oriAndNames.get(KEY_ORI)).trim() + "." + request.toString().toUpperCase());

					if (bShouldLogToBAM) {
						bamEvent = new BAMEvent();
						bamEvent.setEventSource("LEAccessServer");
						bamEvent.setOperatorName(user);
						bamEvent.setProcessName("LEAccessServer");

						bamEvent.setOri(((String) oriAndNames.get(KEY_ORI)).trim());
						bamLogHelper = new BAMLogHelper(bamEvent);
					}

					// Check if this is an image retrieve command
					if (imageParams.size() > 0) {
						log.info("Image Found");
						// get image parameters needed for retrieval
						String imageSource = (String) imageParams.get("@IMGSRC"); // source
						String imageTitle = (String) imageParams.get("@IMGTITLE"); // title (name)
						String imageDir = (String) imageParams.get("@IMGDIR"); // source directory
						String imageFile = (String) imageParams.get("@IMGFILE"); // source file

						// retrieve image from Access Point
						tk.RetrieveAccessPointImage(imageSource, imageTitle, imageDir, imageFile);

						if (bShouldLogToBAM) {
							if (bamLogHelper != null) {
								bamLogHelper.logToBAM("LEAccess Retrieve Image: Source:" + imageSource + ", Title: " + imageTitle, "logging", "success", "");
							}
						}

					} else {
						log.info("Message Found - LEINMessage: " + transCode + "****" + ((String) oriAndNames.get(KEY_ORI)).trim() + "****" + request.toString().toUpperCase());
						// Log that the net request is about to be sent.
						if (bShouldLogToBAM) {
							if (bamLogHelper != null) {
								bamLogHelper.logToBAM("LEAccess LEIN/TP Query: " + transCode + ((String) oriAndNames.get(KEY_ORI)).trim() + "." + request.toString().toUpperCase(), "logging", "success", "");
							}
						}

						// The space keeps this code apart from the ORI that follows it.
						if (transCode.trim().equalsIgnoreCase("QHIT")) {
							transCode += " ";
						}
						// send request
						err = tk.TransmitLEINMessage(transCode + ((String) oriAndNames.get(KEY_ORI)).trim() + "." + request.toString().toUpperCase());
					}

					// Wait for a return message
					log.info("1");
					// Each non-empty intercepted message is handled and extends the timeout; a
					// null or empty one ends the loop, with getLastError telling a timeout from a
					// communication error.
					tk.setTimeOutMilli(firstDelayMilli); // set timeout length
					boolean bTimeOut = false;
					while (!bTimeOut) {
						String retMsg = tk.getInterceptedMessage();

						if (retMsg != null) {
							log.info("TK received a message: " + retMsg);
						} else {
							log.info("TK received a NULL message");
						}

						if (retMsg != null && retMsg.length() > 0) {
							try {
								// Returns null unless the controller is an MCT27 using the LEIN
								// transport; the call below then throws, the catch logs it, and
								// the loop reads the next message.
								LEINMBPROC proc = getReplyProcessor(retMsg, tk);

								// File data replaces the reply text with its Data field, and when
								// all four file fields are present also queues an image link.
								mapData = proc.GetAccessPointData();
								if (mapData != null) {
									retMsg = mapData.Data;
									log.info("3");

									if (mapData.SourceName != null && mapData.FileTitle != null && mapData.FileDir != null && mapData.FileFilename != null) {
										log.info("4");

										imageResp = new LEAImageResponse();
										imageResp.setTitle(mapData.FileTitle);
										imageResp.setQueryId(queryID);
										imageResp.setUserId(user);

										// With delimiter "~" the URI reads
										// "GetImage~@IMGSRC=S~@IMGTITLE=T~@IMGDIR=D~@IMGFILE=F",
										// the same @IMG form parseParams recognises, so sending it
										// back as a request triggers a retrieval.
										StringBuilder sb = new StringBuilder();
										sb.append("GetImage");
										sb.append(delimiter);
										sb.append("@IMGSRC=");
										sb.append(mapData.SourceName);
										sb.append(delimiter);
										sb.append("@IMGTITLE=");
										sb.append(mapData.FileTitle);
										sb.append(delimiter);
										sb.append("@IMGDIR=");
										sb.append(mapData.FileDir);
										sb.append(delimiter);
										sb.append("@IMGFILE=");
										sb.append(mapData.FileFilename);
										imageResp.setResultSource(mapData.SourceName);
										imageResp.setURI(sb.toString());
										putItemInQueue(imageResp);

									}
								} else {
									log.info("5");
									// Image data becomes a thumbnail only when imageReq was
									// supplied; otherwise the reply text is cleared and nothing is
									// queued for it.
									mapImageData = proc.GetAccessPointImageData();

									String imageTitle;
									String imageData;

									if (mapImageData != null) {
										imageTitle = mapImageData.ImageTitle;
										imageData = mapImageData.ImageData;
										if (imageTitle != null && imageData != null) {
											String href = "";
											// The link text is the tail of the reply starting at
											// the first occurrence of the transaction code, or
											// empty when the code is absent.
											int pos = retMsg.indexOf(transCode);
											if (pos != -1) {
												href = retMsg.substring(pos);
											}
											if (imageReq != null) {
												imageReq.setImage(makeThumbnail(href + TITLE_TAG + imageTitle, imageData));

												// This return skips the DONE message and the
												// completion flag set at the end of the method.
												return imageReq;
											}
											retMsg = "";
										}

									} else {
										retMsg = proc.GetPayload();
									}
								}

								// put messages into the queue.
								if (retMsg != null) {
									log.info("6");

									// XML replies are handed to the parser, which queues its own
									// results; other replies are queued as text unless empty or
									// containing IMAGE_TAG.
									if (retMsg.startsWith("<?xml")) {
										parseXML(retMsg);
										tk.ProcessMessage(retMsg);
									} else if ((retMsg.length() != 0) && (retMsg.indexOf(IMAGE_TAG) == -1)) {
										log.info("7");

										messageResp = new LEAMessageResponse();
										messageResp.setQueryId(queryID);
										messageResp.setUserId(user);

										// The trailer is removed before sanitizing: "A\r\nB"
										// followed by the trailer is queued as "A<BR>B" when
										// sanitizing is on.
										if (retMsg.endsWith(trailer)) {
											if ((messageNeedsSanitizing)) {
												retMsg = sanitizeMessage(retMsg.substring(0, retMsg.length() - trailer.length()));
											} else {
												retMsg = retMsg.substring(0, retMsg.length() - trailer.length());
											}
											messageResp.setMessageText(retMsg);
										} else {
											if ((messageNeedsSanitizing)) {
												retMsg = sanitizeMessage(retMsg);
											}
											messageResp.setMessageText(retMsg);
										}
										log.info("8");

										putItemInQueue(messageResp);
										log.info("9");
										tk.ProcessMessage(retMsg);
									}
									retMsg = "";
								}

								// Only reached when handling did not throw, so a failed reply does
								// not extend the wait.
								tk.setTimeOutMilli(moreDelayMilli); // set timeout length
								log.info("Timeout extended by " + moreDelayMilli);
							} catch (Exception e) {
								log.error("Error forming return message: " + e);
							}

						} else {
							err = tk.getLastError();

							if (err == 0) {
								log.error("Timeout while waiting for message from LEIN");
							} else {
								log.error("Communication error:" + err + " " + tk.getErrorString(err));
							}

							bTimeOut = true;
						}
					}

            } else {
					// Any failure while logging to BAM is caught so the communication error still
					// reaches the queue.
					try {
						bamLogHelper.logToBAM("Communication error: " + err + " " + tk.getErrorString(err), "error", "failure", "");
					} catch (Exception e) {
					}
					log.error("Communication error: " + err + " " + tk.getErrorString(err));
                    messageResp = new LEAMessageResponse();
                    messageResp.setQueryId(queryID);
                    messageResp.setUserId(user);
                    messageResp.setMessageText("Communication error: " + err + " " + tk.getErrorString(err));
                    putItemInQueue(messageResp);
                }

            } else {
				// Any failure while logging to BAM is caught so the authentication error still
				// reaches the queue.
				try {
					bamLogHelper.logToBAM("Err;Invalid authentication", "error", "failure", "");
				} catch (Exception e) {
				}
				log.error("Err;Invalid authentication");
                messageResp = new LEAMessageResponse();
                messageResp.setQueryId(queryID);
                messageResp.setUserId(user);
                messageResp.setMessageText("Err;Invalid authentication");
                putItemInQueue(messageResp);

            }
        } else {
			log.info("tk is null");
			try {
				bamLogHelper.logToBAM("Err:Unable to connect to server", "error", "failure", "");
			} catch (Exception e) {
			}
			log.error("Err:Unable to connect to server");
            messageResp = new LEAMessageResponse();
            messageResp.setQueryId(queryID);
            messageResp.setUserId(user);
            messageResp.setMessageText("Err:Unable to connect to server");
            putItemInQueue(messageResp);

        }

        // Drops the controller and bridge references taken for this request.
        if (MC != null) {
			MC = null;
        }

        if (MB != null) {
			MB = null;
        }

        // Set before the final queue item, so a consumer that sees DONE also sees the query as
        // complete.
        setQueryIsComplete(true);

        // When the caller supplied an image response it is returned and no DONE message is queued.
        if (imageReq != null) {
			return imageReq;
        } else {
            messageResp = new LEAMessageResponse();
            messageResp.setQueryId(queryID);
            messageResp.setUserId(user);
            messageResp.setMessageText("DONE");
            putItemInQueue(messageResp);
		return null;
        }
	}

	/*
	 * Splits the request into its transaction code and numbered parameters
	 */
	private String processTransMsg(String options) {
		// For example with requestDelimiter "|", "QW| 1=ABC |@ORI=X1" gives code "QW", PARAM1
		// "1=ABC", PARAM2 "@ORI=X1" and paramCount 2, since each token is trimmed.
		String transCode = "";
		String paramName = "";
		String paramValue = "";

		StringTokenizer optionTokens = new StringTokenizer(options, requestDelimiter);

		if (optionTokens.hasMoreTokens()) {
			transCode = optionTokens.nextToken().trim();
		}

		// initialize parameter tags/values
		paramCount = 0;

		while (optionTokens.hasMoreTokens()) {
			paramCount++;
			paramName = "PARAM" + paramCount;
			paramValue = optionTokens.nextToken().trim();
			putTransVar(paramName, paramValue);
		}

		return transCode;
	}

	/**
	 * Sets each of the four ORI and name variables to an empty string on the given toolkit.
	 */
	private void resetOriAndNames(BASTOOL tk) {

		tk.setConfigVariable(KEY_ORI, "");
		tk.setConfigVariable(KEY_RNAME, "");
		tk.setConfigVariable(KEY_ANAME, "");
		tk.setConfigVariable(KEY_ONAME, "");

	}

	/**
	 * Convert Seconds string to milliseconds int
	 * @param delayseconds
	 * @return
	 */
	private int getMilliDelay(String delayseconds) {
		// Fractional seconds are allowed, so "2.5" gives 2500; the cast drops any fraction of a
		// millisecond, and text that is not a number throws NumberFormatException.
		double WaitDelay = Double.valueOf(delayseconds);
		int WaitDelayMilli = (int) (WaitDelay * 1000.0);
		return WaitDelayMilli;
	}

	/**
	 * Returns the ORI and names configured for the current user
	 * @return
	 * @throws Exception
	 */
	public Map getOriAndNameInfo() throws Exception {
		// Empty when the bridge is not connected; otherwise the same map that
		// processMessageRequest uses for the request.
		Map oriAndNames = new HashMap();

		if (tk == null) {
			createTK();
		}

		if ((tk != null) && tk.isMBConnected()) {

			oriAndNames = getConfiguredOriAndNames(tk);

		}

		return oriAndNames;
	}

    /**
     * Returns the LEADS access point destinations, groups and selected destinations
     * @return
     * @throws Exception
     */
    public Map<String, String> getLEADSTPDestinations() throws Exception {
        // Destinations and Groups are filled only when the MAP destination section exists;
        // Selected is filled whenever the bridge is connected.
        Map<String, String> tpDestInfo = new HashMap();
        if (tkLEADS == null) {
            createTKLEADS();
        }

        String cfgDests;

        INISECTN destsSection;
        String MAPAllowedDestinations, MAPAllowedGroups;
        LEADSMBSETTINGS UserOptions;
        if ((tkLEADS != null) && tkLEADS.isMBConnected()) {

            MB = tkLEADS.getMB();
            // Builds a new message controller and stores it in MC for the settings object below.
            getNewMC();

            MAPAllowedGroups = "";
            MAPAllowedDestinations = "";

            // List of possible dests/groups
            destsSection = MB.GetMAPDests();
            if (destsSection != null) {
                MAPAllowedDestinations = destsSection.GetValue("MAPAllowedDestinations");
                MAPAllowedGroups = destsSection.GetValue("MAPAllowedGroups");

                if (MAPAllowedDestinations == null) {
                    MAPAllowedDestinations = "";
                }
                if (MAPAllowedGroups == null) {
                    MAPAllowedGroups = "";
                }
                // "LEADS" always leads the group list: "G1,G2" becomes "LEADS,G1,G2" and an empty
                // list becomes "LEADS".
                if (MAPAllowedGroups.length() > 0) {
                    MAPAllowedGroups = "LEADS" + "," + MAPAllowedGroups;
                } else {
                    MAPAllowedGroups = "LEADS";
                }

                tpDestInfo.put("Destinations", MAPAllowedDestinations);
                tpDestInfo.put("Groups", MAPAllowedGroups);
            } else {
                // shouldn't happen but just in case
                log.info("LEAccessHelper.getTPDestinations(): Failed to get any MAP dests.");
            }
            UserOptions = new LEADSMBSETTINGS(MB, MC);
            log.info("Settings retrieved.");
            // Default selected
            cfgDests = UserOptions.GetStr(UserOptions.LEADSMAPHHDestinations);

            tpDestInfo.put("Selected", cfgDests);

            log.info("Selected are:" + tpDestInfo.get("Selected"));
            log.info("Destinations are:" + tpDestInfo.get("Destinations"));

        }

        return tpDestInfo;
    }

	/**
	 * Returns the access point destinations, groups and selected destinations
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getTPDestinations() throws Exception {
		// Unlike the LEADS version, Groups is put whenever the bridge is connected, even as an
		// empty string.
		Map<String, String> tpDestInfo = new HashMap();
		String cfgDests;
		String MAPAllowedGroups = "", MAPAllowedDestinations = "";
		INISECTN destsSection;
		LEINMBSETTINGS UserOptions;

		if (tk == null) {
			createTK();
		}

		if ((tk != null) && tk.isMBConnected()) {

			// Without access point permission only Groups is returned, holding "LEIN" or an empty
			// string.
			if (tk.MaySendToAccessPoint()) {

				MB = tk.getMB();
				MC = tk.getMC();

				// List of possible dests/groups
				destsSection = MB.GetMAPDests();

				if (destsSection != null) {
					MAPAllowedDestinations = destsSection.GetValue("MAPAllowedDestinations");
					MAPAllowedGroups = destsSection.GetValue("MAPAllowedGroups");

					if (MAPAllowedDestinations == null) {
						MAPAllowedDestinations = "";
					}
					if (MAPAllowedGroups == null) {
						MAPAllowedGroups = "";
					}
					// Only if user has LEIN dest can we set this
					if (tk.MaySendToLein()) {
						if (MAPAllowedGroups.length() > 0) {
							MAPAllowedGroups = "LEIN" + "," + MAPAllowedGroups;
						} else {
							MAPAllowedGroups = "LEIN";
						}
					}

					tpDestInfo.put("Destinations", MAPAllowedDestinations);

				} else {
					// shouldn't happen but just in case
					log.info("LEAccessHelper.getTPDestinations(): Failed to get any MAP dests.");
				}
				UserOptions = new LEINMBSETTINGS(MB, "", MC);
				// Default selected
				cfgDests = UserOptions.GetStr(UserOptions.TPHHDestinations);
				tpDestInfo.put("Selected", cfgDests);

				log.info("Destinations are:" + tpDestInfo.get("Destinations"));

			} else {
				log.info("Can not get destinations - User not allowed to send to access points");
				// Only if user has LEIN dest can we set this
				if (tk.MaySendToLein()) {
					MAPAllowedGroups = "LEIN";
				}
			}
			tpDestInfo.put("Groups", MAPAllowedGroups);

		}
		return tpDestInfo;
	}

	/**
	 * Writes the list that processMessageRequest later reads to choose access point destinations;
	 * returns false when the bridge is not connected or the save fails.
	 */
	public Boolean setTPDestinations(String dests) throws Exception {
		boolean bSaved = false;

		if (tk == null) {
			createTK();
		}

		if ((tk != null) && tk.isMBConnected()) {

			MB = tk.getMB();
			MC = tk.getMC();

			LEINMBSETTINGS UserOptions;
			UserOptions = new LEINMBSETTINGS(MB, "", MC);
			UserOptions.SetStr(UserOptions.TPHHDestinations, dests);
			bSaved = UserOptions.SaveParametersAndTellMeIfItWorked();

		}
		return bSaved;
	}

    /**
     * Same as setTPDestinations for the LEADS setting, with a controller built by getNewMC.
     */
    public Boolean setLEADSTPDestinations(String dests) throws Exception {
        boolean bSaved = false;

        if (tkLEADS == null) {
            createTKLEADS();
        }

        if ((tkLEADS != null) && tkLEADS.isMBConnected()) {

            MB = tkLEADS.getMB();
            MC = getNewMC();

            LEADSMBSETTINGS UserOptions;
            UserOptions = new LEADSMBSETTINGS(MB, MC);
            UserOptions.SetStr(UserOptions.LEADSMAPHHDestinations, dests);
            bSaved = UserOptions.SaveParametersAndTellMeIfItWorked();

        }
        return bSaved;
    }

	/**
	 * Uses the first entry of the allowed ORI list, so "A1,B2" gives "A1", and falls back to the
	 * ORI variable when that entry is blank; the full list is kept under ORIsAllowed for
	 * isOriAllowed.
	 */
	@SuppressWarnings("unchecked")
	private Map getConfiguredOriAndNames(BASTOOL vterm) {
		String ori = vterm.getConfigVariable(KEY_ORIS_ALLOWED);

		String orisAllowed = vterm.getConfigVariable(KEY_ORIS_ALLOWED);

		// check for "," in case more than 1 ori was allowed
		int commaPos = ori.indexOf(",");
		if (commaPos != -1) {
			ori = ori.substring(0, commaPos);
		}

		// If no allowed ORI is set, fall back to the configured ORI
		if (ori.trim().equals("")) {
			ori = vterm.getConfigVariable(KEY_ORI);
		}

		String requestorName = vterm.getConfigVariable(KEY_RNAME);
		String agencyName = vterm.getConfigVariable(KEY_ANAME);
		String operatorName = vterm.getConfigVariable(KEY_ONAME);

		Map oriAndNames = new HashMap();
		oriAndNames.put(KEY_ORI, ori);
		oriAndNames.put(KEY_ORIS_ALLOWED, orisAllowed);
		oriAndNames.put(KEY_RNAME, requestorName);
		oriAndNames.put(KEY_ANAME, agencyName);
		oriAndNames.put(KEY_ONAME, operatorName);

		return oriAndNames;
	}

	/**
	 * Splits on the trailer and then on ETX and drops keep-alive segments; with forHtml, "A\r\nB"
	 * ETX, keep-alive, trailer, "C" gives ["A<BR>B", "C"], and trailing empty pieces are dropped
	 * by String.split.
	 */
	public List<String> parseMessages(String unparsedMsg, boolean forHtml) {
		ArrayList alReturnMsgs = new ArrayList();

		String[] results = unparsedMsg.split(trailer);
		for (int i = 0; i < results.length; i++) {
			String[] splitResults = results[i].split(String.valueOf(ETX));
			for (int j = 0; j < splitResults.length; j++) {

				String splitMsg = splitResults[j];

				// skip keep alive responses
				if (!splitMsg.equals("" + keepAliveResponse)) {
					if (forHtml) {
						splitMsg = splitMsg.replaceAll("\r\n", "<BR>");
					}
					alReturnMsgs.add(splitMsg);
				}
			}

		}

		return alReturnMsgs;
	}

	/**
	 * Only CRLF pairs are replaced; a lone "\n" stays as it is.
	 */
	public String sanitizeMessage(String unsanitizedMsg) {
		return unsanitizedMsg.replaceAll("\r\n", "<BR>");
	}

	/**
	 * Builds the request from the stored parameters, moving ORI/name and image parameters into the given maps
	 * @param oriAndNames ORI and names, updated from the parameters
	 * @param imageParams receives the image retrieval parameters
	 * @param sendtoNCIC true for NCIC field separators, false for LEIN
	 * @return <code>StringBuffer</code> containing LEIN/NCIC formatted parameters
	 */
	@SuppressWarnings("unchecked")
	private StringBuffer parseParams(Map oriAndNames, Map imageParams, boolean sendtoNCIC) {
		StringBuffer request = new StringBuffer(); // to collect request parms
		int i; // params counter
		// loop through params

		for (i = 1; i <= getParameterCount(); i++) {

			String fieldnum = "";
			String fieldvalue = "";

			String fieldpair = getParameter(i);
			int equalLoc = fieldpair.indexOf('=');
			// An index above 0 is required, so "=ABC" has no field number and is not output.
			boolean fieldFound = (equalLoc > 0);

			if (fieldFound) {
				// get LEIN field number
				fieldnum = fieldpair.substring(0, equalLoc).trim();
				fieldvalue = fieldpair.substring(equalLoc + 1).trim();

				// check for ORI,RNAME,ANAME,ONAME
				if (fieldnum.equalsIgnoreCase("@ORI")) {
					// A requested ORI outside the allowed list is ignored and the configured ORI
					// stays in use.
					if (isOriAllowed(oriAndNames, fieldvalue)) {
						oriAndNames.put(KEY_ORI, fieldvalue);
					} else {
						log.info("Requested ORI " + fieldvalue + " is not in the allowed ORI list, using configured ORI");
					}
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@RNAME")) {
					oriAndNames.put(KEY_RNAME, fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@ANAME")) {
					oriAndNames.put(KEY_ANAME, fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@ONAME")) {
					oriAndNames.put(KEY_ONAME, fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@IMGSRC")) {
					imageParams.put("@IMGSRC", fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@IMGTITLE")) {
					imageParams.put("@IMGTITLE", fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@IMGDIR")) {
					imageParams.put("@IMGDIR", fieldvalue);
					fieldFound = false; // don't output as param
				}

				else if (fieldnum.equalsIgnoreCase("@IMGFILE")) {
					imageParams.put("@IMGFILE", fieldvalue);
					fieldFound = false; // don't output as param
				}

				// check for values which represent keys we need to use
				if (fieldvalue.indexOf("@ORI") != -1) {
					fieldvalue = (String) oriAndNames.get(KEY_ORI);
				}

				else if ((fieldvalue.indexOf("@RNAME_ANAME") != -1) || (fieldvalue.indexOf("@RNAME/ANAME") != -1)) {
					fieldvalue = (String) oriAndNames.get(KEY_RNAME) + "/" + (String) oriAndNames.get(KEY_ANAME);
				}

				else if (fieldvalue.indexOf("@RNAME") != -1) {
					fieldvalue = (String) oriAndNames.get(KEY_RNAME);
				}

				else if (fieldvalue.indexOf("@ANAME") != -1) {
					fieldvalue = (String) oriAndNames.get(KEY_ANAME);
				}

				else if (fieldvalue.indexOf("@ONAME") != -1) {
					fieldvalue = (String) oriAndNames.get(KEY_ONAME);
				}

			}

			if (fieldFound) {
				// output the field
				request.append(fieldnum);
				// field separator
				if (sendtoNCIC) {
					request.append("/");
				}
				else {
					request.append(":");
				}
				request.append(fieldvalue); // field value
				// A value that already ends with "." is not given a second one, so "X." and "X"
				// both end as "X.".
				if (!fieldvalue.endsWith(".")) {
					request.append(".");
				}
			}

		} // end params loop

		return request;
	}

	/**
	 * Compares trimmed values ignoring case, so " b2 " matches a list "A1, B2"; when the allowed
	 * list is empty only the configured ORI matches.
	 */
	private boolean isOriAllowed(Map oriAndNames, String ori) {
		String requested = (ori == null) ? "" : ori.trim();
		String orisAllowed = (String) oriAndNames.get(KEY_ORIS_ALLOWED);
		if ((orisAllowed == null) || (orisAllowed.trim().length() == 0)) {
			String configured = (String) oriAndNames.get(KEY_ORI);
			return (configured != null) && configured.trim().equalsIgnoreCase(requested);
		}
		for (String allowed : orisAllowed.split(",")) {
			if (allowed.trim().equalsIgnoreCase(requested)) {
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// NAME: putTransVar
	// PURPOSE: save a transaction variable
	// PARAMS: name - name of variable
	// value - value of variable
	// ////////////////////////////////////////////////////////////////////////////

	private void putTransVar(String name, String value) {
		// getTransVar also upper-cases, so lookups ignore the case of the name.
		TransVar.put(name.toUpperCase(), value);
	}

	/**
	 * Builds a reply processor only for an MCT27 controller that uses the LEIN transport, and
	 * returns null otherwise.
	 */
	private LEINMBPROC getReplyProcessor(String msg, TKTERM tk) {
		LEINMBPROC proc = null;
		Object mcObj = tk.getMC();

		if (mcObj instanceof MCT27) {
			MCT27 mc = (MCT27) mcObj;
			if (mc.GetGenBool(mc.Cfg.UseLEINTransport)) {
				MBCLIENT mb = tk.getSim();
				if (mb != null) {
					int version = mb.GetMBVersion();
					// Once set, the flag stays true for later replies on this helper.
					if (version >= 21300) {
						this.bIsDatacoderProtocol = true;
					}
				}

				char headerStartChar;
				char headerEndChar;
				String headerStartStr = mc.GetGenStr(TalonConfigIDs.EnvHeaderStart);
				String headerEndStr = mc.GetGenStr(TalonConfigIDs.EnvHeaderEnd);
				// Only the first character of each header string is used, and both are 0 when
				// either string is empty.
				if ((headerStartStr.length() > 0) && (headerEndStr.length() > 0)) {
					headerStartChar = headerStartStr.charAt(0);
					headerEndChar = headerEndStr.charAt(0);
				} else {
					headerStartChar = 0;
					headerEndChar = 0;
				}
				proc = new LEINMBPROC(msg, headerStartChar, headerEndChar, bIsDatacoderProtocol, tk.getMC());
			}
		}

		return proc;
	}

	/**
	 * Decodes the image, waits for it to load, and scales it to fit 200 by 140 keeping its shape;
	 * on any failure the decoded bytes are returned unscaled.
	 */
	private byte[] makeThumbnail(String imageTitle, String imageData) {

		byte[] imageBytes = CONVERT.StrToBytes(imageData);
		Image image = Toolkit.getDefaultToolkit().createImage(imageBytes);

		MediaTracker tracker = new MediaTracker(new Canvas());
		tracker.addImage(image, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException ignored) {
		}

		try {

			int thumbWidth = THUMB_WIDTH;
			int thumbHeight = THUMB_HEIGHT;

			double thumbRatio = (double) thumbWidth / (double) thumbHeight;
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			double imageRatio = (double) imageWidth / (double) imageHeight;

			log.info("imageWidth:" + imageWidth + " imageHeight:" + imageHeight + " imageRatio:" + imageRatio);

			// An 800 by 400 image has ratio 2.0, above 200/140, so the height becomes 100 and the
			// thumbnail is 200 by 100; a 300 by 600 image has ratio 0.5 and becomes 70 by 140.
			if (thumbRatio < imageRatio) {
				thumbHeight = (int) (thumbWidth / imageRatio);
			} else {
				thumbWidth = (int) (thumbHeight * imageRatio);
			}

			log.info("thumbWidth:" + thumbWidth + " thumbHeight:" + thumbHeight);
			BufferedImage thumbImage = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics2D = thumbImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);

			// Write the scaled image to the outputstream
			IIOImage outputImage = new IIOImage(thumbImage, null, null);
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(bos);
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);

			// Set the quality
			int quality = THUMB_QUALITY;
			// Clamped to 0 to 100 and scaled to 0.0 to 1.0, so 100 gives 1.0.
			quality = Math.max(0, Math.min(quality, 100));
			float fquality = quality / 100f;

			// Set quality
			ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault());
			iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			iwparam.setCompressionQuality(fquality);

			// Write the image
			writer.write(null, outputImage, iwparam);
			ios.close();
			writer.dispose();
			// Flushing the buffered stream moves its bytes into bos before toByteArray reads them.
			out.flush();

			imageBytes = bos.toByteArray();

		} catch (Exception e) {
			log.info("Thumbnail error:" + e);
		}

		return imageBytes;
	}

	/**
	 * Returns null for numbers above the count, so callers loop only up to getParameterCount.
	 */
	private String getParameter(int paramnum) {
		return getTransVar("PARAM" + paramnum);
	}

	private int getParameterCount() {
		return paramCount;
	}

	private String getTransVar(String name) {
		return (String) TransVar.get(name.toUpperCase());
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public synchronized String getComputerpassword() {
		return computerpassword;
	}

	public synchronized void setComputerpassword(String computerpassword) {
		this.computerpassword = computerpassword;
	}

	public String getMatrixKey() {
		return matrixKey;
	}

	public void setMatrixKey(String matrixKey) {
		this.matrixKey = matrixKey;
	}

	public synchronized String getMbip() {
		return mbip;
	}

	public synchronized void setMbip(String mbip) {
		this.mbip = mbip;
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String password) {
		this.password = password;
	}

	public synchronized String getUser() {
		return user;
	}

	public synchronized void setUser(String user) {
		this.user = user;
	}

	public synchronized void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public synchronized boolean getUseSSL() {
		return useSSL;
	}

	public synchronized int getMbport() {
		return mbport;
	}

	public synchronized void setMbport(int mbport) {
		this.mbport = mbport;
	}

	public String getRequestDelimiter() {
		return requestDelimiter;
	}

	public void setRequestDelimiter(String requestDelimiter) {
		this.requestDelimiter = requestDelimiter;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public UUID getQueryID() {
		return queryID;
	}

	public void setQueryID(UUID queryID) {
		this.queryID = queryID;
	}

	/**
	 * Set true only at the end of the default path; the LEADS path and the early image return do
	 * not set it.
	 */
	public boolean queryIsComplete() {
		return queryIsComplete;
	}

	public void setQueryIsComplete(boolean queryIsComplete) {
		this.queryIsComplete = queryIsComplete;
	}

	/**
	 * put blocks while a bounded queue is full, and the queue must be set before any request runs.
	 */
	public synchronized void putItemInQueue(Object hmItem) throws Exception {
		theQueue.put(hmItem);
	}

	/**
	 * Blocks until a response is available.
	 */
	public Object takeItemFromQueue() throws Exception {
		return theQueue.take();

	}

	public String getProcessMsg() {
		return processMsg;
	}

	public void setProcessMsg(String processMsg) {
		this.processMsg = processMsg;
	}

	public BlockingQueue<Object> getTheQueue() {
		return theQueue;
	}

	/**
	 * Also passes the queue to the ParserFactory instance so XML parse results reach the same
	 * consumer; a failure there is reported through the queue itself.
	 */
	public void setTheQueue(BlockingQueue<Object> theQueue) {
		this.theQueue = theQueue;

        LEAMessageResponse messageResp;
		try {
			ParserFactory.getInstance().setTheQueue(theQueue);
		} catch (Exception ex) {
			log.error("Error with ParserFactory in LEAcccessHelper.setTheQueue(), Message is: " + ex.getMessage());

            messageResp = new LEAMessageResponse();
            messageResp.setQueryId(queryID);
            messageResp.setUserId(user);
            messageResp.setMessageText("Error with ParserFactory in LEAcccessHelper.setTheQueue(), Message is: " + ex.getMessage());
            try {
                putItemInQueue(messageResp);
            } catch (Exception ex1) {
            	log.error("Error with putting error message on the queue, Message is: " + ex1.getMessage());
			}
		}

	}

	public boolean messageNeedsSanitizing() {
		return messageNeedsSanitizing;
	}

	public void setMessageNeedsSanitizing(boolean messageNeedsSanitizing) {
		this.messageNeedsSanitizing = messageNeedsSanitizing;
	}

	public LEAImageResponse getImageReq() {
		return imageReq;
	}

	/**
	 * Supplying one makes processMessageRequest return it filled with the first thumbnail instead
	 * of queuing DONE.
	 */
	public void setImageReq(LEAImageResponse imageReq) {
		this.imageReq = imageReq;
	}

	public boolean getShouldLogToBAM() {
		return bShouldLogToBAM;
	}

	public void setShouldLogToBAM(boolean b) {
		this.bShouldLogToBAM = b;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getNewcomputerpassword() {
		return newcomputerpassword;
	}

	public void setNewcomputerpassword(String newcomputerpassword) {
		this.newcomputerpassword = newcomputerpassword;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public String getHelperStateCode() {
		return helperStateCode;
	}

	public void setHelperStateCode(String helperStateCode) {
		this.helperStateCode = helperStateCode;
	}

	/**
	 * An injected toolkit is used as it is; createTK is then skipped, so the host, port and SSL
	 * setters do not apply to it.
	 */
	public void setTK(TKTalon tk) {
		this.tk = tk;
	}

	public void setTkLEADS(TKLEADS tkLEADS){
		this.tkLEADS = tkLEADS;
	}

	 /**
	  * Queues a map with key "DONE", unlike the request methods, which queue an LEAMessageResponse
	  * whose text is "DONE".
	  */
	 public void addDoneMarkerToQueue() throws Exception {
		 HashMap<String, Object> hmResult = new HashMap<>();
		 hmResult.put("DONE", "DONE");
		 putItemInQueue(hmResult);
	 }

	/**
	 * Replaces MC only when the language phrases load; otherwise the previous controller, possibly
	 * null, is returned.
	 */
	public MCONTROL getNewMC() {
		ERRHAND errHand;
		MCTRACE mc;
		LANG phrases;

		new TRACEFIL(DEBUG, "leaccesshelper", -1, true);
		errHand = new ERRHAND();
		mc = new MCTRACE(false);
		phrases = new LANG(null, "AMENGL", 4, mc);

		if(phrases.IsLangOK()) {
			MC = new MCLANG(phrases, mc.GetTraceObj(), errHand, null, mc.GetHelpObj(), mc.GetSys());
		}
		return MC;
	}

	public void parseHrefTags(String msg) throws Exception {
		int iStartPos = msg.indexOf("href=");
		int iEndPos = msg.indexOf("\">", iStartPos);

		String parseStr = "";
		while ((iStartPos > -1) && (iEndPos > -1) && (iStartPos < msg.length())) {
			LEAImageResponse imageResp = new LEAImageResponse();
			imageResp.setQueryId(queryID);
			imageResp.setUserId(user);

			// The offset of 6 skips the five letters of "href=" and the opening quote.
			parseStr = msg.substring(iStartPos + 6, iEndPos);
			imageResp.setURI(parseStr);

			// Splits on "~" whatever the delimiter field holds; the first piece is the command,
			// not a parameter.
			String[] strArray = parseStr.split("~");
			for (int i = 1; i < strArray.length; ++i) { // first element is not param
				String[] values = strArray[i].split("=");
				if (values[0].equalsIgnoreCase("@IMGSRC")) {
					imageResp.setResultSource(values[1]);
				} else if (values[0].equalsIgnoreCase("@IMGTITLE")) {
					imageResp.setTitle(values[1]);
				}
			}

			iStartPos = msg.indexOf("href=", iEndPos);

			if (iStartPos > -1) {
				iEndPos = msg.indexOf("\">", iStartPos);
			} else {
				iEndPos = -1;
			}

			putItemInQueue(imageResp);

		}

	}

	/**
	 * Results are queued by the parser, tagged with this query's ID, message count and user.
	 */
	public void parseXML(String xml) throws Exception {
			ParserFactory.getInstance().parseXml(xml, this.queryID, this.messCount, this.user);
	}

	@Override
	public synchronized void run() {
		try {
			processMessageRequest();
		} catch (Exception ex) {
			log.error("Error calling LEAccessHelper.processMessageRequest(), message is: " + ex.getMessage());
        } finally {
			//added to get rid of old objects so they are considered for gc
			if(tk != null){tk = null;}
			if(MC != null){MC = null;}
			if(MB != null){MB = null;}
			if(docFactory != null){docFactory = null;}
			if(docBuilder != null){docBuilder = null;}
        }
    }

	/**
	 * Takes effect on later requests: "5" sets moreDelayMilli to 5000.
	 */
	public void setMOREMSGDELAY(String MOREMSGDELAY) {
		log.info("MOREMSGDELAY set to " + MOREMSGDELAY);
		this.MOREMSGDELAY = MOREMSGDELAY;
		this.moreDelayMilli = getMilliDelay(MOREMSGDELAY);
		log.info("moreDelayMilli set to " + moreDelayMilli);
	}

    public boolean isStateQueriesEnabled() {
        return StateQueriesEnabled;
    }

    public boolean isFCEnabled() {
        return FCEnabled;
    }

    public boolean isODEnabled() {
        return ODEnabled;
    }
}
