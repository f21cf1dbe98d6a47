/*
 * Handles client commands by building a LEAccessHelper from system properties for each request,
 * then either answers directly or runs the helper on a fixed thread pool. startUp creates the
 * pool, a shared response queue and a LEMessageConsumer thread aimed at a URL derived from the
 * configservice host and port. processRequestMessage hands each helper that queue before queuing
 * the helper on the pool. All state is static and shared by the single instance. shutDown stops
 * the consumer and the pool and nulls them, so a later startUp rebuilds them.
 */
package com.garvilia.leaccess.server;

import com.garvilia.client.BaseCommandHandler;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.leaccess.api.LEAccessHelper;
import com.garvilia.leaccess.api.LEMessageConsumer;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAccessI;
import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.tk.TKTalon;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class LEAccessServer implements BaseCommandHandler.Service {
	private static final Logger log = Logger.getLogger(LEAccessServer.class);
	private static LEAccessHelper theHelper = null;
	private static LEMessageConsumer theConsumer =null;
	private static LEAccessServer theServer = null;
	private static BlockingQueue<Object> theResponseQueue;
	private static ExecutorService requestPool=null;
	
	private LEAccessServer(){}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; startUp still
	 * has to run before any request that uses the pool.
	 */
	public static LEAccessServer getInstance() throws Exception{
		if(theServer==null){
			theServer = new LEAccessServer();
		}
		return theServer;
	}
	/**
	 * Requires a prior startUp, since requestPool and theResponseQueue are created there.
	 */
	public void processRequestMessage(LEAccessHelper theHelper){
		theHelper.setTheQueue(theResponseQueue);
		requestPool.execute(theHelper);		
	}
	/**
	 * Each resource is created only if absent, so repeat calls keep the existing pool, with its
	 * original thread count, and the existing consumer; only the registration with
	 * BaseCommandHandler is redone every time.
	 */
	public  void startUp(int numRequestThreads) throws Exception{
		if(requestPool==null){
			requestPool = Executors.newFixedThreadPool(numRequestThreads);
		}
		if(theResponseQueue==null){
			theResponseQueue= new LinkedBlockingQueue<Object>();
		}
		if(theConsumer==null){
			String service = System.getProperty("configservice");
			// configservice must hold an absolute URL: new URL throws MalformedURLException for a
			// null or unparseable value, and getPort gives -1 when the URL names no port.
			URL u = new URL(service);
			String configHost = u.getHost();
			int configPort = u.getPort();
			String url = FipsUtil.buildUrl("https",  configHost, configPort,
					 "/TalonMobile/TalonMobileQueryRequestHandler");
			theConsumer = new LEMessageConsumer(theResponseQueue, url);
			theConsumer.start();
		}
		BaseCommandHandler.register("LEAccessServer", this);
	}
	public void setLEAccessHelper(LEAccessHelper helper){
		theHelper = helper;
	}
	public void setLEMessageConsumer(LEMessageConsumer consumer){
		theConsumer = consumer;
	}
	/**
	 * Unregisters first so no new commands arrive; theConsumer must have been set by startUp
	 * before this runs.
	 */
	public void shutDown() throws Exception{
		int iCount = 12;
		BaseCommandHandler.register("LEAccessServer", null);
		//Shutdown the consumer if it exists
		theConsumer.interrupt();
		// Wait for the thread to be terminated, giving up after 12 * 200ms
		while( theConsumer.isAlive() && iCount-- > 0 ) {
            try {
                Thread.sleep(200);
            } 
            catch (Exception e) {
            	log.info("Error while trying to kill LEMessageConsumer thread, Message is: " + e.getMessage());
                // Restoring the interrupt flag lets the caller see it; the loop stops waiting and
                // shutdown carries on.
                Thread.currentThread().interrupt();
                break;
            }
        }
		
		//Set the consumer to NULL to indicate we still do not have a valid consumer
		theConsumer = null;
	    requestPool.shutdown(); // Disable new tasks from being submitted
	    try {
	      // Wait a while for existing tasks to terminate
	      if (!requestPool.awaitTermination(60, TimeUnit.SECONDS)) {
	    	  requestPool.shutdownNow(); // Cancel currently executing tasks
	        // Wait a while for tasks to respond to being cancelled
	        if (!requestPool.awaitTermination(60, TimeUnit.SECONDS))
	            log.error("Request Pool did not terminate");
	      }
	    } catch (InterruptedException ie) {
	      // (Re-)Cancel if current thread also interrupted
	    	requestPool.shutdownNow();
	      // Preserve interrupt status
	      Thread.currentThread().interrupt();
	    }
	    // isShutdown is true once shutdown() has been called, even if tasks are still running, so
	    // the reference is dropped and the next startUp makes a new pool.
	    if(requestPool.isShutdown()){
	    	requestPool=null;
	    }
	
	}

	/**
	 * Answers a command of LEAccessClient through the LEAccessHelper work that does it.
	 */
	public Object processRequest(ServiceRequest request) throws Exception {
		// Commands in this first switch need no per-user login: they use settings, a token or the
		// admin session. Anything else falls through with items[0] as user and items[1] as
		// password.
		String command = request.getRequestType();
		List<Object> items = request.getRequestData();
		switch (command) {
		case "GetConfigurationData":
			List<Object> settings = new ArrayList<Object>();
			for (String key : SETTINGS) {
				// Unset properties are reported as key= with an empty value; mbadminpassword is
				// not in SETTINGS, so it is never listed.
				settings.add(key + "=" + System.getProperty(key, ""));
			}
			return settings;
		case "GetTK":
			return newHelper(null, null).createTK();
		case "GetLeinInfoWithTK":
			// Items are the token, the LEAccessI inquiry and its UUID; the helper gets the token's
			// user name and no password.
			TKTalon tk = (TKTalon) items.get(0);
			LEAccessHelper tkHelper = newHelper(tk.getUserName(), null);
			tkHelper.setTK(tk);
			return submitQuery(tkHelper, (LEAccessI) items.get(1), (UUID) items.get(2));
		case "GetMBUser":
			return adminSession().GetUser((String) items.get(0), (Boolean) items.get(1), (String) items.get(2));
		case "DisableUser":
			return adminSession().DisableUser((String) items.get(0));
		case "ResetUserEmail":
			return adminSession().SetUserEmail((String) items.get(0), (String) items.get(1));
		case "ResetUserPasswordAuto":
			return adminSession().ResetPasswordAuto((String) items.get(0), (String) items.get(1));
		case "SetMatrixPattern":
			return adminSession().SetMatrixPattern((String) items.get(0), (String) items.get(1), (String) items.get(2));
		case "GetTPFilesFromMB":
			// Files go to a tp folder under the downloaddir property (default downloads); the
			// leinchoices case does the same with its own folder.
			return "Downloaded: " + adminSession().DownloadFiles("tp", new File(System.getProperty("downloaddir", "downloads"), "tp"));
		case "GetLEINChoicesFilesFromMB":
			return "Downloaded: " + adminSession().DownloadFiles("leinchoices", new File(System.getProperty("downloaddir", "downloads"), "leinchoices"));
		}

		// The three commands below run before authorize; AuthorizeUser turns a failed check into
		// [FALSE, message] rather than an exception, while a passing check yields [TRUE, operator
		// info].
		LEAccessHelper helper = newHelper((String) items.get(0), (String) items.get(1));
		if (command.equals("ResetUserPassword")) {
			helper.setNewpassword((String) items.get(2));
			return (helper.processPasswordChange() ? "Password changed for " : "Password not changed for ") + items.get(0);
		} else if (command.equals("GetConfiguredLEAccessHelper")) {
			return helper;
		} else if (command.equals("AuthorizeUser")) {
			try {
				authorize(helper);
			} catch (Exception e) {
				return new ArrayList<Object>(Arrays.asList(Boolean.FALSE, e.getMessage()));
			}
			return new ArrayList<Object>(Arrays.asList(Boolean.TRUE, helper.getOriAndNameInfo()));
		}

		// For every remaining command an authorization failure propagates to the caller; ohio
		// picks the LEADS variants when the state code is OH, ignoring case.
		authorize(helper);
		boolean ohio = helper.getHelperStateCode().equalsIgnoreCase("OH");
		switch (command) {
		case "GetOperatorInfo":
			return helper.getOriAndNameInfo();
		case "GetTPDestinations":
			return ohio ? helper.getLEADSTPDestinations() : helper.getTPDestinations();
		case "SetTPDestinations":
			return ohio ? helper.setLEADSTPDestinations((String) items.get(2)) : helper.setTPDestinations((String) items.get(2));
		case "GetLeinInfo":
			// Returns the query id at once; the results come later by way of the pool and the
			// consumer.
			return submitQuery(helper, (LEAccessI) items.get(2), (UUID) items.get(3));
		case "GetTPImage":
			LEAImageResponse image = (LEAImageResponse) items.get(2);
			helper.setImageReq(image);
			helper.setProcessMsg(image.getURI());
			return helper.processMessageRequest();
		// Unknown commands reach this point only after authorization has already run.
		default:
			throw new Exception("Unknown command " + command);
		}
	}

	/** The server's settings, system properties. */
	private static final String[] SETTINGS = { "configservice", "mbip", "mbport", "mbssl", "moremsgdelay", "statecode",
			"mbadminuser", "downloaddir" };

	/** A helper configured from the server's settings, for the user. */
	private LEAccessHelper newHelper(String user, String password) {
		LEAccessHelper helper = new LEAccessHelper();
		helper.setMbip(System.getProperty("mbip"));
		// A missing mbport becomes 0, and a non-numeric one makes parseInt throw
		// NumberFormatException; Boolean.getBoolean on the next line is true only when the mbssl
		// property equals true, ignoring case.
		helper.setMbport(Integer.parseInt(System.getProperty("mbport", "0")));
		helper.setUseSSL(Boolean.getBoolean("mbssl"));
		helper.setMOREMSGDELAY(System.getProperty("moremsgdelay", "30"));
		helper.setHelperStateCode(System.getProperty("statecode", ""));
		helper.setUser(user);
		helper.setPassword(password);
		// Both delimiters start as ~; submitQuery replaces the request delimiter with the
		// inquiry's own.
		helper.setDelimiter("~");
		helper.setRequestDelimiter("~");
		return helper;
	}

	/**
	 * Chooses the LEADS check for state code OH and the general check otherwise; processRequest
	 * treats an exception from it as a failed authorization.
	 */
	private void authorize(LEAccessHelper helper) throws Exception {
		if (helper.getHelperStateCode().equalsIgnoreCase("OH")) {
			helper.isValidLEADSUser();
		} else {
			helper.isValidUser();
		}
	}

	/** Runs the inquiry on the pool; its results reach the TalonMobile handler through the consumer. */
	private UUID submitQuery(LEAccessHelper helper, LEAccessI leaccess, UUID queryID) {
		// processMsg is set from the query string and then copied into queryString, so both hold
		// it before the helper runs on the pool.
		helper.setQueryID(queryID);
		helper.setRequestDelimiter(leaccess.getDelimiter());
		helper.setProcessMsg(leaccess.getQueryString());
		helper.setQueryString(helper.getProcessMsg());
		processRequestMessage(helper);
		return queryID;
	}

	/** The MultiBridge client of the server's administrator session (mbadminuser, mbadminpassword). */
	private MBCLIENT adminSession() throws Exception {
		// Builds a fresh helper and token on every call; the token is created before isValidUser
		// runs, and the bridge client returned is the one held by that token.
		LEAccessHelper admin = newHelper(System.getProperty("mbadminuser"), System.getProperty("mbadminpassword"));
		TKTalon tk = (TKTalon) admin.createTK();
		admin.isValidUser();
		return tk.getMB();
	}
}
