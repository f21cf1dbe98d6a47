/*
 * Checks LeinInfo's parsing of access point image replies and its building of LEIN and NCIC
 * operator lines.
 */
package com.garvilia.leaccess.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class LeinInfoTest {

	@Test
	public void tpImageDataSplitsTitleAndDecodesTheImage() throws Exception {
		// "GIF89a thumbnail" in base64, broken over two lines as the access point sends it
		List<Object> data = LeinInfo.getTPImageData("CTCTitle:MUGSHOT 1CTCImage:R0lGODlhIHRodW1i\r\nbmFpbA==");
		// The result holds two items: the text between CTCTitle: and CTCImage:, then the rest
		// base64-decoded with its CRLF ignored.
		assertEquals(2, data.size());
		assertEquals("MUGSHOT 1", data.get(0));
		assertArrayEquals("GIF89a thumbnail".getBytes(StandardCharsets.US_ASCII), (byte[]) data.get(1));
	}

	@Test
	public void operatorInfoUsesNamesOrPlaceholders() {
		// Names and ORI are uppercased, RNAME and ANAME are joined by a slash, and each item ends
		// with the separator.
		assertEquals("55=JONES;56=SMITH/MSP;@ORI=MI3300100;",
			LeinInfo.getOperatorInfo(";", "jones", "smith", "msp", "mi3300100"));
		// An empty or null value gives a placeholder, and a missing ANAME alone is enough for
		// @RNAME_ANAME. The @ORI item is dropped when the ORI is empty.
		assertEquals("55=@ONAME;56=@RNAME_ANAME;",
			LeinInfo.getOperatorInfo(";", "", "smith", null, ""));
	}

	@Test
	public void ncicOperatorInfoUsesNamesOrPlaceholders() {
		assertEquals("OPR=JONES~FOR=SMITH/MSP~@ORI=MI3300100~",
			LeinInfo.getOperatorInfoNCIC("~", "Jones", "Smith", "MSP", "MI3300100"));
		// The NCIC form uses the keys OPR and FOR; an empty RNAME gives the placeholder even with
		// MSP given.
		assertEquals("OPR=@ONAME~FOR=@RNAME_ANAME~",
			LeinInfo.getOperatorInfoNCIC("~", null, "", "MSP", null));
	}
}
