/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): a message received from a phone. */
package com.jasson.mas.api.smsapi;

public class Sms {
}
