// Stand-in for the maker's base toolkit (com.garvilia.tk.BASTOOL): the session's config variables.
package com.garvilia.tk;

public abstract class BASTOOL {
	/** Sets a session value; "" drops it, so the user's profile value shows again. */
	public abstract void setConfigVariable(String key, String value);

	/** The session value, else the user's profile value, else "". */
	public abstract String getConfigVariable(String key);
}
