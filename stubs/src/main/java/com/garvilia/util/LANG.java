// Stand-in for the maker's phrase table of a language (com.garvilia.util.LANG).
package com.garvilia.util;

public class LANG {
	private final String language;

	public LANG(Object parent, String language, int level, MCTRACE trace) {
		this.language = language;
	}

	public boolean IsLangOK() {
		return language != null && language.length() > 0;
	}
}
