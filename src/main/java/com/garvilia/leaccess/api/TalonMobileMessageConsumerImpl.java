/*
 * Turns raw reply strings into response objects and either posts or prints them. consume picks a
 * path by content: text containing "CTCImage:" becomes one LEAImageResponse; text containing
 * "GetImage" becomes a LETPImageInquiry queued on the message processor; anything else is cut into
 * pieces, and each piece yields message text and a query id for parseMessage, which hands the text
 * to ParserFactory. Image responses with missing or tiny data are swapped for a new image inquiry.
 * The results then go to FipsUtil.doFipsPost when a URL is set, or to the console and C:\
 * otherwise. The queryID field is shared state: consume writes it and parseMessage reads it as a
 * UUID, so the delimiter must be set before consume is called.
 */
package com.garvilia.leaccess.api;

import com.garvilia.coreutil.STRUTIL;
import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.leaccess.domain.LEAImageResponse;
import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;
import com.garvilia.leaccess.domain.LETPImageInquiry;
import com.garvilia.leaccess.parsers.ParserFactory;
import com.garvilia.leaccess.util.PDAUTIL;
import com.garvilia.leaccess.util.TELNETCODES;
import com.garvilia.service.transport.ServiceRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class TalonMobileMessageConsumerImpl implements MessageConsumerI {
	private String url;
	/**
	 * Passed to String.split, so it is read as a regular expression: "~" works as is, but
	 * characters such as "|" or "." would need escaping.
	 */
	private String delimiter;
	private String user;
	/**
	 * Holds the last id read from a text reply or set from outside; each text piece overwrites it,
	 * and parseMessage requires it to be a valid UUID string.
	 */
	private String queryID;
	private boolean messageNeedsSanitizing;
	/**
	 * When null, GetImage requests and follow-up image inquiries are still built but never queued.
	 */
	private LEAccessMessageProcessor messageProcessor;

	private static Logger log = Logger.getLogger(TalonMobileMessageConsumerImpl.class.getName());

	/**
	 * Returns false only for null; any non-null object returns true, even a non-String one that
	 * yields no results, and parse or post errors leave as exceptions. Holding the instance lock
	 * for the whole call makes getQueryID wait until the call returns.
	 */
	public synchronized boolean consume (Object object) throws Exception {
		boolean bSuccess = false;

		if (object != null) {
			List<Object> objs = new ArrayList<Object>();

			if (object instanceof String) {
				String msg = (String) object;

				//TODO: DELIMITER use here to parse response from the TP.
				log.info("Processing message: \r\n" + msg);
				// The image check comes first, so a message containing both markers takes the
				// image path.
				if (msg.indexOf("CTCImage:") != -1) { //Content Responses
					//Image response: delimited parameters, followed by CTCImage: and the image data.

					int imagePos = msg.indexOf("CTCImage:");
					String strParams = msg.substring(0, imagePos);
					// Fields are positional: index 1 is the source, index 2 the title, index 4 the
					// file name and index 5 the query id, each written as name=value.
					String[] params = strParams.split(this.delimiter);
					imagePos += 9; //need to move past the ':' part of CTCImage:
					//TODO: May need to decode into string and byte[] just one decode based on if image is there or not.
					String imageData = msg.substring(imagePos);
					byte[] imageBytes = STRUTIL.StrToBytes(imageData);

					String href = "";
					String title = "";
					String source = "";
					String fileName = "";

					// The URI is everything in the whole message before "CTCTitle:", or empty when
					// that marker is absent.
					int titlePos = msg.indexOf("CTCTitle:");
					if (titlePos != -1) {
						href = msg.substring(0, titlePos);
					}

					if (params.length > 2) {
						// The value is taken from index 1 of the split on "=", so a field must
						// contain "=", and any text after a second "=" is lost.
						String[] titleParams = params[2].split("=");
						title = titleParams[1];
					}

					if (params.length > 1) {
						String[] srcParams = params[1].split("=");
						source = srcParams[1];
					}

					if (params.length > 4) {
						String[] fnParams = params[4].split("=");
						fileName = fnParams[1];
					}

					LEAImageResponse imgResp = new LEAImageResponse();
					// The id is accepted either as "@QUERYID=<uuid>" or as a bare UUID;
					// UUID.fromString throws on anything else, and with fewer than six fields the
					// id stays unset.
					if (params.length > 5) {
						if (params[5].indexOf("@QUERYID") > -1) {
							String[] queryIdParams = params[5].split("=");

							imgResp.setQueryId(UUID.fromString(queryIdParams[1]));
						} else {
							imgResp.setQueryId(UUID.fromString(params[5]));
						}
					}

					imgResp.setURI(href);
					imgResp.setTitle(title);
					imgResp.setResultSource(source);
					imgResp.setFileName(fileName);
					imgResp.setUserId(this.user);
					imgResp.setImage(imageBytes);

					// A title that is null or the literal text "null" in any case is shown as "no
					// title".
					if (imgResp.getTitle() == null || imgResp.getTitle().trim().equalsIgnoreCase("null")) {
						imgResp.setTitle ("no title");
					}
					
					imgResp.setDescription("---> IMAGE - " + imgResp.getTitle() + " - " + imgResp.getFileName());	

					objs.add(imgResp);
				} else if (msg.indexOf("GetImage") != -1) { //Content requests
					//Request image on thumbnail clicks from the PDA.
					//The query id is taken from the sixth parameter, the image URI from the fifth.
					String[] params = msg.split(this.delimiter);

					// Requests with fewer than six fields are dropped without any message.
					if (params != null && params.length > 5) {
						LETPImageInquiry imgInquiry = new LETPImageInquiry();
						imgInquiry.setDelimiter(this.delimiter);
						imgInquiry.setAddQueryIdToQueryString(true);

						if (params[5].indexOf("@QUERYID") > -1) {
							String[] queryIdParams = params[5].split("=");

							imgInquiry.setQueryID(queryIdParams[1]);
						} else {
							imgInquiry.setQueryID(params[5]);
						}

						// Fields 1 through the second-to-last are appended after "GetImage", with
						// the delimiter written only after fields 1 to 3. Field 4 is cut before
						// its first double quote, so it must contain one or substring throws.
						StringBuilder sbURI = new StringBuilder();
						sbURI.append("GetImage");
						sbURI.append(this.delimiter);

						for (int i = 1; i < params.length - 1; i++) {
							if (i == 4) {
								sbURI.append(params[i].substring(0, params[i].indexOf("\"")));
							} else {
								sbURI.append(params[i]);
							}

							if (i < 4)
								sbURI.append(this.delimiter);
						}

						imgInquiry.setQueryStr(sbURI.toString());

						if (messageProcessor != null) {
							log.info("Adding image inquiry to request queue.");
							log.info("Image query id: " + imgInquiry.getQueryID());
							log.info("Query String: " + imgInquiry.getQueryStr());

							messageProcessor.addToRequestQ (imgInquiry);
						}
					}
				} else { //Text Responses
					String splitter = "\377\357"; //iac + eor;
					String[] results = PDAUTIL.Split(msg, splitter);

					// A text reply is split on the two-character pair, each part on ETX, and each
					// resulting piece on the delimiter, where field 0 is the message text and
					// field 1 the query id.
					if (results != null && results.length > 0) {
						System.out.println ("Made it into first split on iac + eor.");
						for (int i = 0; i < results.length; i++) {
							String[] splitResults = PDAUTIL.Split(results[i], TELNETCODES.etx);

							if (splitResults != null && splitResults.length > 0) {
								System.out.println ("Made it into first split on 0x03.");
								for (int j = 0; j < splitResults.length; j++) {
									String[] splitMsg = splitResults[j].split(this.delimiter);
									// Only this path skips pieces with fewer than two fields.
									if (splitMsg.length < 2) continue;
									String retMsg = splitMsg[0];

									// The id is stored in this.queryID before parseMessage runs,
									// because parseMessage reads it from there; the order of these
									// two steps matters.
									if (splitMsg[1].indexOf("@QUERYID") > -1) {
										String[] queryIdParams = splitMsg[1].split("=");

										this.queryID = queryIdParams[1];
									} else {
										this.queryID = splitMsg[1];
									}

									objs.addAll(parseMessage(retMsg));
								}
							} else {
								// This branch is used when the ETX split of a part yields nothing.
								String[] splitMsg = results[i].split(this.delimiter);
								
								if (splitMsg != null && splitMsg.length > 0) {
									System.out.println ("Made it into split on delimiter.");
									String retMsg = splitMsg[0];

									if (splitMsg[1].indexOf("@QUERYID") > -1) {
										String[] queryIdParams = splitMsg[1].split("=");

										this.queryID = queryIdParams[1];
									} else {
										this.queryID = splitMsg[1];
									}

									objs.addAll(parseMessage(retMsg));
								}
								else {
									System.out.println ("Made it into parse message with no split.");
									objs.addAll(parseMessage(results[i]));
								}
							}
						}
					} else {
						// This branch is used when the pair split yields nothing, and it splits
						// the whole message on ETX instead.
						String[] splitResults = PDAUTIL.Split(msg, TELNETCODES.etx);

						if (splitResults != null && splitResults.length > 0) {
							for (int j = 0; j < splitResults.length; j ++) {
								String[] splitMsg = splitResults[j].split(this.delimiter);
								String retMsg = splitMsg[0];

								if (splitMsg[1].indexOf("@QUERYID") > -1) {
									String[] queryIdParams = splitMsg[1].split("=");

									this.queryID = queryIdParams[1];
								} else {
									this.queryID = splitMsg[1];
								}

								objs.addAll(parseMessage(retMsg));
							}
						} else {
							// This is the last step: the whole message is split on the delimiter
							// directly.
							String[] splitMsg = msg.split(this.delimiter);
							
							if (splitMsg != null && splitMsg.length > 0) {
								String retMsg = splitMsg[0];

								if (splitMsg[1].indexOf("@QUERYID") > -1) {
									String[] queryIdParams = splitMsg[1].split("=");

									this.queryID = queryIdParams[1];
								} else {
									this.queryID = splitMsg[1];
								}

								objs.addAll(parseMessage(retMsg));
							} else {
								objs.addAll(parseMessage(msg));
							}
						}
					}
				}
			}
	
			//Peek if there are optimalImage inquiries and issue a new inquiry if found.
			LEAImageResponse imgResp;
			// Image responses whose data is null or shorter than 50 bytes are replaced by a new
			// inquiry for their URI. That inquiry uses this.queryID, not the response's own id,
			// and adds the id to the query string only when the id is non-empty.
			for (int i = 0; i < objs.size(); i++) {
				Object reqObj = objs.get(i);

				if (reqObj instanceof LEAImageResponse) {
					imgResp = (LEAImageResponse) reqObj;

					if (imgResp.getImage() == null || imgResp.getImage().length < 50) {
						LETPImageInquiry imgInquiry = new LETPImageInquiry();
						imgInquiry.setDelimiter(this.delimiter);
						imgInquiry.setQueryID(this.queryID);

						if (this.queryID != null && !this.queryID.isEmpty()) {
							imgInquiry.setAddQueryIdToQueryString(true);
						}

						imgInquiry.setAddTPResponseFormatToQueryString(true);
						imgInquiry.setQueryStr(imgResp.getURI());

						if (messageProcessor != null) {
							messageProcessor.addToRequestQ (imgInquiry);
						}

						// Stepping i back after the removal keeps the index on the element that
						// moved into this slot: removing at i = 2 sets i to 1, and the loop then
						// checks the old element 3 at index 2.
						objs.remove(i);
						i--;
					}
				}
			}

			// The flag is set before anything is sent, so a failed post throws instead of
			// returning false.
			bSuccess = true;

                    // Each result is posted on its own as a "sendQueryResult" request whose data
                    // is an empty first item followed by that result; the same list and request
                    // are reused for every result.
                    if (this.url != null && !this.url.isEmpty()) {
                            //TODO: Figure out the correct response from this guy for fips and return that object as my param list.
                            List<Object> requestitems = new ArrayList<Object>();

                            ServiceRequest request = new ServiceRequest();
                            request.setRequestType("sendQueryResult");

                            for (Object reqObj : objs) {
                                    if (requestitems.size() > 0) {
                                            requestitems.clear();
                                    }

                                    requestitems.add("");
                                    requestitems.add(reqObj);

                                    request.setRequestData(requestitems);

                                    FipsUtil.doFipsPost(this.url, request);
                            }
                    } else {
                            //TODO: Figure out how we actually want to handle this bad boy...
                            //TODO: For Demo we will out our results at this time.
                            for (Object reqObj : objs) {
                                    // Without a URL, message text and query ids go to standard
                                    // output and image bytes are written to a file named after the
                                    // title.
                                    if (reqObj instanceof LEAMessageResponse) {
                                            System.out.println("CONSUMER MESSAGE IS: ");
                                            System.out.println("--------------------");
                                            System.out.println(((LEAMessageResponse) reqObj).getMessageText());
                                            System.out.println("Query ID is: " + this.queryID);
                                    } else if (reqObj instanceof LEAImageResponse) {
                                            //TODO: Write the image to a file or memstream?
                                            System.out.println("CONSUMER IMAGE IS: ");
                                            System.out.println("------------------");
                                            LEAImageResponse imageResp = (LEAImageResponse) reqObj;
                                            System.out.println("Image Title: " + imageResp.getTitle());
                                            System.out.println("Image URI: " + imageResp.getURI());
                                            System.out.println("Query ID is: " + imageResp.getQueryId());
                                            if (imageResp.getImage() != null) {
                                                    BufferedOutputStream bos;

                                                    // imageFile throws IOException when the title
                                                    // resolves outside C:\.
                                                    bos = new BufferedOutputStream(new FileOutputStream(imageFile(imageResp.getTitle())));
                                                    bos.write(imageResp.getImage());
                                                    bos.flush();
                                                    bos.close();

                                                    System.out.println ("Image: " + imageResp.getTitle() + " has been written to the C: drive");
                                            }
                                    }
                            }
                    }
        }

		object = null;

		return bSuccess;
	}

	/**
	 * Resolves "<title>.jpeg" against the canonical C:\ root and compares canonical paths. The
	 * separator is added to the base before the prefix test so that a sibling directory whose name
	 * merely starts with the base path does not pass.
	 */
	private static File imageFile(String title) throws IOException {
		File base = new File("C:\\").getCanonicalFile();
		File file = new File(base, title + ".jpeg").getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getPath().startsWith(basePath)) {
			throw new IOException("Image title resolves outside of the output folder: " + title);
		}
		return file;
	}

	@Override
	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public String getURL() {
		return this.url;
	}

	@Override
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	@Override
	public String getDelimiter() {
		return this.delimiter;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String getUser() {
		return this.user;
	}

	@Override
	public synchronized void setQueryID(String queryID) {
		this.queryID = queryID;
	}

	@Override
	public synchronized String getQueryID() {
		return this.queryID;
	}

	@Override
	public synchronized String sanitizeMessage(String unsanitizedMsg) {
		//Default implementation.
		return unsanitizedMsg.replaceAll("\r\n", "<BR>");
	}

	@Override
	public synchronized void setMessageNeedsSanitizing(boolean messageNeedsSanitizing) {
		this.messageNeedsSanitizing = messageNeedsSanitizing;
	}

	@Override
	public synchronized boolean getMessageNeedsSanitizing() {
		return this.messageNeedsSanitizing;
	}

	@Override
	public synchronized List<LEAResponseI> parseMessage(String message) throws Exception {
		log.info("message is: " + message);
		int iXml = message.indexOf ("<?xml");

		if (iXml > -1) {
			log.info ("Attempting to parse xml message");
			message = message.substring (iXml);
			return ParserFactory.getInstance().parseXml(message, UUID.fromString(this.queryID), 0, this.user);
		} else {
			// The two-character terminator is removed before the optional sanitizing, so
			// sanitizing sees only the message body.
			if (message.endsWith("\377\357")) {
				if (this.messageNeedsSanitizing) {
					message = sanitizeMessage(message.substring (0, message.length() - 2));
				} else {
					message = message.substring (0, message.length() - 2);
				}
			} else if (this.messageNeedsSanitizing) {
				message = sanitizeMessage(message);
			}

			log.info ("Attempting to parse unformatted message");
			return ParserFactory.getInstance().parseUnformattedText (message, UUID.fromString(this.queryID), 0, this.user);
		}
	}

	@Override
	public LEAccessMessageProcessor getMessageProcessor() {
		return this.messageProcessor;
	}

	@Override
	public void setMessageProcessor(LEAccessMessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;
	}
}
