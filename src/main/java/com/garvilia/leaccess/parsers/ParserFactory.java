package com.garvilia.leaccess.parsers;

import com.garvilia.leaccess.domain.LEAMessageResponse;
import com.garvilia.leaccess.domain.LEAResponseI;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Picks the parser for a reply and turns the reply into responses; when a queue is set, the responses are
 * also put on it.
 */
public class ParserFactory {
	/**
	 * Created on first use inside the class lock of getInstance, so every caller shares one
	 * factory and one queue.
	 */
	private static ParserFactory theFactory = null;
	private BlockingQueue<Object> theQueue;
	private DocumentBuilderFactory docFactory;

	private ParserFactory() throws Exception {
		docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);
		// A reply that carries a DOCTYPE declaration makes parse throw, so it yields no responses
		// at all.
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	}

	public static synchronized ParserFactory getInstance() throws Exception {
		if (theFactory == null) {
			theFactory = new ParserFactory();
		}
		return theFactory;
	}

	public void setTheQueue(BlockingQueue<Object> theQueue) {
		this.theQueue = theQueue;
	}

	/**
	 * Parses an XML reply with the article, vehicle or NLETS person parser, by what the document holds.
	 * @return the text response with its domain objects, then the images
	 */
	public List<LEAResponseI> parseXml(String xml, UUID queryID, int messageID, String user) throws Exception {
		Element root;
		// One factory serves all threads, so building and parsing share its lock and replies are
		// parsed one at a time.
		synchronized (docFactory) {
			root = docFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		XmlParserI parser;
		// The checks run in order, so a document with both Property and VehicleMakeCode goes to
		// the article parser. "*" matches the local name in any namespace, which needs the
		// namespace-aware factory.
		if (root.getElementsByTagNameNS("*", "Property").getLength() > 0) {
			parser = new ArticleXMLParser();
		} else if (root.getElementsByTagNameNS("*", "VehicleMakeCode").getLength() > 0) {
			parser = new VehicleXMLParser();
		} else {
			parser = new NLETSXmlParser();
		}
		List<LEAResponseI> results = new ArrayList<LEAResponseI>();
		// The text response always comes first, with no source or description; images follow in
		// the parser's order.
		results.add(newResponse(parser.parseXml(root), parser.getDomainObject(), null, null, queryID, messageID, user));
		List<? extends LEAResponseI> images = parser.getImages(root, queryID, messageID, user);
		// A parser may return null when the reply has no images.
		if (images != null) {
			results.addAll(images);
		}
		return queueResults(results);
	}

	/**
	 * Parses an unformatted LEIN or SOS text reply.
	 * @return the text response with its source, description and domain objects
	 */
	public List<LEAResponseI> parseUnformattedText(String text, UUID queryID, int messageID, String user) throws Exception {
		UnformattedTextParser parser = new UnformattedTextParser();
		parser.parseText(text);
		List<LEAResponseI> results = new ArrayList<LEAResponseI>();
		results.add(newResponse(text, parser.getDomainObject(), parser.getSourceName(), parser.getDescription(), queryID, messageID, user));
		return queueResults(results);
	}

	private LEAMessageResponse newResponse(String text, Object domainObject, String source, String description, UUID queryID, int messageID, String user) {
		LEAMessageResponse messageResp = new LEAMessageResponse();
		messageResp.setMessageText(text);
		messageResp.setDomainObject(domainObject);
		messageResp.setResultSource(source);
		messageResp.setDescription(description);
		messageResp.setQueryId(queryID);
		messageResp.setMessageId(messageID);
		messageResp.setUserId(user);
		return messageResp;
	}

	private List<LEAResponseI> queueResults(List<LEAResponseI> results) throws InterruptedException {
		// Without a queue the responses are only returned. put waits while a bounded queue is
		// full; an interrupt stops part-way and leaves the earlier responses queued.
		if (theQueue != null) {
			for (LEAResponseI result : results) {
				theQueue.put(result);
			}
		}
		return results;
	}
}
