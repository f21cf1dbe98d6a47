// Stand-in for the maker's service-command failure (com.garvilia.client.BaseException).
package com.garvilia.client;

public class BaseException extends Exception {
	public BaseException(String message) {
		super(message);
	}
}
