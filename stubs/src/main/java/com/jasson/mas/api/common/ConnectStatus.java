/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the state of the connection to the gateway. */
package com.jasson.mas.api.common;

public enum ConnectStatus {
	Connect, Disconnect, NotConnect, Other
}
