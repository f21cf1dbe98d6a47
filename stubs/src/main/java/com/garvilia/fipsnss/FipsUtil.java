// Stand-in for the maker's FIPS HTTPS transport (com.garvilia.fipsnss.FipsUtil): posts the Java-serialized
// request by a plain HTTP POST (no TLS) to the URL's host, port and path.
package com.garvilia.fipsnss;

import com.garvilia.service.transport.ServiceRequest;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FipsUtil {

	public static String buildUrl(String scheme, String host, int port, String path) {
		return scheme + "://" + host + (port == -1 ? "" : ":" + port) + path;
	}

	public static void doFipsPost(String url, ServiceRequest request) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(request);
		}
		int status = conn.getResponseCode();
		conn.disconnect();
		if (status / 100 != 2) {
			throw new IOException("POST to " + url + " answered " + status);
		}
	}
}
