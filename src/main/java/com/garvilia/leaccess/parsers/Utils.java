/*
 * Supplies namespace resolution for the parsers' XPath expressions. BuildNamespaceContext fills a
 * fresh map binding seven prefixes to NIEM, JXDM and NLETS namespace URIs. The returned
 * NamespaceContext answers lookups in both directions from that map, which nothing changes after
 * return.
 */
package com.garvilia.leaccess.parsers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * XML helpers shared by the parsers.
 */
public class Utils {

	public static final String NIEM_CORE = "http://niem.gov/niem/niem-core/2.0";
	public static final String NLETS_CORE = "http://www.nlets.org/niem2/nlets-core/1.0";

	/**
	 * Binds the prefixes used in the NLETS XPath expressions to the NIEM and NLETS namespaces.
	 */
	public static NamespaceContext BuildNamespaceContext() {
		final Map<String, String> uris = new HashMap<String, String>();
		uris.put("niemcore", NIEM_CORE);
		uris.put("n2c", NLETS_CORE);
		uris.put("j", "http://niem.gov/niem/domains/jxdm/4.0");
		uris.put("j41", "http://niem.gov/niem/domains/jxdm/4.1");
		uris.put("niem", "http://www.nlets.org/niem/1.0");
		uris.put("nlets", "http://www.nlets.org");
		uris.put("ncien", "http://www.nlets.org/niem/ncien/1.0");

		return new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				// HashMap accepts a null key, so a null or unknown prefix falls through to
				// NULL_NS_URI rather than returning null.
				String uri = uris.get(prefix);
				return (uri == null) ? XMLConstants.NULL_NS_URI : uri;
			}

			public String getPrefix(String namespaceURI) {
				// Linear scan; the seven URIs are all distinct, so at most one entry matches and
				// map order does not change the result.
				for (Map.Entry<String, String> entry : uris.entrySet()) {
					if (entry.getValue().equals(namespaceURI)) {
						return entry.getKey();
					}
				}
				return null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				String prefix = getPrefix(namespaceURI);
				// Yields zero or one prefix, since each URI has a single binding.
				return (prefix == null) ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
			}
		};
	}
}
