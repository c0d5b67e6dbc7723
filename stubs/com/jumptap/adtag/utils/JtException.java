/*
 * Stand-in for the Jumptap SDK's JtException: what its ad view throws when it can't be made.
 */
package com.jumptap.adtag.utils;

public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
