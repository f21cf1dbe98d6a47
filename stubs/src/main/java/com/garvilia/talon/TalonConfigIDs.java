// Stand-in for the maker's Talon setting IDs (com.garvilia.talon.TalonConfigIDs): the IDs this project reads.
package com.garvilia.talon;

public class TalonConfigIDs {
	public static final String EnvHeaderStart = "EnvHeaderStart";
	public static final String EnvHeaderEnd = "EnvHeaderEnd";
}
