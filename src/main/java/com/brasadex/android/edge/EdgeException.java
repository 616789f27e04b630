/*
 * Checked exception with an optional message and no added fields.
 */
package com.brasadex.android.edge;

public class EdgeException extends Exception {

	public EdgeException() {
		super();
	}
	
	public EdgeException(String message) {
		super(message);
	}
	
}
