// Stand-in for the maker's LEIN reply unwrapper (com.garvilia.lein.LEINMBPROC). A reply from the MultiBridge
// stand-in is <headerStart>TYPE=..;SOURCE=..;TITLE=..;DIR=..;FILE=..<headerEnd><payload>, TYPE being LEIN (host
// reply), TP (access-point reply) or IMAGE (access-point image).
package com.garvilia.lein;

import com.garvilia.talon.talonpoint.TPFileData;
import com.garvilia.util.MCONTROL;

import java.util.HashMap;
import java.util.Map;

public class LEINMBPROC {
	private final Map<String, String> header = new HashMap<String, String>();
	private final String payload;

	public LEINMBPROC(String msg, char headerStart, char headerEnd, boolean datacoder, MCONTROL mc) {
		int end = msg.indexOf(headerEnd);
		if (headerStart != 0 && msg.charAt(0) == headerStart && end > 0) {
			for (String field : msg.substring(1, end).split(";")) {
				String[] pair = field.split("=", 2);
				if (pair.length == 2) {
					header.put(pair[0], pair[1]);
				}
			}
			payload = msg.substring(end + 1);
		} else {
			payload = msg;
		}
	}

	public TPFileData GetAccessPointData() {
		if (!"TP".equals(header.get("TYPE"))) {
			return null;
		}
		TPFileData data = new TPFileData();
		data.Data = payload;
		data.SourceName = header.get("SOURCE");
		data.FileTitle = header.get("TITLE");
		data.FileDir = header.get("DIR");
		data.FileFilename = header.get("FILE");
		return data;
	}

	public LEINMAPIMAGEDATA GetAccessPointImageData() {
		if (!"IMAGE".equals(header.get("TYPE"))) {
			return null;
		}
		LEINMAPIMAGEDATA image = new LEINMAPIMAGEDATA();
		image.ImageTitle = header.get("TITLE");
		image.ImageData = payload;
		return image;
	}

	public String GetPayload() {
		return payload;
	}
}
