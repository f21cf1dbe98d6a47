// Stand-in for the maker's access-point image reply (com.garvilia.lein.LEINMAPIMAGEDATA): title and image bytes,
// one char a byte.
package com.garvilia.lein;

public class LEINMAPIMAGEDATA {
	public String ImageTitle;
	public String ImageData;
}
