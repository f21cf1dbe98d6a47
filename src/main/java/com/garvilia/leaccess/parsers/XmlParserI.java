package com.garvilia.leaccess.parsers;

import com.garvilia.leaccess.domain.LEAImageResponse;

import java.util.List;
import java.util.UUID;

/**
 * Contract for parsers that render one response element as readable text.
 */
public interface XmlParserI {
	public String parseXml(Object xmlElem);	//pass in xml, return String of translated data
	public List<LEAImageResponse> getImages(Object elem, UUID queryID, int messageID, String user);
	public Object getDomainObject();
	public void clearDOMList();

}
