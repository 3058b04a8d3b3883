/*
 * The two transfer modes a client can name in a TYPE command for its data connections.
 */
package cn.org.ralrivel.liss.client;

/**
 * Transfer types of the LISS data connections, sent with the TYPE command.
 */
public enum LissTransferType {
	ASCII, BINARY
}
