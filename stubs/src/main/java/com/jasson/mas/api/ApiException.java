/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the error it throws. */
package com.jasson.mas.api;

public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
