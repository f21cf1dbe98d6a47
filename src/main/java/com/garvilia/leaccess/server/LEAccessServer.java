package com.garvilia.leaccess.server;

import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.leaccess.api.LEAccessHelper;
import com.garvilia.leaccess.api.LEMessageConsumer;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class LEAccessServer {
	private static final Logger log = Logger.getLogger(LEAccessServer.class);
	private static LEAccessHelper theHelper = null;
	private static LEMessageConsumer theConsumer =null;
	private static LEAccessServer theServer = null;
	private static BlockingQueue<Object> theResponseQueue;
	private static ExecutorService requestPool=null;
	
	private LEAccessServer(){}
	
	public static LEAccessServer getInstance() throws Exception{
		if(theServer==null){
			theServer = new LEAccessServer();
		}
		return theServer;
	}
	public void processRequestMessage(LEAccessHelper theHelper){
		theHelper.setTheQueue(theResponseQueue);
		requestPool.execute(theHelper);		
	}
	public  void startUp(int numRequestThreads) throws Exception{
		if(requestPool==null){
			requestPool = Executors.newFixedThreadPool(numRequestThreads);
		}
		if(theResponseQueue==null){
			theResponseQueue= new LinkedBlockingQueue<Object>();
		}
		if(theConsumer==null){
			String service = System.getProperty("configservice");
			URL u = new URL(service);
			String configHost = u.getHost();
			int configPort = u.getPort();
			String url = FipsUtil.buildUrl("https",  configHost, configPort,
					 "/TalonMobile/TalonMobileQueryRequestHandler");
			theConsumer = new LEMessageConsumer(theResponseQueue, url);
			theConsumer.start();
		}
	}
	public void setLEAccessHelper(LEAccessHelper helper){
		theHelper = helper;
	}
	public void setLEMessageConsumer(LEMessageConsumer consumer){
		theConsumer = consumer;
	}
	public void shutDown() throws Exception{
		int iCount = 12;
		//Shutdown the consumer if it exists
		theConsumer.interrupt();
		// Wait for the thread to be terminated, giving up after 12 * 200ms
		while( theConsumer.isAlive() && iCount-- > 0 ) {
            try {
                Thread.sleep(200);
            } 
            catch (Exception e) {
            	log.info("Error while trying to kill LEMessageConsumer thread, Message is: " + e.getMessage());
                return;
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
	    if(requestPool.isShutdown()){
	    	requestPool=null;
	    }
	
	}
	


}
