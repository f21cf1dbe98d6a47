// Stand-in for the maker's access-point reply data (com.garvilia.talon.talonpoint.TPFileData): the reply text
// and the image file it names, if any.
package com.garvilia.talon.talonpoint;

public class TPFileData {
	public String Data;
	public String SourceName;
	public String FileTitle;
	public String FileDir;
	public String FileFilename;
}
