package com.garvilia.leaccess.api;

import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.service.transport.ServiceRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * Thread that drains a shared queue of responses. With a url set, each item is posted through
 * FipsUtil.doFipsPost. Without one, it is printed and images are written under C:\.
 */
public class LEMessageConsumer extends Thread {
	
	BlockingQueue<Object> theQueue;
	private static Logger log = Logger.getLogger(LEMessageConsumer.class.getName());

	private String url;
	private String queryID;

	public LEMessageConsumer (BlockingQueue<Object> queue) {
		this.theQueue = queue;
	}

	public LEMessageConsumer (BlockingQueue<Object> queue, String url) {
		this.theQueue = queue;
		this.url = url;
	}

	public LEMessageConsumer (BlockingQueue<Object> queue, String queryID, String url) {
		this.theQueue = queue;
		this.url = url;
		this.queryID = queryID;
	}

	/**
	 * Drain the queue, then wait on its monitor until another thread calls notify. An interrupt
	 * during the wait runs one last drain and ends the thread.
	 */
	public synchronized void run () {
		while (true) {
			if (theQueue != null) {
				processQueue();
				if (Thread.currentThread().isInterrupted()) break;

				try {
					synchronized (theQueue) {
						theQueue.wait(); //Thread will block here, use notify elsewhere to fire this thread.
					}
				} catch (Exception e) {
					log.info("Queue was interrupted, Message is: " + e.getMessage());
					processQueue();
					break;
				}
			} else {
				//Something is terribly wrong here we should notify someone.
				log.error("The Queue does not exist!!  Nothing to process!!");
			}
		}
	}

	/**
	 * take() blocks until an item is available. The loop ends only on an exception such as an
	 * interrupt, which sets the interrupt flag again so run() sees it and stops.
	 */
	private void processQueue() {
		//Pull and process the items in the queue.
		Object queueObj = null;
		while (true) {
			try {
					queueObj = theQueue.take();

					if (queueObj == null) {
						break;
					}
					else {
						try {
							processQueueItem(queueObj);
						} catch (Exception ex) {
							log.error("Error in LEMEssageConsumer, Message is: " + ex.getMessage());
						}
					}
			} catch (Exception e) {
				queueObj = null;
				log.error("Error in LEMessageConsumer, Message is: " + e.getMessage());
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	private void processQueueItem (Object queueObj) throws Exception {
		if (queueObj != null) {
			if (this.url != null && !this.url.isEmpty()) {
				//TODO: Figure out the correct response from this guy for fips and return that object as my param list.
				List<Object> requestitems = new ArrayList<Object>();
				// The request data is always two entries: the query id (an empty string when
				// unset) and the response object.
				requestitems.add (queryID != null ? queryID : "");
				requestitems.add(queueObj);

				ServiceRequest request = new ServiceRequest();
				request.setRequestData(requestitems);
				request.setRequestType("sendQueryResult");
				
				
				log.info ("in LEMessageConsumer - Just before doFipsPost ****");

				FipsUtil.doFipsPost(this.url, request);
			} else {
				//TODO: Figure out how we actually want to handle this bad boy...
				//TODO: For Demo we will out our results at this time.
				if (queueObj instanceof LEAMessageResponse) {
					System.out.println("CONSUMER MESSAGE IS: ");
					System.out.println("--------------------");
					System.out.println(((LEAMessageResponse) queueObj).getMessageText());
				} else if (queueObj instanceof LEAImageResponse) {
					//TODO: Write the image to a file or memstream?
					//Test code only here we will write the image out to local disk.
					System.out.println("CONSUMER IMAGE IS: ");
					System.out.println("------------------");
					LEAImageResponse imageResp = (LEAImageResponse) queueObj;
					System.out.println("Image Title: " + imageResp.getTitle());
					System.out.println("Image URI: " + imageResp.getURI());
					if (imageResp.getImage() != null) {
						BufferedOutputStream bos;
						bos = new BufferedOutputStream(new FileOutputStream(imageFile(imageResp.getTitle())));
						try {
							bos.write(imageResp.getImage());
							bos.flush();
						} finally {
							bos.close();
						}
						System.out.println ("Image: " + imageResp.getTitle() + " has been written to the C: drive");
					}
				}
			}

			queueObj = null;
		}
	}

	/**
	 * Resolves title + ".jpeg" under C:\ and rejects any title whose canonical path leaves that
	 * folder, for example one containing "..\".
	 */
	private static File imageFile(String title) throws IOException {
		File base = new File("C:\\").getCanonicalFile();
		File file = new File(base, title + ".jpeg").getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator makes the prefix test stop at a folder boundary, so "C:\img"
		// cannot match "C:\img2\a.jpeg".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getPath().startsWith(basePath)) {
			throw new IOException("Image title resolves outside of the output folder: " + title);
		}
		return file;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
