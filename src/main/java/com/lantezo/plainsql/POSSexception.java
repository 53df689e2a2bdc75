/*
 * Checked exception that can carry a message, a cause, both or neither, with each constructor
 * passing its arguments straight to Exception.
 */
package com.lantezo.plainsql;

public class POSSexception extends Exception {
	private static final long serialVersionUID = -6517807920287655003L;

	public POSSexception() {
	}

	public POSSexception(String message) {
		super(message);
	}

	public POSSexception(Throwable cause) {
		super(cause);
	}

	public POSSexception(String message, Throwable cause) {
		super(message, cause);
	}

}
